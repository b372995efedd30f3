/*
 * Event bus that routes data packages between the app's processes. The main process dispatches
 * packages through a FishDispatcher. Other processes forward serializable packages and their
 * receiver registrations to it over a SocketWorker, and fall back to BusService calls when a
 * socket call throws. Sticky packages are stored under their class name and superclass names, and
 * registerReceiver hands the matching ones to each new receiver. init must run before any other
 * call, because it creates the receiver manager and socket worker and publishes the static
 * instance that the package-level static methods use. Activity callbacks refresh the socket
 * address and drop receivers bound to destroyed activities.
 */
package com.taobao.idlefish.fishbus;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.util.SparseArray;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.notify.BusProxy;
import com.taobao.idlefish.protocol.notify.PBus;
import com.taobao.idlefish.protocol.notify.Transaction;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@FishModule(protocol = "com.taobao.idlefish.protocol.notify.PBus")
public class FishBus implements Application.ActivityLifecycleCallbacks, BusProxy, PBus {
    public static final String TAG = FishBus.class.getSimpleName();

    /**
     * Includes the uid, so the action name is tied to this app's uid; the main process broadcasts
     * it in init and non-main processes reconnect their socket when they receive it.
     */
    public static final String ACTION_UPDATE_ADDRESS = FishBus.class.getName() + Process.myUid() + "_UPDATE_ADDR";
    /**
     * The socket address is appended to this prefix, so each address gets its own failure action
     * for sendSocketConnectFailed and listenSocketConnectFailed.
     */
    public static final String ACTION_SO_CONNECT_FAILED_PREFIX = FishBus.class.getName() + "_SO_CNT_FAIL_";

    /**
     * Bounds for IPC receiver priority; a value outside 1..999 is replaced by 100, so a priority
     * of 0 or 1000 both become 100.
     */
    public final static int MAX_PRIORITY = 999;
    public final static int DEFAULT_PRIORITY = 100;
    public final static int MIN_PRIORITY = 1;

    Application mApp;

    /**
     * Created only in the main process and left null elsewhere; dispatchPkg calls it only after
     * the main-process check.
     */
    FishDispatcher dispatcher = null;
    SocketWorker socketWorker;
    PExecutor mExecutor;
    private ReceiverManager receiverManager;
    /**
     * Maps a process id to its socket address; every read and write locks on this array.
     */
    private SparseArray<String> socketAddrs = new SparseArray<>();
    /**
     * Keyed by fully qualified class name, so one package can sit under several keys; guarded by
     * locking on the map itself.
     */
    private final HashMap<String, FishDataPkg> stickyPackages = new HashMap<>();

    /**
     * Registered only in non-main processes during init; the main process sends the broadcast
     * instead of listening for it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            Tools.debug("BroadcastReceiver onReceive:" + action);

            if (ACTION_UPDATE_ADDRESS.equals(action)) {
                socketWorker.connect();
            }
        }
    };

    /**
     * Assigned as the last step of init; the static entry points dereference it without a null
     * check.
     */
    private static FishBus instance = null;

    /**
     * Sticky packages are delivered locally before the receiver is announced to the main process;
     * outside the main process the socket is tried first and BusService is the fallback when it
     * throws CallException.
     */
    private void registerReceiver(Context context, Subscriber subscriber) {
        BusReceiver receiver = receiverManager.addReceiver(context, subscriber);
        if (receiver != null) {
            deliverStickyTo(receiver);

            if (!Tools.isMainProcess(mApp)) {
                try {
                    socketWorker.registerReceiver(receiver.mId, Process.myPid(), receiver.filters, receiver.mPriority);
                } catch (SocketWorker.CallException e) {
                    Tools.warn("registerReceiver registerReceiverByIPC failed:\n" + Tools.getStackTrace(e));
                    BusService.registerIPCReceiver(this, receiver.mId, Process.myPid(), receiver.mPriority, receiver.filters);
                }
            }
        }
    }

