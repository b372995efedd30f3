// Stand-in for the network SDK's SessionRequest: the key of the sessions to one host.
package anet.channel;

class SessionRequest {
    private final String host;

    SessionRequest(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionRequest && host != null && host.equals(((SessionRequest) o).host);
    }

    @Override
    public int hashCode() {
        return host == null ? 0 : host.hashCode();
    }
}
