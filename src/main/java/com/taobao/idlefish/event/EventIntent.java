package com.taobao.idlefish.event;

/**
 * Intent represent a UI event state, all EventIntent will map to a EventAction. Similar to the concept in Android system.
 */
public class EventIntent {
    private final EventSender sender;
    private final EventAction action;
    /**
     * The bundle holds both the positional values and the keyed extras.
     */
    private EventBundle bundle;

    private boolean sticky;
    private boolean done;

    /**
     * Every intent starts neither done nor sticky.
     */
    public EventIntent(EventSender sender, EventAction action) {
        bundle = new EventBundle();

        this.sender = sender;
        this.action = action;
        done = false;
        sticky = false;
    }

    public EventAction getAction() {
        return action;
    }

    public EventSender getSender() {
        return sender;
    }

    public EventBundle getBundle() {
        return bundle;
    }

    /**
     * Add a event data value expressed as an object type and object list.
     */
    public void addValue(Object value) {
        bundle.addValue(value);
    }

    /**
     * Add several event data expressed as an list of object.
     */
    public void addValues(Object... values) {
        bundle.addValues(values);
    }

    /**
     * Merge the given {@link EventBundle} into this intent's bundle.
     */
    public void merge(EventBundle bundle) {
        // Values are appended and extras with equal keys overwritten.
        this.bundle.merge(bundle);
    }

    /**
     * Get event data value expressed as an object type and list.
     *
     * @param index  expressed as the value index in the event data object list
     * @param target expressed as the value class type
     */
    public <T> T getValue(int index, Class<T> target) {
        return bundle.getValue(index, target);
    }

    /**
     * Returns null when fewer values were added than the index asks for.
     */
    public <T> T getFirst(Class<T> target) {
        return getValue(0, target);
    }

    public <T> T getSecond(Class<T> target) {
        return getValue(1, target);
    }

    public <T> T getThird(Class<T> target) {
        return getValue(2, target);
    }

    /**
     * Check object list with a certain key is exist or not.
     */
    public boolean hasExtra(String key) {
        return bundle.hasExtra(key);
    }

    /**
     * Get extra data in the object list with a certain key.
     */
    public <T> T getExtra(String key, Class<T> target) {
        return bundle.getExtra(key, target);
    }

    public Object getExtraValue(String key) {
        return bundle.getExtraValue(key);
    }

    /**
     * Set extra data in the object list with a certain key.
     * <p>
     * Note 1. When the key had no value before, the extra is also added to the event's object data list.
     * <p>
     * Note 2. The extra value can be class object or basic data value.
     */
    public void putExtra(String key, Object value) {
        bundle.putExtra(key, value);
    }

    // Mark a intent is sticky, it will save in the dispatcher's map
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Once set, EventReceiverList.dispatch stops handing this intent to the remaining receivers in
     * the list.
     */
    public void done() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * True on the copies the dispatcher saves and replays to late receivers; false on a live
     * intent unless set.
     */
    public boolean isSticky() {
        return sticky;
    }
}
