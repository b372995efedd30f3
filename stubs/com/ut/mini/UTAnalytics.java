// Stand-in for UT's UTAnalytics (user tracking). The log server can't be had: its default tracker records what
// it is sent (UTTracker.getSentLogs()); plugins see each log as the SDK would hand it to them.
package com.ut.mini;

import android.app.Application;

import com.ut.mini.module.plugin.UTPlugin;

import java.util.ArrayList;
import java.util.List;

public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker(this);
    private final List<UTPlugin> plugins = new ArrayList<>();
    private Application application;
    private IUTApplication utApplication;
    private String userNick;
    private String userId;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    /**
     * The UT SDK sets itself up from this call, but this stub only stores the two arguments.
     */
    public synchronized void setAppApplicationInstance(Application application, IUTApplication utApplication) {
        this.application = application;
        this.utApplication = utApplication;
    }

    public synchronized void registerPlugin(UTPlugin plugin) {
        if (plugin != null && !plugins.contains(plugin)) {
            plugins.add(plugin);
        }
    }

    public synchronized void unregisterPlugin(UTPlugin plugin) {
        plugins.remove(plugin);
    }

    synchronized List<UTPlugin> plugins() {
        return new ArrayList<>(plugins);
    }

    public void updateUserAccount(String nick, String userId) {
        updateUserAccount(nick, userId, null);
    }

    public synchronized void updateUserAccount(String nick, String userId, String openId) {
        this.userNick = nick;
        this.userId = userId;
        defaultTracker.setGlobalProperty("_nick", nick == null || nick.isEmpty() ? null : nick);
        defaultTracker.setGlobalProperty("_userid", userId == null || userId.isEmpty() ? null : userId);
    }

    public synchronized String getUserNick() {
        return userNick;
    }

    public synchronized String getUserId() {
        return userId;
    }
}
