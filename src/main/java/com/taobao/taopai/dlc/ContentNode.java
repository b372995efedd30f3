package com.taobao.taopai.dlc;

import android.databinding.BaseObservable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A node of the downloadable content catalog: a directory or an item, loaded on demand. Observers
 * hear every change of its state (loading, content, error).
 */
public abstract class ContentNode extends BaseObservable {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    protected final DownloadableContentCatalog catalog;

    private final long runtimeId = NEXT_ID.getAndIncrement();

    private boolean loading;

    private Throwable error;

    protected ContentNode(DownloadableContentCatalog catalog) {
        this.catalog = catalog;
    }

    /**
     * Unique among the nodes of this run; stable for the life of the node.
     */
    public long getRuntimeId() {
        return runtimeId;
    }

    public abstract String getName();

    public abstract boolean hasContent();

    public boolean isLoading() {
        return loading;
    }

    public boolean hasError() {
        return error != null;
    }

    /**
     * Starts loading the content unless it is there or on its way; a failed load may be retried.
     */
    public void loadContent() {
        if (loading || hasContent()) {
            return;
        }
        loading = true;
        error = null;
        notifyChange();
        doLoadContent();
    }

    protected abstract void doLoadContent();

    /**
     * Ends the load started by doLoadContent: with an error, or (null) with the content in place.
     */
    protected final void onLoadFinished(Throwable error) {
        loading = false;
        this.error = error;
        notifyChange();
    }
}
