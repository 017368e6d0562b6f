package session;

/**
 * The content type of a request body.
 */
public final class SessionMediaType {
    public final String value;

    private SessionMediaType(String value) {
        this.value = value;
    }

    public static SessionMediaType parse(String value) {
        return new SessionMediaType(value);
    }
}
