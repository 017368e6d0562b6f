package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.List;

/**
 * A tag of the city's content (a node of its dictionary) with the POIs that bear it.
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
}
