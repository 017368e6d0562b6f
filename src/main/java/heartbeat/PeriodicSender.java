package heartbeat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends one packet per interval on a Timer while the connection is ready. Each task schedules the
 * next one, so at most one task is pending, and scheduled tracks it. All shared state is changed
 * under this object's monitor.
 */
public abstract class PeriodicSender {
    public final Connection connection;
    public Counter counter;
    public Timer timer;
    public String threadName;
    public boolean scheduled;
    public long interval;

    public final class SendTask extends TimerTask {

        @Override
        public final void run() {
            // Runs on the timer thread. Locking the outer object keeps interval, scheduled and
            // timer consistent with schedule().
            synchronized (PeriodicSender.this) {
                boolean sent = false;
                // A zero interval or a connection that is not ready ends the chain. Nothing is
                // sent and scheduled ends false, so a later schedule() can restart it.
                if (PeriodicSender.this.interval != 0 && connection.isReady()) {
                    // Stays null without a counter or if encoding throws; the packet is still
                    // sent.
                    byte[] content = null;
                    if (counter != null) {
                        try {
                            // Each packet carries the next counter value, never below 1.
                            content = TextCodec.encode(String.valueOf(counter.count = Math.max(counter.count + 1L, 1L)));
                        }
                        catch (Throwable ex) {
                        }
                    }
                    connection.sendPacket(PeriodicSender.this.createPacket(content));
                    // A one-shot reschedule reads interval on every send, so a changed interval
                    // takes effect after the next packet. A cancelled timer throws here and leaves
                    // scheduled false.
                    try {
                        PeriodicSender.this.timer.schedule(
                                new SendTask(), PeriodicSender.this.interval);
                        sent = true;
                    }
                    catch (RuntimeException ex) {
                    }
                }
                PeriodicSender.this.scheduled = sent;
            }
        }
    }

    public abstract Packet createPacket(byte [] content);

    public PeriodicSender(Connection connection, String threadName, Counter counter) {
        this.connection = connection;
        this.threadName = threadName;
        this.counter = counter;
    }

    /**
     * Clamps a negative interval to 0, then starts the chain unless a task is already pending. The
     * timer is created lazily, named after threadName when one is set.
     */
    public final void schedule() {
        long interval;
        synchronized (this) {
            interval = this.interval;
        }
        // For example, -500 becomes 0, which disables sending until interval is set again.
        if (interval < 0) {
            interval = 0;
        }
        synchronized (this) {
            this.interval = interval;
        }
        if (interval == 0 || !connection.isReady()) {
            return;
        }
        synchronized (this) {
            if (this.timer == null) {
                this.timer = this.threadName == null ? new Timer() : new Timer(this.threadName);
            }
            // Starting a second chain here would double the send rate.
            if (!this.scheduled) {
                boolean sent = false;
                try {
                    this.timer.schedule(new SendTask(), interval);
                    sent = true;
                }
                catch (RuntimeException ex) {
                }
                this.scheduled = sent;
            }
        }
    }
}
