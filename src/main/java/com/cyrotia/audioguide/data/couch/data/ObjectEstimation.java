/*
 * Wraps one object's ratings as a map from question to rating, returned as the same map it was
 * given, not a copy.
 */
package com.cyrotia.audioguide.data.couch.data;

import java.util.Map;

/**
 * The user's ratings of one object (a hotel): each question's rating, "0" for none.
 */
public final class ObjectEstimation {
    private final Map<String, String> estimations;

    public ObjectEstimation(Map<String, String> estimations) {
        this.estimations = estimations;
    }

    public Map<String, String> getEstimations() {
        return estimations;
    }
}
