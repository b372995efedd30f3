package com.taobao.taopai.business.ut;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

/**
 * UT events of the media module that belong to no page; its error reports go to UT as well.
 */
public class ModuleTracker extends Tracker {

    private static final String MODULE_PAGE = "Module_Taopai";

    protected UTHitBuilders.UTHitBuilder createHit(String function) {
        return new UTHitBuilders.UTCustomHitBuilder(function).setEventPage(MODULE_PAGE);
    }

    protected void setUriProperty(UTHitBuilders.UTHitBuilder builder, @Nullable String uri) {
        if (uri != null) {
            builder.setProperty("uri", uri);
        }
    }

    protected void send(UTHitBuilders.UTHitBuilder builder) {
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    protected void commitEvent(String function) {
        send(createHit(function));
    }

    @Override
    protected void sendErrorDetail(@NonNull String type, String errorCode, @Nullable Throwable throwable, @Nullable String detail) {
        UTHitBuilders.UTHitBuilder builder = createHit(type);
        builder.setProperty("errorCode", errorCode);
        builder.setProperty("errorMessage", throwable != null ? throwable.toString() : null);
        builder.setProperty("detail", detail);
        send(builder);
    }
}
