package session;

/**
 * A response of the call server: its HTTP status and its body.
 */
public final class SessionResponse {
    public final int code;
    public final Body body;

    public SessionResponse(int code, String text) {
        this.code = code;
        this.body = new Body(text);
    }

    public static final class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }
}
