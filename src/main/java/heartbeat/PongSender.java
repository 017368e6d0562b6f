package heartbeat;

/**
 * Same as PingSender except the packet type is 10.
 */
public final class PongSender extends PeriodicSender {

    @Override
    public final Packet createPacket(byte [] content) {
        Packet p = new Packet();
        p.reliable = true;
        p.type = 10;
        p.setPayload(content);
        return p;
    }

    public PongSender(Connection connection, Counter counter) {
        super(connection, "PongSender", counter);
    }
}
