package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.List;

/**
 * A tag of the city's content (a node of its dictionary) with the POIs that bear it. Tags of one
 * node are one tag, whichever load of the content they came with.
 */
public final class PoiTagIndex implements ILabelledImage {
    private String dictionaryNodeId;
    private String name;
    private List<String> poiIds;

    public String getDictionaryNodeId() {
        return dictionaryNodeId;
    }

    @Override
    public String getLabel() {
        return name;
    }

    public List<String> getPoiIds() {
        return poiIds;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PoiTagIndex && dictionaryNodeId.equals(((PoiTagIndex) o).dictionaryNodeId);
    }

    @Override
    public int hashCode() {
        return dictionaryNodeId.hashCode();
    }
}
