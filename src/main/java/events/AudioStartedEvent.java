package events;

/**
 * A POI's audio files started playing.
 */
public final class AudioStartedEvent extends Event {
}
