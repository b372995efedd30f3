package com.taobao.idlefish.webview.poplayer;

/**
 * Keeps which pop layer checks are pending; checkDone marks the last request's check as done.
 */
public class PopDisplayerStoreFactory {

    private static final PopDisplayerNStore STORE = new PopDisplayerNStore();

    public static PopDisplayerNStore getPopDisplayerNStore() {
        return STORE;
    }

    public static class PopDisplayerNStore {
        private volatile long mLastCheckDone;

        public void checkDone() {
            mLastCheckDone = System.currentTimeMillis();
        }
    }
}
