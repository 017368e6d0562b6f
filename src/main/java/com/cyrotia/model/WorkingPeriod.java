package com.cyrotia.model;

/**
 * The working hours of one day, as the chat server sends them.
 */
public final class WorkingPeriod {
    private Integer from;
    private Integer to;

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getTo() {
        return to;
    }

    public void setTo(Integer to) {
        this.to = to;
    }
}
