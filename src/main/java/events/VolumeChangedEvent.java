/*
 * An event with no data; listeners learn only that it was posted.
 */
package events;

public final class VolumeChangedEvent extends Event {
}
