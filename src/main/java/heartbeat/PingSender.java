package heartbeat;

/**
 * Sends reliable packets of type 9 whose payload is the encoded counter text.
 */
public final class PingSender extends PeriodicSender {

    @Override
    public final Packet createPacket(byte [] content) {
        Packet p = new Packet();
        p.reliable = true;
        p.type = 9;
        p.setPayload(content);
        return p;
    }

    public PingSender(Connection connection, Counter counter) {
        super(connection, "PingSender", counter);
    }
}
