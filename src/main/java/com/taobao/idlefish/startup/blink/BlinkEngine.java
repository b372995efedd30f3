/*
 * Runs startup work as named nodes grouped into phases. Each phase runs either in list order on
 * the calling thread or across a pool of worker threads, optionally joined by the main thread. A
 * StateLock moves each phase from ready to executing to completed, so a phase starts at most once
 * and its finish steps run at most once. Worker runnables pull nodes from a shared pending list,
 * take one whose prerequisites already have stored results, run it through runNode and wake
 * waiting threads so dependents can proceed. Results live in a map guarded by a read-write lock,
 * the callback hears of phase start, each executed node and phase finish, and per-phase timings
 * are logged by close.
 */
package com.taobao.idlefish.startup.blink;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.idlefish.blink.ExecThread;
import com.idlefish.blink.NodeMap;
import com.idlefish.blink.NodeMap.Node;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.base.FishRuntimeExeption;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BlinkEngine {
    /**
     * Upper bound for one wait in nextNode; after it the scan repeats, so a missed signal delays a
     * waiting thread by at most about this long per round.
     */
    private static final long WAIT_TIMEOUT_MS = 500L;
    private static final String TAG = BlinkEngine.class.getSimpleName();
    public final NodeMap mNodeMap;
    public final Application mApp;
    public final String mProcess;

    /**
     * Guards nodeResults only; phase states are atomic on their own and phaseLocks is filled once
     * in the constructor and only read afterwards.
     */
    private final ReadWriteLock stateLock = new ReentrantReadWriteLock();
    /**
     * Filled by the first parallel phase; later parallel phases queue their runnable on these same
     * threads instead of starting new ones.
     */
    private final List<BlinkThread> threads = new LinkedList<>();
    private final int threadCount;
    private final ExecCallback callback;
    /**
     * One StateLock per phase name of mNodeMap.mPhaseNodes; a phase name missing here is treated
     * as unknown by every exec method.
     */
    private final Map<String, StateLock> phaseLocks = new HashMap<>();
    /**
     * Keyed by node name; a null value still counts as present for hasNodeResults because it
     * checks keys, which is how type 1 and 2 nodes satisfy their dependants without being
     * executed.
     */
    private final Map<String, Object> nodeResults = new HashMap<>();

    /**
     * Gets one entry per phase when that phase's runnable is constructed, and close reads it.
     */
    private final Map<String, PhaseDebugInfo> phaseDebugInfos = new HashMap<>();
    private final long engineStartTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Phase state kept as an atomic int that only moves READY to EXECING to COMPLETED; each step
     * is a compare-and-set, so only one caller can win it.
     */
    private static class StateLock extends AtomicInteger {
        public static final int READY = 0;
        public static final int EXECING = 1;
        public static final int COMPLETED = 2;


        private StateLock() {
            super(READY);
        }

        public static StateLock obtain() {
            return new StateLock();
        }

        /**
         * A compare-and-set with the same expected and new value acts as an atomic equality test
         * and leaves the state unchanged.
         */
        public boolean isCompleted() {
            return compareAndSet(COMPLETED, COMPLETED);
        }

        public boolean isExecing() {
            return compareAndSet(EXECING, EXECING);
        }

        /**
         * Succeeds only from EXECING, so of several threads reaching the end of a phase just one
         * gets true and runs the finish steps.
         */
        public boolean tryCompleted() {
            return compareAndSet(EXECING, COMPLETED);
        }

        /**
         * Only the first caller for a phase gets true; any later call, including one after
         * completion, gets false and the exec methods return without doing anything.
         */
        public boolean tryExec() {
            return compareAndSet(READY, EXECING);
        }
    }

    /**
     * Rejects any null argument with FishRuntimeExeption; the phase set is fixed here, since
     * phaseLocks gets one READY entry per phase and is never added to later.
     */
    public BlinkEngine(Application app, String process, NodeMap nodeMap, ExecCallback callback) {
        if (app == null || process == null || nodeMap == null || callback == null) {
            throw new FishRuntimeExeption("can not build engine, invalid args");
        }
        engineStartTime = SystemClock.uptimeMillis();
        mApp = app;
        mProcess = process;
        mNodeMap = nodeMap;
        this.callback = callback;
        // Number of worker threads the first parallel phase creates.
        threadCount = Tools.getCappedProcessorCount();

        for (Map.Entry<String, List<String>> phase : nodeMap.mPhaseNodes.entrySet()) {
            phaseLocks.put(phase.getKey(), StateLock.obtain());
        }
    }

    /**
     * Timing for one phase in uptime milliseconds: startEngineCost and endEngineCost are offsets
     * from engine construction, runCost is the phase duration, execCost sums node run times and
     * wastage sums loop time not spent inside nodes; the atomic fields are added to from several
     * worker threads.
     */
    public static class PhaseDebugInfo {
        public long startEngineCost;
        public long endEngineCost;
        public long runCost;
        public float averageWastage;
        public AtomicLong wastage = new AtomicLong(0);
        public AtomicLong execCost = new AtomicLong(0);

        /**
         * Written by runNode after each node and read by the worker loops to work out wastage.
         */
        public long lastNodeCost;

        @Override
        public String toString() {
            return "{" +
                    "startEnginCost=" + startEngineCost +
                    ", endEnginCost=" + endEngineCost +
                    ", runCost=" + runCost +
                    ", averageWastage=" + averageWastage +
                    ", wastage=" + wastage.get() +
                    ", execCost=" + execCost.get() +
                    '}';
        }
    }

    public static interface ExecCallback {
        void onPhaseStart(String process, BlinkEngine BlinkEngine, String phase);

        void onPhaseFinish(String process, BlinkEngine BlinkEngine, String phase);

        void onNodeExeced(String process, BlinkEngine BlinkEngine, String nodeName, Object result);
    }

    /**
     * Logs at error level with the current thread name so interleaved worker output can be told
     * apart.
     */
    public static void log(String msg) {
            Log.e(TAG, "Thread:" + Thread.currentThread().getName() + "->" + msg);
    }

    /**
     * Callers synchronize on a per-node mutex, so a second caller for the same node blocks until
     * the first finishes and then finds the stored result instead of running the node again. A
     * node whose stored result is null is executed again on the next call. Any failure is logged
     * and rethrown as FishRuntimeExeption, wrapping other throwables, and nothing is stored for
     * that node.
     */
    private Object runNode(Object mutex, String nodeName, PhaseDebugInfo debugInfo) {
        synchronized (mutex) {
            Object result = getNodeResult(nodeName);
            if (result == null) {
                try {
                    TaoBaoApplication.bootMark(nodeName + "-START");
                    long cost = SystemClock.uptimeMillis();
                    result = NodeExecutor.execNodeByName(mApp, mProcess, nodeName);
                    // cost first held the start time and now becomes the elapsed time.
                    cost = SystemClock.uptimeMillis() - cost;
                    TaoBaoApplication.bootMark(nodeName + "-END");
                    // The callback runs before the result is stored, so inside onNodeExeced
                    // hasNodeResults does not yet see this node.
                    callback.onNodeExeced(mProcess, this, nodeName, result);
                    storeNodeResult(nodeName, result);
                    log("execNode name=" + nodeName + " cost=" + cost);
                    // debugInfo is null for on-demand lookups through getNodeValue, so those runs
                    // count toward no phase's timing.
                    if (debugInfo != null) {
                        debugInfo.execCost.addAndGet(cost);
                        debugInfo.lastNodeCost = cost;
                    }
                } catch (Throwable e) {
                    log("execNode Exception for node:"+nodeName+"\n"+Log.getStackTraceString(e));
                    if (e instanceof FishRuntimeExeption) {
                        throw (FishRuntimeExeption) e;
                    }
                    throw new FishRuntimeExeption(e);
                }
            }
            return result;
        }
    }

    /**
     * Writes take the write lock so they never overlap readers of the plain HashMap.
     */
    private void storeNodeResult(String node, Object nodeResult) {
        try {
            stateLock.writeLock().lock();
            nodeResults.put(node, nodeResult);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    private Object getNodeResult(String node) {
        try {
            stateLock.readLock().lock();
            return nodeResults.get(node);
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * True when every name has an entry, null values included; an empty set gives true.
     */
    public boolean hasNodeResults(Set<String> nodes) {
        try {
            stateLock.readLock().lock();
            return nodeResults.keySet().containsAll(nodes);
        } finally {
            stateLock.readLock().unlock();
        }

    }

    /**
     * Asks each worker thread to stop once its queued jobs are done, then logs the debug info of
     * every phase started so far.
     */
    public void close() {
        for (BlinkThread th : threads) {
            th.stopAfterQueuedJobs();
        }

        StringBuilder trace = new StringBuilder("BlinkEngin Debug Info:\n");
        for (Map.Entry<String, PhaseDebugInfo> entry : phaseDebugInfos.entrySet()) {
            trace.append(">>>phase:")
                    .append(entry.getKey())
                    .append(" info:")
                    .append(entry.getValue().toString())
                    .append("\n");
        }
        log(trace.toString());
    }

    /**
     * Known nodes lock on their Node object, the same mutex the phase runners use, so a lookup and
     * a phase never run the same node at once; unknown names lock on the engine and go straight to
     * NodeExecutor.
     */
    public Object getNodeValue(String node) {
        Node n = mNodeMap.get(node);
        if (n == null) {
            return runNode(this, node, null);
        } else {
            return runNode(n, n.name, null);
        }
    }

    /**
     * No phases given means true; an unknown phase or any phase not yet COMPLETED gives false.
     * Example: with "a" completed and "b" still executing, isPhaseCompleted("a", "b") is false.
     */
    public boolean isPhaseCompleted(String... phase) {
        if (phase == null || phase.length <= 0) {
            return true;
        }
        for (String s : phase) {
            StateLock state = phaseLocks.get(s);
            if (state == null || !state.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the phase's nodes on the calling thread in list order, without checking befores or
     * thread affinity, so dependencies rely on the list order. An unknown phase throws, and a
     * phase already started or finished returns at once.
     */
    public void execSequential(String phase) {
        StateLock state = phaseLocks.get(phase);
        if (state == null) {
            throw new RuntimeException("phase:" + phase + " not exist!");
        }
        if (!state.tryExec()) {
            return;
        }
        log("execSequential phase=" + phase + " process=" + mProcess);
        List<Node> nodes = new LinkedList<>();
        for (String s : mNodeMap.mPhaseNodes.get(phase)) {
            nodes.add(mNodeMap.get(s));
        }
        new SequentialRunnable(phase, state, nodes).run();
    }

    /**
     * Returns once the work is handed to the threads; the caller learns of completion through
     * isPhaseCompleted or onPhaseFinish. An unknown phase throws, and an already started phase is
     * ignored.
     */
    public void execParallel(final String phase) {
        StateLock lock = phaseLocks.get(phase);
        if (lock == null) {
            throw new RuntimeException("phase:" + phase + " not exist!");
        }
        if(!lock.tryExec()){
            return;
        }
        log("execParallel phase=" + phase + " process=" + mProcess);
        List<Node> nodes = new LinkedList<>();
        for (String s : mNodeMap.mPhaseNodes.get(phase)) {
            nodes.add(mNodeMap.get(s));
        }
        // Constructing ParallelRun already fires onPhaseStart and registers the debug info, on
        // this thread.
        ParallelRun run = new ParallelRun(phase, lock, nodes);
        // Every thread is given the same ParallelRun, so all of them share its pending list and
        // mutex: new threads get it at creation, existing ones get it queued.
        if (threads.isEmpty()) {
            for (int i = 0; i < threadCount; i++) {
                threads.add(new BlinkThread(mApp, run, "Blink-" + i));
            }
        }else{
            for (final BlinkThread th : threads) {
                th.addJob(run);
            }
        }
    }

    /**
     * Main-thread-only variant that blocks: the main thread joins the workers in runLoop and takes
     * the MAIN-affinity nodes itself. An unknown or already started phase is silently skipped here
     * rather than throwing.
     */
    public void execParallelSync(String phase) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("execParallelSync must invoke on mian thread!");
        }
        StateLock lock = phaseLocks.get(phase);
          if (lock != null && lock.tryExec()){
              log("execParallelSync phase=" + phase + " process=" + mProcess);
              List<Node> nodes = new LinkedList<>();
              for (String s : mNodeMap.mPhaseNodes.get(phase)) {
                  nodes.add(mNodeMap.get(s));
              }
              ParallelSyncRun run = new ParallelSyncRun(phase, lock, nodes);
              if (threads.isEmpty()) {
                  for (int i = 0; i < threadCount; i++) {
                      threads.add(new BlinkThread(mApp, run, "Blink-" + i));
                  }
              }else{
                  for (BlinkThread th : threads) {
                      th.addJob(run);
                  }
              }
              // waitSelf true makes the main thread wait for the workers to go idle before it
              // tries to complete the phase.
              run.runLoop(true);
          }
    }


    /**
     * Type 1 and 2 nodes get a null result, all others go through runNode in order; a node failure
     * propagates out of run, leaving the phase EXECING and skipping onPhaseFinish.
     */
    class SequentialRunnable implements Runnable {
        private final String phaseName;
        private final List<Node> nodes;
        private final StateLock stateLock;
        private final PhaseDebugInfo debugInfo;

        /**
         * Field initializers run before the constructor body, so this is already set when
         * startEngineCost reads it.
         */
        private final long phaseStartTime = SystemClock.uptimeMillis();

        SequentialRunnable(String phaseName, StateLock lock, List<Node> nodes) {
            this.debugInfo = new PhaseDebugInfo();
            debugInfo.startEngineCost = phaseStartTime - engineStartTime;
            this.phaseName = phaseName;
            this.nodes = nodes;
            this.stateLock = lock;
            BlinkEngine.this.phaseDebugInfos.put(phaseName, debugInfo);
        }

        @Override
        public void run() {
            log("SequentialRunnable start, phase=" + phaseName + " process=" + mProcess);
            callback.onPhaseStart(mProcess, BlinkEngine.this, phaseName);
            TaoBaoApplication.bootMark("Blink_" + phaseName + "-START");
            for (Node n : nodes) {
                if (n.type == 1) {
                    storeNodeResult(n.name, null);
                } else if (n.type == 2) {
                    storeNodeResult(n.name, null);
                } else {
                    runNode(n, n.name, debugInfo);
                }
            }
            TaoBaoApplication.bootMark("Blink_" + phaseName + "-END");
            // The phase is marked COMPLETED before the callback, so isPhaseCompleted is already
            // true inside onPhaseFinish.
            stateLock.tryCompleted();
            callback.onPhaseFinish(mProcess, BlinkEngine.this, phaseName);
            debugInfo.runCost = SystemClock.uptimeMillis() - phaseStartTime;
            debugInfo.endEngineCost = SystemClock.uptimeMillis() - engineStartTime;
            log("SequentialRunnable finish, phase=" + phaseName + " process=" + mProcess + " cost=" + debugInfo.runCost);
        }
    }

    /**
     * One instance is shared by all threads of a phase; each thread runs run() as a loop that
     * takes a ready node, executes it and signals the others until nothing is pending.
     */
    class ParallelRun implements Runnable {
        private final String phaseName;
        private final List<Node> pendingNodes;
        /**
         * Guards pendingNodes and pairs with condition, which threads wait on when no pending node
         * is ready.
         */
        private final ReentrantLock mutex = new ReentrantLock();
        private final Condition condition = mutex.newCondition();
        /**
         * Node count at the start, kept for averaging wastage because pendingNodes shrinks as
         * nodes are taken.
         */
        private final int mSize;

        private final PhaseDebugInfo debugInfo;

        private final long phaseStartTime = SystemClock.uptimeMillis();
        private final StateLock stateLock;

        ParallelRun(String phaseName, StateLock lock, List<Node> nodes) {
            debugInfo = new PhaseDebugInfo();
            debugInfo.startEngineCost = phaseStartTime - engineStartTime;
            this.phaseName = phaseName;
            this.pendingNodes = nodes;
            this.stateLock = lock;
            callback.onPhaseStart(mProcess, BlinkEngine.this, this.phaseName);
            TaoBaoApplication.bootMark("Blink_" + phaseName + "-START");
            log("start phase=" + this.phaseName + " process=" + mProcess);
            phaseDebugInfos.put(phaseName, debugInfo);
            mSize = nodes.size();
        }

        /**
         * Returns null only when nothing is pending, though nodes taken by other threads may still
         * be running. Example: with pending A and B, where B needs A, the first thread takes A;
         * the second finds B not ready and waits until the signalAll after A, then takes B.
         */
        private Node nextNode() {
            Node node = null;
            try {
                mutex.lock();
                while (true) {
                    if (pendingNodes.isEmpty()) {
                        return null;
                    }
                    for (Node n : pendingNodes) {
                        if (n.befores.isEmpty() || hasNodeResults(n.befores)) {
                            node = n;
                            break;
                        }
                    }
                    if (node != null) {
                        pendingNodes.remove(node);
                        return node;
                    } else {
                        log("ParallelRunnable waiting, phase=" + phaseName + " process=" + mProcess);
                        long cost = SystemClock.uptimeMillis();
                        try {
                            // await releases the mutex while waiting, so other threads can take
                            // nodes and signal meanwhile.
                            condition.await(WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                        } catch (Throwable e) {
                            log("await exception:"+e.getMessage());
                        }
                        // A wait that lasts the full timeout is only logged; either way the loop
                        // rescans.
                        if (SystemClock.uptimeMillis() - cost >= WAIT_TIMEOUT_MS) {
                            logWaitTimeout();
                        }
                    }
                }
            } finally {
                mutex.unlock();
            }
        }

        /**
         * A MAIN-affinity node reached from a worker is posted to the main looper and the worker
         * blocks until it finishes; every other node runs on the current thread. Blocking keeps
         * signalAll and the wastage figure after the node has really finished.
         */
        private void execNode(final Node node) {
            if (ExecThread.MAIN.name.equals(node.thread)
                    && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                final AtomicBoolean done = new AtomicBoolean(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runNode(node, node.name, debugInfo);
                        // The flag is set before notifyAll and the waiter rechecks it in a loop,
                        // so a notify sent before the worker starts waiting is not lost.
                        done.set(true);
                        synchronized (done) {
                            done.notifyAll();
                        }
                    }
                });

                synchronized (done) {
                    // A same-value compare-and-set is just an atomic read of done.
                    while (!done.compareAndSet(true, true)) {
                        try {
                            done.wait();
                        } catch (Throwable e) {
                            //ignore
                        }
                    }
                }

            } else {
                runNode(node, node.name, debugInfo);
            }
        }

        /**
         * Condition.signalAll needs its lock held; waking all waiters lets each rescan for nodes
         * whose befores are now satisfied.
         */
        private void signalAll() {
            try {
                mutex.lock();
                condition.signalAll();
            } finally {
                mutex.unlock();
            }
        }

        private void logWaitTimeout() {
            log("onWaitTimeout");
        }

        @Override
        public void run() {
            while (true) {
                long cost = SystemClock.uptimeMillis();
                Node node = nextNode();
                if (node == null) {
                    log("all node execed, phase=" + phaseName + " process=" + mProcess);
                    // Several threads can get here; BlinkThread.isCallerIdle and the
                    // compare-and-set in tryCompleted together let at most one thread run the
                    // finish callback and fill the phase totals.
                    if (BlinkThread.isCallerIdle() && stateLock.tryCompleted()) {
                        TaoBaoApplication.bootMark("Blink_" + phaseName + "-END");
                        callback.onPhaseFinish(mProcess, BlinkEngine.this, phaseName);
                        debugInfo.runCost = SystemClock.uptimeMillis() - phaseStartTime;
                        debugInfo.endEngineCost = SystemClock.uptimeMillis() - engineStartTime;
                        // Example: 60 ms of wastage over 4 nodes gives 15.0; a phase with no nodes
                        // divides 0 by 0f, which gives NaN.
                        debugInfo.averageWastage = debugInfo.wastage.get() / (float) mSize;
                        log("finish phase=" + phaseName + " process=" + mProcess + " cost=" + debugInfo.runCost);
                        log("finish phase=" + debugInfo.toString());
                    }
                    return;
                }

                // Type 1 and 2 nodes are recorded with a null result without being executed; only
                // type 2 also wakes the waiters.
                if (node.type == 1) {
                    storeNodeResult(node.name, null);
                } else if (node.type == 2) {
                    storeNodeResult(node.name, null);
                    signalAll();
                } else {
                    execNode(node);
                    signalAll();
                    // Time for this loop turn minus the node's run time, so waiting in nextNode
                    // and handing off counts as wastage; e.g. a 120 ms turn whose node ran 100 ms
                    // adds 20.
                    debugInfo.wastage.addAndGet(SystemClock.uptimeMillis() - cost - debugInfo.lastNodeCost);
                }
            }
        }
    }

    /**
     * Works like ParallelRun but applies thread affinity while picking, so the main thread and the
     * workers each take only the nodes allowed on their thread; the main thread runs this same
     * loop from execParallelSync.
     */
    class ParallelSyncRun implements Runnable {
        private final String phaseName;
        private final List<Node> pendingNodes;
        private final ReentrantLock mutex = new ReentrantLock();
        private final Condition condition = mutex.newCondition();
        private final int mSize;

        private final PhaseDebugInfo debugInfo;

        private final long phaseStartTime = SystemClock.uptimeMillis();
        private final StateLock stateLock;

        ParallelSyncRun(String phaseName, StateLock lock, List<Node> nodes) {
            debugInfo = new PhaseDebugInfo();
            debugInfo.startEngineCost = phaseStartTime - engineStartTime;
            this.phaseName = phaseName;
            this.pendingNodes = nodes;
            this.stateLock = lock;
            callback.onPhaseStart(mProcess, BlinkEngine.this, this.phaseName);
            TaoBaoApplication.bootMark("Blink_" + phaseName + "-START");
            log("start phase=" + this.phaseName + " process=" + mProcess);
            phaseDebugInfos.put(phaseName, debugInfo);
            mSize = nodes.size();
        }

        private Node nextNode() {
            Node node = null;
            // Checked once per call, since the calling thread does not change during the scan.
            boolean onMainThread = Tools.isMainThread();
            try {
                mutex.lock();
                while (true) {
                    // failures while picking a node are reported and answered with an empty node
                    try {
                        if (pendingNodes.isEmpty()) {
                            return null;
                        }
                        for (Node n : pendingNodes) {
                            // A node is passed over while any of its befores lacks a stored
                            // result.
                            if (!(n.befores.isEmpty() || hasNodeResults(n.befores))) {
                                continue;
                            }
                            // MAIN nodes are left to the main thread and BG nodes to the workers;
                            // nodes with any other thread value can be taken by either.
                            if (ExecThread.MAIN.name.equals(n.thread) && !onMainThread) {
                                continue;
                            }
                            if (ExecThread.BG.name.equals(n.thread) && onMainThread) {
                                continue;
                            }
                            node = n;
                            break;
                        }
                        if (node != null) {
                            pendingNodes.remove(node);
                            return node;
                        } else {
                            log("ParallelRunnable waiting, phase=" + phaseName + " process=" + mProcess);
                            long cost = SystemClock.uptimeMillis();
                            try {
                                condition.await(WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                            } catch (Throwable e) {
                                log("await exception:"+e.getMessage());
                            }
                            if (SystemClock.uptimeMillis() - cost >= WAIT_TIMEOUT_MS) {
                                logWaitTimeout();
                            }
                        }
                    } catch (Throwable e) {
                        Tools.handleException(mApp, e);
                        return Node.emptyNode();
                    }
                }
            } finally {
                mutex.unlock();
            }
        }

        private void signalAll() {
            try {
                mutex.lock();
                condition.signalAll();
            } finally {
                mutex.unlock();
            }
        }

        private void logWaitTimeout() {
            log("onWaitTimeout");
        }

        /**
         * waitSelf is true only for the main thread's call from execParallelSync; workers pass
         * false through run.
         */
        private void runLoop(boolean waitSelf) {
            while (true) {
                long cost = SystemClock.uptimeMillis();
                Node node = nextNode();
                if (node == null) {
                    log("all node execed, phase=" + phaseName + " process=" + mProcess);
                    if (waitSelf) {
                        // Only the main thread blocks here on BlinkThread.waitUntilIdle before the
                        // idle check; workers go straight to the check.
                        BlinkThread.waitUntilIdle();
                    }
                    // BlinkThread.isIdle plus a successful tryCompleted let at most one caller run
                    // the finish steps.
                    if (BlinkThread.isIdle() && stateLock.tryCompleted()) {
                        TaoBaoApplication.bootMark("Blink_" + phaseName + "-END");
                        callback.onPhaseFinish(mProcess, BlinkEngine.this, phaseName);
                        debugInfo.runCost = SystemClock.uptimeMillis() - phaseStartTime;
                        debugInfo.endEngineCost = SystemClock.uptimeMillis() - engineStartTime;
                        debugInfo.averageWastage = debugInfo.wastage.get() / (float) mSize;
                        log("finish phase=" + phaseName + " process=" + mProcess + " cost=" + debugInfo.runCost);
                        log("finish phase=" + debugInfo.toString());
                    }
                    return;
                }

                // A type 3 node is neither run nor stored; the loop just asks for another node.
                if (node.type == 3) {
                    log("exec got a empty node");
                    continue;
                }

                if (node.type == 1) {
                    storeNodeResult(node.name, null);
                } else if (node.type == 2) {
                    storeNodeResult(node.name, null);
                    signalAll();
                } else {
                    // runNode is called directly, unlike execNode in ParallelRun, because nextNode
                    // already kept MAIN nodes on the main thread and BG nodes off it.
                    runNode(node, node.name, debugInfo);
                    signalAll();
                    debugInfo.wastage.addAndGet(SystemClock.uptimeMillis() - cost - debugInfo.lastNodeCost);
                }
            }
        }

        @Override
        public void run() {
            runLoop(false);
        }
    }

    /**
     * Reruns each node that is not type 1 or 2 under process name "main", with XModuleCenter reset
     * and then given only the stored results of that node's full dependency set. The first failing
     * node logs its trace, and the rethrown exception ends the check.
     */
    private class CheckRun implements Runnable {

        private final List<Node> nodes;

        CheckRun(List<Node> nodes) {
            this.nodes = nodes;
        }

        @Override
        public void run() {
            log("CheckRun start!");
            Set<String> depends = new HashSet<>();
            for(Node n : nodes){
                if(n.type == 1 || n.type == 2){
                    continue;
                }
                // The set is reused across nodes, so it is emptied before getAllDepends fills it
                // for this node.
                depends.clear();
                mNodeMap.getAllDepends(depends, n);
                StringBuilder trace = new StringBuilder("check node:"+n.name+" depends:\n");
                for(String s : depends){
                    trace.append(s).append("\n");
                }
                // The reset before each node keeps modules added for the previous node out of this
                // node's run.
                XModuleCenter.reset();
                trace.append("\nadd check run modules:\n");
                if(!depends.isEmpty()){
                    for(String s : depends){
                        Object module = getNodeResult(s);
                        // Dependencies with no stored result, or a null one, are left out of both
                        // XModuleCenter and this part of the trace.
                        if(module != null){
                            trace.append(s).append("\n");
                            XModuleCenter.addModule(s, module);
                        }
                    }
                }
                try {
                    Object result = NodeExecutor.execNodeByName(mApp, "main", n.name);
                    // A successful check overwrites the node's stored result with the new one.
                    storeNodeResult(n.name, result);
                }catch (Throwable e){
                    trace.append("\ncheck Exception:\n").append(Log.getStackTraceString(e));
                    Log.e("BlinkCheck", trace.toString());
                    if (e instanceof FishRuntimeExeption) {
                        throw (FishRuntimeExeption) e;
                    }
                    throw new FishRuntimeExeption(e);
                }
                try {
                    // Pauses 66 ms after each node before logging its success.
                    Thread.sleep(66);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                trace.append("\ncheck Success!\n");
                Log.e("BlinkCheck", trace.toString());

            }
            Log.e("BlinkCheck", "check finish!");

        }
    }

    /**
     * Copies every node of the map into a list and runs the check on a new thread, returning at
     * once.
     */
    public void startCheck(){
        List<Node> nodes = new LinkedList<>();
        for(Node n : mNodeMap.mNodes.values()){
            nodes.add(n);
        }
        new Thread(new CheckRun(nodes)).start();
    }
}
