package events;

/**
 * A POI's texts started being read aloud.
 */
public final class TtsStartedEvent extends Event {
}
