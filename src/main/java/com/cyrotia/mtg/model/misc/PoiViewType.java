package com.cyrotia.mtg.model.misc;

/**
 * How a POI's page presents it: "audio" pages have the player.
 */
public enum PoiViewType { audio, text }