    private void deliverStickyTo(BusReceiver receiver) {
        if (null == receiver || null == receiver.ref || receiver.filters == null || receiver.filters.isEmpty()) {
            return;
        }

        // One package can be stored under both a class and its superclass; if a receiver lists
        // both names, the contains check delivers it only once.
        ArrayList<FishDataPkg> pkgs = new ArrayList<>();
        synchronized (stickyPackages) {
            for (String token : receiver.filters) {
                FishDataPkg pkg = stickyPackages.get(token);
                if (pkg != null && !pkgs.contains(pkg)) pkgs.add(pkg);
            }
        }

        // Delivery happens after the lock is released, so a receiver's callback never runs while
        // stickyPackages is held.
        if (!pkgs.isEmpty()) {
            for (FishDataPkg pkg : pkgs) {
                receiver.deliver(pkg);
            }
        }
    }

    /**
     * Local receivers are always removed; only non-main processes then ask the main process to
     * drop each one by id, through the socket or BusService as fallback.
     */
    private void unregisterObject(ObjectRef ref) {
        Set<BusReceiver> receivers = receiverManager.removeByRef(ref);
        if (receivers == null || receivers.isEmpty() || Tools.isMainProcess(mApp)) {
            return;
        }

        for (BusReceiver rec : receivers) {
            try {
                socketWorker.unregisterReceiver(rec.mId);
            } catch (SocketWorker.CallException e) {
                Tools.warn("unregisterReceiver unregisterReceiverByIPC failed:" + Tools.getStackTrace(e));
                BusService.unregisterIPCReceiver(this, rec.mId);
            }
        }
    }

    private void registerIPCReceiverImpl(String clientID, int pid, int priority, final ArrayList<String> filters) {
        if (!Tools.isMainProcess(mApp)) {
            Tools.warn("invake registerIPCReceiverImpl not in main process!!");
            return;
        }

        // Clamps again even though the static caller already did, so the range holds if this
        // method is reached another way.
        if (priority < MIN_PRIORITY || priority > MAX_PRIORITY) priority = DEFAULT_PRIORITY;
        receiverManager.addIPCReceiver(clientID, pid, priority, filters);
    }

    static FishBus getInstance() {
        return instance;
    }

    static void registerIPCReceiver(String clientID, int pid, int priority, final ArrayList<String> filters) {
        if (priority < MIN_PRIORITY || priority > MAX_PRIORITY) priority = DEFAULT_PRIORITY;
        FishBus.getInstance().registerIPCReceiverImpl(clientID, pid, priority, filters);
    }

    /**
     * Same flow as unregisterObject, but the receivers to drop are chosen by filter string rather
     * than by object.
     */
    private void unregisterFilter(String fiter) {
        Set<BusReceiver> receivers = receiverManager.removeByFilter(fiter);
        if (receivers == null || receivers.isEmpty() || Tools.isMainProcess(mApp)) {
            return;
        }

        for (BusReceiver rec : receivers) {
            try {
                socketWorker.unregisterReceiver(rec.mId);
            } catch (SocketWorker.CallException e) {
                Tools.warn("unregisterReceiver unregisterReceiverByIPC failed:" + Tools.getStackTrace(e));
                BusService.unregisterIPCReceiver(this, rec.mId);
            }
        }
    }

    private void unregisterIPCReceiverImpl(String clientID) {
        if (!Tools.isMainProcess(mApp)) {
            Tools.warn("invake unregisterIPCReceiverImpl not in main process!!");
            return;
        }

        receiverManager.removeIPCReceiver(clientID);
    }

    static void unregisterIPCReceiver(String clientID) {
        FishBus.getInstance().unregisterIPCReceiverImpl(clientID);
    }

    /**
     * The address is recorded under the lock, but the socket worker is updated after the lock is
     * released.
     */
    private void updateSocketAddrImpl(int pid, String addr) {
        synchronized (socketAddrs) {
            socketAddrs.put(pid, addr);

            Tools.debug("updateSocketAddrImpl pid=" + pid + " addr=" + addr);
        }

        socketWorker.updateAddress(addr);
    }

    /**
     * Locking on the class serialises concurrent address updates coming through the static entry
     * point.
     */
    static void updateSocketAddr(int pid, String addr) {
        synchronized (FishBus.class) {
            FishBus.getInstance().updateSocketAddrImpl(pid, addr);
        }
    }

    private static void preloadClasses() {
        try {
            Class.forName("com.taobao.idlefish.fishbus.BusService");
            Class.forName("com.taobao.idlefish.xframework.util.Log");
        } catch (ClassNotFoundException e) {
        }
    }

    public FishBus() {
    }

    List<BusReceiver> findReceivers(final String filter) {
        return receiverManager.findReceivers(filter);
    }

