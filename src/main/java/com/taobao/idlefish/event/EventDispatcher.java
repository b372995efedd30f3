package com.taobao.idlefish.event;

import android.util.Log;

import java.util.HashMap;

/**
 * Dispatcher is used to hold connection between action and event receiver list
 */
public class EventDispatcher {

    /**
     * Container that hold the connection between event action and a list of receiver
     */
    private HashMap<EventAction, EventReceiverList> mConnections = new HashMap<>();
    // sync lock for connection
    private final Object mConnectionsLock = new byte[0];

    private HashMap<EventAction, EventIntent> mStickyEvents = new HashMap<>();
    // sync lock for new sticky event
    private final Object mStickyEventsLock = new byte[0];

    /**
     * Replays the last saved sticky intent only to the receiver just bound, not to the whole list.
     */
    private void notifyStickyToReceiver(EventAction action, EventReceiver receiver, EventReceiverList receivers) {
        EventIntent intent;
        synchronized (mStickyEventsLock) {
            intent = mStickyEvents.get(action);
        }
        if (intent != null) {
            receivers.dispatchTo(intent, receiver);
        }
    }

    /**
     * Common method to add connections
     */
    public void addBinding(EventAction action, EventReceiver receiver) {
        EventReceiverList receivers;
        // Get-or-create under the lock so concurrent binders for one action share a single list.
        synchronized (mConnectionsLock) {
            receivers = mConnections.get(action);
            if (receivers == null) {
                receivers = new EventReceiverList();
                mConnections.put(action, receivers);
            }
            // Done inside the connections lock, so an emptied list cannot be dropped from the map in between.
            receivers.addReceiver(receiver);
        }


        onAddBinding(action, receiver, receivers);
    }

    /**
     * Receivers get the intent first; the sticky copy is saved afterwards, so it serves only
     * receivers bound later.
     */
    public void notifyEvent(EventIntent intent) {
        EventReceiverList receivers;
        synchronized (mConnectionsLock) {
            receivers = mConnections.get(intent.getAction());
        }
        if (receivers != null && receivers.size() > 0) {
            receivers.dispatch(intent);
        }

        // If this event action has sticky feature, save this intent in the map
        EventAction action = intent.getAction();
        if (action.isSticky()) {
            synchronized (mStickyEventsLock) {
                // A fresh copy starts not done and is marked sticky; each new sticky intent
                // replaces the previous one for the same action.
                EventIntent newIntent = new EventIntent(intent.getSender(), action);
                newIntent.setSticky(true);
                newIntent.merge(intent.getBundle());
                mStickyEvents.put(action, newIntent);
            }
        }
    }

    /**
     * Callback after adding a receiver, the analyser can do some calculation on the connections.
     */
    protected void onAddBinding(EventAction action, EventReceiver receiver, EventReceiverList receivers) {
        // Only prunes when the list holds more than 15 receivers.
        receivers.removeInvalid();

        int count = receivers.size();
        if (count > (EventReceiverList.DEFAULT_RECEIVER_COUNT_THRESHOLD)) {
            Log.w("FWEvent", "too many connections: " + count + " add to: " + action);
        }

        if (action.isSticky()) {
            notifyStickyToReceiver(action, receiver, receivers);
        }
    }

    /**
     * Common method to remove connections
     */
    public void removeBinding(EventAction action, EventReceiver receiver) {
        EventReceiverList receivers;

        synchronized (mConnectionsLock) {
            receivers = mConnections.get(action);
        }
        if (receivers != null) {
            receivers.removeReceiver(receiver);

            // Drop empty lists so the map keeps no entries for actions nobody listens to.
            synchronized (mConnectionsLock) {
                if (receivers.size() == 0 && mConnections.get(action) == receivers) {
                    mConnections.remove(action);
                }
            }

            // Called even when the receiver was not in the list.
            onRemoveBinding(action, receiver, receivers);
        }
    }

    /**
     * Callback after removing a receiver.
     */
    protected void onRemoveBinding(EventAction action, EventReceiver receiver, EventReceiverList receivers) {

    }
}
