package com.taobao.idlefish.fishbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;

/**
 * A receiver of bus packages: a subscriber method in this process, or a receiver that another
 * process registered with the main process (then it has no subscriber and is reached by socket).
 */
class BusReceiver {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String mId;
    final int mPid;
    final int mPriority;
    final ArrayList<String> filters;
    final ObjectRef ref;
    final Subscriber subscriber;
    private final FishBus bus;

    BusReceiver(FishBus bus, String id, Subscriber subscriber) {
        this.bus = bus;
        this.mId = id;
        this.mPid = Process.myPid();
        this.mPriority = subscriber.priority;
        this.filters = new ArrayList<>();
        this.filters.add(subscriber.filter);
        this.ref = subscriber.ref;
        this.subscriber = subscriber;
    }

    BusReceiver(FishBus bus, String id, int pid, int priority, ArrayList<String> filters) {
        this.bus = bus;
        this.mId = id;
        this.mPid = pid;
        this.mPriority = priority;
        this.filters = filters;
        this.ref = null;
        this.subscriber = null;
    }

    ObjectRef getRef() {
        return ref;
    }

    ArrayList<String> getFilters() {
        return filters;
    }

    boolean isRemote() {
        return subscriber == null;
    }

    /**
     * Local receivers run on the main thread when they ask for it, else on the calling thread;
     * remote ones get the package through the socket of their process.
     */
    void deliver(final FishDataPkg pkg) {
        if (isRemote()) {
            bus.socketWorker.deliver(bus.getSocketAddr(mPid), mId, pkg);
        } else if (subscriber.runOnUI && Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.invoke(pkg.data);
                }
            });
        } else {
            subscriber.invoke(pkg.data);
        }
    }

    @Override
    public String toString() {
        return "BusReceiver{" + mId + ", pid=" + mPid + ", " + filters + ", priority=" + mPriority + "}";
    }
}
