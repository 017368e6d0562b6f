package events;

/**
 * A route was started from its detail page: the route screen open till then gives way to the new one.
 */
public final class RouteStartEvent extends Event {
}
