package session;

/**
 * A request body for the call server: its content type and text.
 */
public final class SessionRequestBody {
    public final SessionMediaType type;
    public final String content;

    private SessionRequestBody(SessionMediaType type, String content) {
        this.type = type;
        this.content = content;
    }

    public static SessionRequestBody create(SessionMediaType type, String content) {
        return new SessionRequestBody(type, content);
    }
}
