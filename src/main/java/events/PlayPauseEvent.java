/*
 * An event naming the POI whose guide is played or paused. The no-argument form leaves poiId null.
 */
package events;

/**
 * Play or pause the POI's guide (poiId); without a POI, pause whatever plays.
 */
public final class PlayPauseEvent extends Event {
    public final String poiId;

    public PlayPauseEvent(String poiId) {
        this.poiId = poiId;
    }

    public PlayPauseEvent() {
        this(null);
    }
}
