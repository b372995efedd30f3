/*
 * Tracker whose overridden hooks all do nothing, so every report and event is dropped.
 * TrackerFactory uses it when DefaultTracker cannot be built.
 */
package com.taobao.taopai.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final
public class NullTracker extends Tracker {
    @Override
    public void sendException(int viewerId, Throwable throwable, String errorCode, String message) {
    }

    @Override
    protected void sendErrorDetail(@NonNull String errorCode, String errorId, @Nullable Throwable throwable, @Nullable String detail) {

    }

    @Override
    protected void sendEvent(String page, String... property) {

    }

}
