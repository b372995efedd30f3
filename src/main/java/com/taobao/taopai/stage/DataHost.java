/*
 * Holds the latest resource view with its sequence number; it counts as ready only while a
 * resource is set, and clear drops the resource but keeps the sequence.
 */
package com.taobao.taopai.stage;

import com.taobao.taopai.stage.content.ResourceView;

public class DataHost {
    private ResourceView resource;

    private long sequence;


    public void clear() {
        this.resource = null;
    }

    public ResourceView getResource() {
        return resource;
    }

    public void set(ResourceView resource, long sequence) {
        this.resource = resource;
        this.sequence = sequence;
    }

    public long getSequence() {
        return sequence;
    }

    public boolean isReady() {
        return resource != null;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
