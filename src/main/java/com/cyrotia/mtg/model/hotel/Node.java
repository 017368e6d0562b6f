package com.cyrotia.mtg.model.hotel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a hotel's content: a service of the services grid, a news item, an offers root. Its
 * link names the screen that opens it ("HREF" for a web address) and that screen's parameters.
 */
public final class Node implements IHotelNode {
    private String id;
    private String type;
    private String name;
    private int imageId;
    // An image is {id, title, file name}
    private String[] mainImages;
    private List<String[]> images;
    private Link link;
    private Map<String, Object> href;
    private Map<String, Object> params;

    public Node() {
    }

    // A node the screen adds itself (header, banners, spacer)
    public Node(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public static final class Link {
        private String activity;
        private Map<String, Object> params;

        public String getActivity() {
            return activity;
        }

        public Map<String, Object> getParams() {
            return params;
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    // A drawable of the app shown when the node has no image of its own; 0 for none
    public int getImageId() {
        return imageId;
    }

    public String[] getMainImages() {
        return mainImages;
    }

    public List<String[]> getImages() {
        return images;
    }

    public Link getLink() {
        return link;
    }

    public Map<String, Object> getHref() {
        return href;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}
