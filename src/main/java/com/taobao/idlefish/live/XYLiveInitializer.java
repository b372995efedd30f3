/*
 * Runs the live-room set-up at most once per process. The annotated init entry creates a single
 * instance, and its constructor does three things: it calls LiveRoomInit.init, hands
 * Coordinator.execute a task that passes the two message server ids to
 * LiveRoomInit.setMessageServers, and registers a FollowCreator under the key "follow". Later
 * calls to init return without doing any work.
 */
package com.taobao.idlefish.live;

import android.app.Application;

import com.idlefish.blink.ExecInit;
import com.taobao.alilive.aliliveframework.component.ComponentRegistry;
import com.taobao.android.task.Coordinator;
import com.taobao.idlefish.live.component.follow.XinayuFollowController.FollowCreator;

public class XYLiveInitializer {

    public static final String POWER_SERVER_ID = "powermsg";
    public static final String MONITOR_SERVER_ID = "pmmonitor";

    private static XYLiveInitializer sInstance = null;

    @ExecInit(phase = "idle")
    public static void init(Application application) {
        // Unlocked fast path; the re-check inside the synchronized block stops two racing first
        // callers from both building an instance.
        if (sInstance != null) {
            return;
        }

        synchronized (XYLiveInitializer.class) {
            if (sInstance == null) {
                sInstance = new XYLiveInitializer(application);
            }
        }
    }

    private XYLiveInitializer(Application application) {
        LiveRoomInit.init();
        Coordinator.execute(new MessageServersTask(this));
        ComponentRegistry.a("follow", new FollowCreator());
    }

    /**
     * Background part of the live set-up: names the message servers live rooms use.
     */
    static class MessageServersTask implements Runnable {
        final XYLiveInitializer initializer;

        MessageServersTask(XYLiveInitializer initializer) {
            this.initializer = initializer;
        }

        @Override
        public void run() {
            LiveRoomInit.setMessageServers(XYLiveInitializer.POWER_SERVER_ID, XYLiveInitializer.MONITOR_SERVER_ID);
        }
    }
}