    String getSocketAddr(int pid) {
        synchronized (socketAddrs) {
            return socketAddrs.get(pid);
        }
    }

    BusReceiver getReceiver(String clientId) {
        return receiverManager.getReceiver(clientId);
    }

    /**
     * Packages with null data, or whose data is a plain Object, are ignored entirely and never
     * stored as sticky.
     */
    void dispatchPkg(FishDataPkg pkg) {
        if (pkg == null || pkg.data == null) {
            return;
        }

        Class<?> clazz = pkg.data.getClass();
        if (clazz.equals(Object.class)) {
            return;
        }

        // Only the main process dispatches. Other processes forward serializable packages to it,
        // first over the socket and then through BusService. If both fail, the package is lost
        // and the failure is logged.
        if (Tools.isMainProcess(mApp)) {
            dispatcher.dispatch(pkg);
        } else {
            // A package that is not send-serializable is not forwarded from a non-main process,
            // but it is still stored below if sticky.
            if (pkg.isSendSerializable()) {
                try {
                    socketWorker.send(pkg);
                } catch (Throwable e) {
                    try {
                        BusService.sendMsg(this, pkg);
                    } catch (Throwable tr) {
                        Tools.exception("dispatchPkg send failed, package lost:" + pkg, tr);
                    }
                }
            }
        }

        if (pkg.stick) {
            // Store the package under the class and each of its superclasses
            synchronized (stickyPackages) {
                // Data of class C extending B: the loop stores the package under C and B, then
                // stops at Object; a later sticky package of class B replaces the B entry.
                do {
                    stickyPackages.put(clazz.getName(), pkg);
                    clazz = clazz.getSuperclass();
                    if (clazz == null) {
                        break;
                    }
                } while (!clazz.equals(Object.class));
            }
        }

        Tools.debug("send:" + pkg);
    }

    void unregisterRef(ObjectRef ref) {
        unregisterObject(ref);
    }

    @Override
    public void clearStickMsg(Class clazz) {
        // Removes the same chain of keys that dispatchPkg writes; clearing C also removes the B
        // entry, even if that entry was written by a different subclass of B.
        if (clazz != null && !clazz.equals(Object.class)) {
            synchronized (stickyPackages) {
                do {
                    stickyPackages.remove(clazz.getName());
                    clazz = clazz.getSuperclass();
                    if (clazz == null) {
                        break;
                    }
                } while (!clazz.equals(Object.class));
            }
        }
    }

