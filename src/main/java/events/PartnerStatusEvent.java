package events;

/**
 * The partners' context values (whether each is open) changed.
 */
public final class PartnerStatusEvent extends Event {
}
