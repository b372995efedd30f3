/*
 * Stand-in for the Phenix image library's request builder (com.taobao.phenix.intf): one load of a
 * URL, its listeners, and its start.
 */
package com.taobao.phenix.intf;

import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

public class PhenixCreator {
    final Phenix phenix;
    final String url;
    boolean memoryCache;
    IPhenixListener<SuccPhenixEvent> successListener;
    IPhenixListener<FailPhenixEvent> failListener;

    PhenixCreator(Phenix phenix, String url) {
        this.phenix = phenix;
        this.url = url;
    }

    /**
     * Whether the decoded image is kept in the memory cache, as a releasable drawable.
     */
    public PhenixCreator e(boolean memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public PhenixCreator b(IPhenixListener<SuccPhenixEvent> listener) {
        this.successListener = listener;
        return this;
    }

    public PhenixCreator a(IPhenixListener<FailPhenixEvent> listener) {
        this.failListener = listener;
        return this;
    }

    /**
     * Starts the load; the listeners are told on the calling thread.
     */
    public void a() {
        phenix.fetch(this);
    }
}