    /**
     * When the failure broadcast for addr arrives, the receiver removes every pid that maps to
     * that address; it walks from the end so removeAt does not shift entries it has not visited
     * yet. The method then reports this process's own socket address through BusService.
     */
    void listenSocketConnectFailed(final String addr) {
        final IntentFilter filter_connect = new IntentFilter();
        filter_connect.addAction(ACTION_SO_CONNECT_FAILED_PREFIX + addr);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();

                Tools.debug("onReceive action:" + action);

                synchronized (socketAddrs) {
                    for (int idx = socketAddrs.size() - 1; idx >= 0; idx--) {
                        if (addr.equals(socketAddrs.valueAt(idx))) {
                            socketAddrs.removeAt(idx);
                        }
                    }
                }
            }
        };

        mApp.registerReceiver(receiver, filter_connect);

        BusService.updateAddress(this, socketWorker.getAddress());
    }

    /**
     * Restricting the intent to this app's package keeps the failure broadcast inside the app.
     */
    void sendSocketConnectFailed(String addr) {
        Intent intent = new Intent(ACTION_SO_CONNECT_FAILED_PREFIX + addr);
        intent.setPackage(mApp.getPackageName());
        mApp.sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        onUserActive();
    }

    /**
     * Each receiver bound to the activity causes its whole ObjectRef to be unregistered, which
     * also removes that object's other receivers; any exception is logged instead of being thrown
     * into the lifecycle callback.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            Set<BusReceiver> receivers = receiverManager.findByActivity(activity);
            if(receivers == null) return;

            if(!receivers.isEmpty()) {
                for(BusReceiver receiver : receivers) {
                    if(receiver != null)
                        unregisterObject(receiver.getRef());
                }
            }
        }catch(Throwable tr) {
            Tools.exception("onActivityDestroyed got exception", tr);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onUserActive();
    }

    /**
     * The address refresh runs on the executor, off the lifecycle thread; nothing happens if init
     * has not yet set mExecutor.
     */
    @Override
    public void onUserActive() {
        if(mExecutor != null) {
            mExecutor.run(new Runnable() {
                @Override
                public void run() {
                    refreshAddress();
                }
            });
        }
    }

    @ModuleInit(initDepends={"com.taobao.idlefish.protocol.xexecutor.PExecutor"}, phase="common", process= {"main", "triver"})
    public void init(Application app) {
        // receiverManager and socketWorker must exist before instance is published at the end,
        // because the static entry points use them through getInstance.
        mApp = app;
        receiverManager = new ReceiverManager(this);
        socketWorker = new SocketWorker(this);

        mExecutor = XModuleCenter.moduleForProtocol(PExecutor.class);
        if (Tools.isMainProcess(app)) {
            dispatcher = new FishDispatcher(this, mExecutor);

            // Tells non-main processes, through mBroadcastReceiver, that the main process is
            // ready, so they reconnect their sockets.
            Intent intent = new Intent(ACTION_UPDATE_ADDRESS);
            intent.setPackage(mApp.getPackageName());
            mApp.sendBroadcast(intent);
        } else {
            socketWorker.connect();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_ADDRESS);
            mApp.registerReceiver(mBroadcastReceiver, filter);
        }

        Tools.debug("instance:" + Tools.getProcessName(mApp));

        mApp.registerActivityLifecycleCallbacks(this);

        instance = this;
    }

    /**
     * Only transactions of type 2 register. A payload that already has an ObjectRef is rejected,
     * and a ref whose filter yields no subscribers is destroyed so it does not stay registered.
     */
    @Override
    public void register(Transaction tx) {
        if (tx == null || tx.payload == null || tx.type != 2) {
            return;
        }

        if (ObjectRef.find(tx.payload) != null) {
            Tools.warn("Object:" + tx.payload +" already registered!!!");
            return;
        }

        ObjectRef ref = new ObjectRef(tx.payload, tx.local);
        List<Subscriber> subs = Subscriber.parse(tx.filter, ref);
        if (null == subs || subs.isEmpty()) {
            ref.destory();
            return;
        }

        for (Subscriber sub : subs) {
            FishBus.getInstance().registerReceiver(tx.activity, sub);
        }
    }

    @Override
    public void send(Transaction tx) {
        if (tx == null || tx.payload == null || tx.type != 1) {
            return;
        }

        // Encodes delivery mode: broadcast unordered gives 1, non-broadcast ordered gives 2,
        // broadcast ordered gives 3, and neither gives 0; for example broadcast true with ordered
        // false yields 1.
        int way = 0;
        if (tx.broadcast) {
            if(tx.ordered) way = 3;
            else way = 1;
        }else {
            if(tx.ordered) way = 2;
        }

        dispatchPkg(new FishDataPkg(tx.payload, tx.filter, tx.stick, way));
    }

    @Override
    public Transaction transact() {
        return new Transaction(this);
    }

    @Override
    public void unregisterByFilter(String filter) {
        unregisterFilter(filter);
    }

    @Override
    public void unregisterByObject(Object payload) {
        unregisterObject(ObjectRef.find(payload));
    }

    /**
     * Re-announces every local receiver to the main process using each receiver's stored pid, with
     * BusService as the fallback when the socket call fails.
     */
    void syncReceivers() {
        if (Tools.isMainProcess(mApp)) {
            return;
        }

        Set<BusReceiver> receivers = receiverManager.getReceivers();
        for (BusReceiver receiver : receivers) {
            try {
                socketWorker.registerReceiver(receiver.mId, receiver.mPid, receiver.getFilters(), receiver.mPriority);
            } catch (SocketWorker.CallException e) {
                Tools.warn("onSocketSessionCreated sync receiver failed:" + Tools.getStackTrace(e));
                BusService.registerIPCReceiver(this, receiver.mId, receiver.mPid, receiver.mPriority, receiver.getFilters());
            }
        }
    }

    /**
     * Only non-main processes push their socket address; the main process holds the address table
     * itself.
     */
    void refreshAddress() {
        if(Tools.isMainProcess(mApp)) return;

        BusService.updateAddress(this, socketWorker.getAddress());
    }
}
