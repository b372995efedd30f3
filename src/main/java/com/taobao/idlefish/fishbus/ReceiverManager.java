/*
 * Keeps every bus receiver in one insertion-ordered map by id: local ones under a random UUID,
 * ones of other processes under the client id they announced. Receivers made with an Activity
 * context are also grouped per activity in a weak map, so findByActivity can hand them back when
 * that activity goes, and removeByRef takes them out of those groups as well. Every method locks
 * the manager, and each one that returns a collection builds a new one, so later changes to the
 * maps do not show through it.
 */
package com.taobao.idlefish.fishbus;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The bus's receivers by id, with the activities they are attached to.
 */
class ReceiverManager {
    /**
     * Sorts by descending priority: for priorities 1 and 5, compare(a=1, b=5) gives 5 - 1 = 4,
     * which is above zero, so the receiver with 5 comes first.
     */
    private static final Comparator<BusReceiver> BY_PRIORITY = new Comparator<BusReceiver>() {
        @Override
        public int compare(BusReceiver a, BusReceiver b) {
            return b.mPriority - a.mPriority;
        }
    };

    private final FishBus bus;
    private final Map<String, BusReceiver> receivers = new LinkedHashMap<>();
    /**
     * Weak keys let an activity be collected even if findByActivity is never called for it.
     */
    private final Map<Activity, Set<BusReceiver>> byActivity = new WeakHashMap<>();

    ReceiverManager(FishBus bus) {
        this.bus = bus;
    }

    synchronized BusReceiver addReceiver(Context context, Subscriber subscriber) {
        // Each local registration gets a fresh random id, so registering the same subscriber twice
        // adds a second receiver and never replaces the first.
        BusReceiver receiver = new BusReceiver(bus, UUID.randomUUID().toString(), subscriber);
        receivers.put(receiver.mId, receiver);
        // Only an Activity context is grouped; any other context, null included, leaves the
        // receiver in the id map alone.
        if (context instanceof Activity) {
            Set<BusReceiver> set = byActivity.get(context);
            if (set == null) {
                set = new HashSet<>();
                byActivity.put((Activity) context, set);
            }
            set.add(receiver);
        }
        return receiver;
    }

    synchronized void addIPCReceiver(String clientID, int pid, int priority, ArrayList<String> filters) {
        // A client id that registers again replaces the earlier receiver under that id.
        receivers.put(clientID, new BusReceiver(bus, clientID, pid, priority, filters));
    }

    synchronized void removeIPCReceiver(String clientID) {
        receivers.remove(clientID);
    }

    /**
     * Matches receivers by identity with this exact ObjectRef, drops them from the activity groups
     * too, and then destroys the ref, so ObjectRef.find stops returning it. A null ref removes
     * nothing and returns an empty set.
     */
    synchronized Set<BusReceiver> removeByRef(ObjectRef ref) {
        Set<BusReceiver> removed = new HashSet<>();
        if (ref == null) {
            return removed;
        }
        // Removing through the iterator is what lets entries go while the map is being walked.
        for (Iterator<BusReceiver> it = receivers.values().iterator(); it.hasNext(); ) {
            BusReceiver receiver = it.next();
            if (receiver.ref == ref) {
                it.remove();
                removed.add(receiver);
            }
        }
        for (Set<BusReceiver> set : byActivity.values()) {
            set.removeAll(removed);
        }
        ref.destory();
        return removed;
    }

    synchronized Set<BusReceiver> removeByFilter(String filter) {
        Set<BusReceiver> removed = new HashSet<>();
        for (Iterator<BusReceiver> it = receivers.values().iterator(); it.hasNext(); ) {
            BusReceiver receiver = it.next();
            // Receivers of other processes stay even when they listen on this filter; only
            // receivers of this process are removed.
            if (!receiver.isRemote() && receiver.filters.contains(filter)) {
                it.remove();
                removed.add(receiver);
            }
        }
        return removed;
    }

    /**
     * Highest priority first.
     */
    synchronized List<BusReceiver> findReceivers(String filter) {
        List<BusReceiver> found = new ArrayList<>();
        for (BusReceiver receiver : receivers.values()) {
            if (receiver.filters.contains(filter)) {
                found.add(receiver);
            }
        }
        // The sort is stable, so receivers with equal priority keep the map's registration order.
        Collections.sort(found, BY_PRIORITY);
        return found;
    }

    synchronized BusReceiver getReceiver(String clientId) {
        return receivers.get(clientId);
    }

    synchronized Set<BusReceiver> findByActivity(Activity activity) {
        // The group is taken out of the map, so a second call for the same activity returns null.
        Set<BusReceiver> set = byActivity.remove(activity);
        return set == null ? null : new HashSet<>(set);
    }

    /**
     * The receivers of this process.
     */
    synchronized Set<BusReceiver> getReceivers() {
        Set<BusReceiver> local = new HashSet<>();
        for (BusReceiver receiver : receivers.values()) {
            if (!receiver.isRemote()) {
                local.add(receiver);
            }
        }
        return local;
    }
}
