// Stand-in for the high-availability SDK's entry (com.alibaba.ha.adapter.AliHaAdapter): keeps the
// plugins started with their config, the remote-log settings and the boot path. Crash reports and
// remote logs have no server here, so nothing is sent.
package com.alibaba.ha.adapter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class AliHaAdapter {
    private static final AliHaAdapter instance = new AliHaAdapter();

    public final TLogService tLogService = new TLogService();
    public final TelescopeService telescopeService = new TelescopeService();

    private final Set<Plugin> startedPlugins = EnumSet.noneOf(Plugin.class);
    private final Set<Plugin> removedPlugins = EnumSet.noneOf(Plugin.class);
    private AliHaConfig config;

    private volatile String userNick;

    public static AliHaAdapter getInstance() {
        return instance;
    }

    /** The nick that reports are tagged with. */
    public void updateUserNick(String nick) {
        userNick = nick;
    }

    public static class TLogService {
        private volatile String remoteDebugOssBucket;
        private volatile String accsServiceId;
        private volatile String rasPublishKey;

        public void changeRemoteDebugOssBucket(String bucket) {
            remoteDebugOssBucket = bucket;
        }

        public void changeAccsServiceId(String serviceId) {
            accsServiceId = serviceId;
        }

        public void changeRasPublishKey(String publishKey) {
            rasPublishKey = publishKey;
        }

        public String getRemoteDebugOssBucket() {
            return remoteDebugOssBucket;
        }

        public String getAccsServiceId() {
            return accsServiceId;
        }
    }

    public static class TelescopeService {
        private volatile String[] bootPath;
        private volatile long bootStartTime;

        public void setBootPath(String[] activities, long startTime) {
            bootPath = activities == null ? null : activities.clone();
            bootStartTime = startTime;
        }

        public String[] getBootPath() {
            return bootPath == null ? null : bootPath.clone();
        }

        public long getBootStartTime() {
            return bootStartTime;
        }
    }

    /** Starts one plugin. */
    public synchronized void startWithPlugin(AliHaConfig config, Plugin plugin) {
        this.config = config;
        removedPlugins.remove(plugin);
        startedPlugins.add(plugin);
    }

    /** Starts every plugin not removed. */
    public synchronized void start(AliHaConfig config) {
        this.config = config;
        for (Plugin p : Plugin.values()) {
            if (!removedPlugins.contains(p)) {
                startedPlugins.add(p);
            }
        }
    }

    /** Leaves the plugin out of later starts (the SDK's own spelling). */
    public synchronized void removePugin(Plugin plugin) {
        removedPlugins.add(plugin);
    }

    public synchronized boolean isStarted(Plugin plugin) {
        return startedPlugins.contains(plugin);
    }

    public synchronized AliHaConfig getConfig() {
        return config;
    }

    @Override
    public synchronized String toString() {
        return "AliHaAdapter" + Arrays.toString(startedPlugins.toArray());
    }
}
