/*
 * An event carrying the new muted state, fixed when it is created.
 */
package events;

public final class MuteChangedEvent extends Event {
    public final boolean muted;

    public MuteChangedEvent(boolean muted) {
        this.muted = muted;
    }
}
