// Stand-in for the video player SDK's registry (com.taobao.ifplayer), which can't be had: it keeps
// the name of the player implementation the app registers.
package com.taobao.ifplayer;

public class IFPlayerMgr {
    private static final IFPlayerMgr INSTANCE = new IFPlayerMgr();

    private volatile String playerImpl;

    public static IFPlayerMgr instance() {
        return INSTANCE;
    }

    public void registerPlayerImpl(String className) {
        playerImpl = className;
    }
}
