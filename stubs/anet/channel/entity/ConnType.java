// Stand-in for the network SDK's ConnType: a connection's protocol and its session type.
package anet.channel.entity;

public class ConnType {
    public static final ConnType HTTP = new ConnType("http", SessionType.SHORT_LINK);
    public static final ConnType HTTPS = new ConnType("https", SessionType.SHORT_LINK);
    public static final ConnType SPDY = new ConnType("spdy", SessionType.LONG_LINK);

    private final String name;
    private final int type;

    public ConnType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** The session type (SessionType.LONG_LINK or SHORT_LINK). */
    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
