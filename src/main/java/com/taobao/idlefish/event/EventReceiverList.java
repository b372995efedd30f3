/*
 * Keeps event receivers in a list sorted by EventReceiver.COMPARATOR, and every add, remove and
 * size call locks on the list itself. Dispatch walks a snapshot of the receivers in that order and
 * stops once an intent is marked done. Any receiver whose receive call returns false is dropped
 * from the live list.
 */
package com.taobao.idlefish.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list of {@link EventIntent} receivers.
 */
public class EventReceiverList {
    public static final int DEFAULT_RECEIVER_COUNT_THRESHOLD = 15;

    private List<EventReceiver> receivers;

    public EventReceiverList() {
        receivers = new ArrayList<>();
    }

    /**
     * Copies the receivers of another list.
     */
    public EventReceiverList(EventReceiverList receivers) {
        this.receivers = new ArrayList<>(receivers.receivers);
    }

    /**
     * Dispatch EventIntent to all receiver in the list.
     */
    public void dispatch(EventIntent intent) {
        // Iterating over a copy lets dispatchTo remove receivers from the live list during the
        // loop without breaking the iteration.
        EventReceiverList fake = new EventReceiverList(this);
        for (EventReceiver messenger : fake.receivers) {
            dispatchTo(intent, messenger);

            // intent is done
            if (intent.isDone()) {
                break;
            }
        }
    }

    /**
     * Dispatch EventIntent to a specific receiver
     */
    public void dispatchTo(EventIntent intent, EventReceiver messenger) {
        // A false result from receive is taken to mean the receiver is finished, so it is unbound
        // here.
        if (!messenger.receive(intent)) {
            removeReceiver(messenger);
        }
    }

    public void addReceiver(EventReceiver receiver) {
        synchronized (this) {
            // binarySearch depends on the list staying sorted by COMPARATOR, which the insertion
            // below preserves. A receiver that compares equal is treated as already present.
            int index = Collections.binarySearch(receivers, receiver, EventReceiver.COMPARATOR);

            if (index >= 0) {
                receivers.set(index, receiver); // replace it
                Log.e("FWEvent", "add event destination warning, destination already exist : " + receiver.toString());
            } else {
                // binarySearch returns minus the insertion point minus one for a missing element.
                // For example, -3 gives index 2.
                receivers.add(-index - 1, receiver);
            }
        }
    }

    public EventReceiver removeReceiver(EventReceiver receiver) {
        synchronized (this) {
            int index = Collections.binarySearch(receivers, receiver, EventReceiver.COMPARATOR);
            if (index >= 0) {
                return receivers.remove(index);
            } else {
                return null;
            }
        }
    }

    public void removeInvalid() {
        synchronized (this) {
            int size = size();
            // Pruning only runs once the list holds more than 15 entries. Below that, null or
            // invalid receivers remain until receive rejects them.
            if (size > DEFAULT_RECEIVER_COUNT_THRESHOLD) {
                Iterator<EventReceiver> iterator = receivers.iterator();
                EventReceiver receiver;

                while (iterator.hasNext()) {
                    receiver = iterator.next();
                    if (receiver == null || !receiver.isValid()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public int size() {
        synchronized (this) {
            return receivers.size();
        }
    }
}
