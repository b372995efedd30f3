package com.taobao.idlefish.fishbus;

import java.io.Serializable;

/**
 * A payload on its way through the bus: its filter (the payload's class name when none is given),
 * whether it sticks, and the delivery way (1: broadcast, 2: ordered, 3: both).
 */
class FishDataPkg implements Serializable {
    final Object data;
    final String filter;
    final boolean stick;
    final int way;

    FishDataPkg(Object data, String filter, boolean stick, int way) {
        this.data = data;
        this.filter = filter;
        this.stick = stick;
        this.way = way;
    }

    String token() {
        return filter != null && !filter.isEmpty() ? filter : data.getClass().getName();
    }

    boolean isBroadcast() {
        return (way & 1) != 0;
    }

    boolean isOrdered() {
        return (way & 2) != 0;
    }

    /**
     * Only serializable payloads can cross to another process.
     */
    boolean isSendSerializable() {
        return data instanceof Serializable;
    }

    @Override
    public String toString() {
        return "FishDataPkg{" + token() + ", stick=" + stick + ", way=" + way + "}";
    }
}
