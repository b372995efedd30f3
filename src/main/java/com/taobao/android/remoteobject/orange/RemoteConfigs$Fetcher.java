package com.taobao.android.remoteobject.orange;

import android.os.Handler;
import android.os.Looper;

import com.taobao.idlefish.protocol.remoteconfig.ConfigFetchListener;
import com.taobao.idlefish.protocol.remoteconfig.OnValueFetched;

/**
 * Delivers one value to a fetchValue listener: at once when Orange has it, else retried every
 * MIN_FETCH_GAP ms, at most MAX_FETCH_TRY_COUNT times, before onFetchFailed gets the default.
 */
class RemoteConfigs$Fetcher {
    final RemoteConfigs owner;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    RemoteConfigs$Fetcher(RemoteConfigs owner) {
        this.owner = owner;
    }

    void addFetchOnce(final String groupName, final String valueName, final Object defaultValue, final OnValueFetched listener) {
        final RemoteConfigs.FetchRecord record = new RemoteConfigs.FetchRecord(owner, groupName, valueName, null);
        new Runnable() {
            int tries = 0;

            @Override
            public void run() {
                tries++;
                String value = record.fetchRaw();
                if (value != null) {
                    RemoteConfigs.log("fetchValue " + record.uniq + "=" + value);
                    if (listener instanceof ConfigFetchListener) {
                        ((ConfigFetchListener) listener).onConfigFetched(groupName, valueName, ConfigFetchListener.isJson(value), value);
                    } else {
                        listener.onFetched(value);
                    }
                } else if (tries < RemoteConfigs.MAX_FETCH_TRY_COUNT) {
                    mHandler.postDelayed(this, RemoteConfigs.MIN_FETCH_GAP);
                } else {
                    RemoteConfigs.log("fetchValue failed " + record.uniq);
                    listener.onFetchFailed(defaultValue);
                }
            }
        }.run();
    }
}
