// Stand-in for the network SDK's Session: one connection to a host. Sessions sort long links
// first, so a pool hands those out before short ones. No socket is opened here: a session is
// available until it is closed.
package anet.channel;

import anet.channel.entity.ConnType;
import anet.channel.entity.SessionType;

public class Session implements Comparable<Session> {
    protected final String host;
    public final ConnType connType;
    private volatile boolean available = true;

    public Session(String host, ConnType connType) {
        this.host = host;
        this.connType = connType;
    }

    public String getHost() {
        return host;
    }

    public boolean isAvailable() {
        return available;
    }

    public void close() {
        available = false;
    }

    @Override
    public int compareTo(Session other) {
        int mine = connType.getType() == SessionType.LONG_LINK ? 0 : 1;
        int theirs = other.connType.getType() == SessionType.LONG_LINK ? 0 : 1;
        return mine - theirs;
    }
}
