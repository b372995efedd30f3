package com.taobao.idlefish.event;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadBus is a global thread handler manager, it can control lifecycle of some dedicate handlers
 * which can used for background
 * thing.
 */
@SuppressWarnings("WeakerAccess, unused")
public class ThreadBus {
    public static final int WhatEver = 0;
    public static final int Main = 1;
    public static final int Working = 2;
    public static final int IO = 3;
    public static final int Net = 4;
    public static final int Db = 5;
    public static final int Bind = 6;
    public static final int Shit = 7;
    /**
     * Ids up to 7 are reserved; incrementAndGet means the first registered id is 9.
     */
    private static AtomicInteger idGenerator = new AtomicInteger(8);
    private static final ConcurrentHashMap<Integer, Handler> handlers = new ConcurrentHashMap<>();
    /**
     * Only ids listed here get threads created on demand; WhatEver and Main have no name, so
     * getHandler(0) returns null.
     */
    private static final Map<Integer, String> names = new HashMap<>(6);

    static {
        names.put(Working, "Working");
        names.put(IO, "IO");
        names.put(Net, "Net");
        names.put(Db, "Db");
        names.put(Bind, "Bind");
        names.put(Shit, "Shit");

        // handlers[1] is the same as main handler
        Handler mainHandler = new Handler(Looper.getMainLooper());
        handlers.put(ThreadBus.Main, mainHandler);
        // With lazy init, the named threads are created on the first getHandler for their id.
        if (!XModuleCenter.moduleForProtocol(PIFSpeed.class).lazyInitThreadBus()) {
            for (Map.Entry<Integer, String> entry : names.entrySet()) {
                createHandler(entry.getValue(), entry.getKey());
            }
        }
    }


    /**
     * register a handler for future use
     * e.g. register("DynamicIO");
     *
     */
    public static int register(String name) {
        int id = nextId();
        createHandler(name, id);
        return id;
    }

    /**
     * The caller's handler is stored as is; its looper is not started or quit here.
     */
    public static int register(Handler handler) {
        int id = nextId();
        handlers.put(id, handler);
        return id;
    }

    public static Handler getHandler(int id) {
        Handler handler = handlers.get(id);
        // Ids neither present nor named, e.g. after quit2 on a registered id, return null, and
        // post2 or the other wrappers then throw NullPointerException.
        if (handler == null) {
            String name = names.get(id);
            if (!TextUtils.isEmpty(name)) {
                synchronized (names) {
                    handler = handlers.get(id);
                    if (handler == null) {
                        handler = createHandler(name, id);
                    }
                }
            }
        }
        return handler;
    }

    private static Handler createHandler(String name, int id) {
        // The thread name reads e.g. "Bus id : 3 name : IO".
        HandlerThread thread = new HandlerThread("Bus id : " + id + " name : " + name);
        // The thread must be started before getLooper can return its looper.
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handlers.put(id, handler);
        return handler;
    }

    public static void removeCallbacks2(int id, Runnable r, Object token) {
        getHandler(id).removeCallbacks(r, token);
    }

    public static boolean post2(int id, Runnable r) {
        return getHandler(id).post(r);
    }

    public static boolean postDelayed2(int id, Runnable r, long delayMillis) {
        return getHandler(id).postDelayed(r, delayMillis);
    }

    public static boolean postOrRun(int id, Runnable r) {
        // Goes through getHandler, so a named id's handler is created on demand; ids without a
        // handler or name make this return false.
        Handler handler = getHandler(id);
        if (handler != null) {
            // Already on the handler's thread: run inline instead of posting.
            if (Looper.myLooper() == handler.getLooper()) {
                r.run();
            } else {
                handler.post(r);
            }

            return true;
        }
        return false;
    }

    public static boolean postAtTime2(int id, Runnable r, long uptimeMillis) {
        return getHandler(id).postAtTime(r, uptimeMillis);
    }

    /**
     * run a runnable in the handler of a thread bus, it will block the method invoke thread, this method should run in idle thread.
     */
    public static boolean runBlocking(int id, Runnable runnable, long timeout) {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable must not be null");
        } else if (timeout < 0) {
            throw new IllegalArgumentException("timeout must be non-negative");
        } else {
            Handler handler = getHandler(id);
            // Posting and waiting from the handler's own thread would block that thread on itself,
            // so run inline.
            if (Looper.myLooper() == handler.getLooper()) {
                runnable.run();
                return true;
            } else {
                JBlockRunnable blockRunnable = new JBlockRunnable(runnable);
                return blockRunnable.postAndWait(handler, timeout);
            }
        }
    }

    /**
     * Removes the handler and quits its looper, safely where the platform supports it.
     */
    public static void quit2(int id) {
        // Removed from the map first, so a later getHandler for a named id starts a new thread.
        Handler handler = handlers.remove(id);
        if (handler != null) {
            // quitSafely only exists from API 18; plain quit drops pending messages.
            if (Build.VERSION.SDK_INT < 18) {
                handler.getLooper().quit();
            } else {
                handler.getLooper().quitSafely();
            }
        }
    }

    /**
     * Generates a new bus id.
     */
    private static int nextId() {
        return idGenerator.incrementAndGet();
    }

    public static void remove(int id) {
        // Only forgets the handler; its looper keeps running.
        handlers.remove(id);
    }
}
