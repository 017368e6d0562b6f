/*
 * Stores an end time in epoch milliseconds, and isSuspended is true until the clock passes it. For
 * example, suspendFor(2000) at time t holds until t + 2000, and a later call replaces that time
 * rather than extending it.
 */
package throttle;

/**
 * Holds back the prompts that follow a location fix for a while, as after a permission was just
 * granted and the first fix is not there yet.
 */
public final class Throttle {
    public static final Throttle instance = new Throttle();
    private volatile long suspendedUntil;

    public void suspendFor(long millis) {
        suspendedUntil = System.currentTimeMillis() + millis;
    }

    public boolean isSuspended() {
        return System.currentTimeMillis() < suspendedUntil;
    }
}
