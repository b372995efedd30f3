// Stand-in for the network SDK's SessionType: session kinds as bits; ALL matches any.
package anet.channel.entity;

public class SessionType {
    public static final int LONG_LINK = 1;
    public static final int SHORT_LINK = 2;
    public static final int ALL = LONG_LINK | SHORT_LINK;
}
