package com.taobao.idlefish.fishbus;

import com.taobao.idlefish.protocol.xexecutor.PExecutor;

import java.util.List;

/**
 * Hands a package to the receivers of its filter in the main process, highest priority first.
 * Receivers of other processes get only broadcast packages. Ordered packages are delivered one
 * receiver after another on the executor.
 */
class FishDispatcher {
    private final FishBus bus;
    private final PExecutor executor;

    FishDispatcher(FishBus bus, PExecutor executor) {
        this.bus = bus;
        this.executor = executor;
    }

    void dispatch(final FishDataPkg pkg) {
        final List<BusReceiver> receivers = bus.findReceivers(pkg.token());
        if (pkg.isOrdered() && executor != null) {
            executor.run(new Runnable() {
                @Override
                public void run() {
                    for (BusReceiver receiver : receivers) {
                        deliver(receiver, pkg);
                    }
                }
            });
            return;
        }
        for (BusReceiver receiver : receivers) {
            deliver(receiver, pkg);
        }
    }

    private void deliver(BusReceiver receiver, FishDataPkg pkg) {
        if (receiver.isRemote() && !pkg.isBroadcast()) {
            return;
        }
        receiver.deliver(pkg);
    }
}
