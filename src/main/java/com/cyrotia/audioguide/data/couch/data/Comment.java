/*
 * Holds one posted comment: the server's id, which stays read-only, plus POI, author, text and UTC
 * time fields that are set directly.
 */
package com.cyrotia.audioguide.data.couch.data;

/**
 * A guest's comment on a POI, as the server keeps it ("error" as id when it could not be posted).
 */
public final class Comment {
    private String id;
    public String poiId;
    public String author;
    public String text;
    // When it was made, UTC milliseconds
    public long date;

    public Comment(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
