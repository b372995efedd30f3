/*
 * Stand-in for the PopLayer SDK (com.alibaba.poplayer): the annotation that lets pop layers be
 * triggered from an Activity's fragments. No pop layer
 * engine runs here: setup makes the one PopLayer (a() / getReference()), startTask keeps the
 * requests it is given.
 */
package com.alibaba.poplayer;

import android.app.Application;

import com.alibaba.poplayer.trigger.PopRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public class PopLayer {

    private static volatile PopLayer sReference;

    private Application mApplication;
    private final List<PopRequest> mRequests = new ArrayList<>();

    public static PopLayer a() {
        return sReference;
    }

    public static PopLayer getReference() {
        return sReference;
    }

    public void setup(Application application) {
        mApplication = application;
        sReference = this;
    }

    public synchronized void startTask(int triggerType, PopRequest request) {
        if (request != null) {
            mRequests.add(request);
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface PopupAllowedFromFragment {
    }
}
