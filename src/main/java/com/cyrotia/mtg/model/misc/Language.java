package com.cyrotia.mtg.model.misc;

public enum Language {
    en
}
