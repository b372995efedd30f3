/*
 * Display data for one share plug-in: its platform, name and a rank.
 */
package com.taobao.idlefish.protocol.share;

public class SharePluginInfo {
    public SharePluginInfo(SharePlatform type, String name, int rank) {
        this.name = name;
        this.platform = type;
        this.rank = rank;
    }

    public int rank;
    public SharePlatform platform;
    public String name;
}
