package com.cyrotia.mtg.model.misc;

import java.util.List;

/**
 * A named list of addresses, as a POI's attachments: a document's title and its files.
 */
public final class NamedList {
    public String name;
    public List<String> items;
}
