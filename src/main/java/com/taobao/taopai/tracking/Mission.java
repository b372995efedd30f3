/*
 * Pairs a fixed mission id with a counter that starts at the given value and grows by one on each
 * advance() call.
 */
package com.taobao.taopai.tracking;

public class Mission {

    public final String id;

    private int sequence;

    public Mission(String id, int sequence) {
        this.id = id;
        this.sequence = sequence;
    }

    public void advance() {
        ++sequence;
    }

    public int getSequence() {
        return sequence;
    }

}
