/*
 * Carries only two public string fields, with no logic or checks of its own.
 */
package com.cyrotia.audioguide.ui.activities.chat;

/**
 * A hotel as the chat screens show it: its name and whether calls to it are enabled ("true").
 * AllowedHotel adds the chat state the sync keeps.
 */
public class ChatHotel {
    public String name;
    public String callsEnabled;
}
