/*
 * Keeps a single shared set of interceptor lists keyed by the video, picture and close type
 * strings. addIntercepter files an interceptor under one type. The isVideoAllowed and isPicAllowed
 * checks run the matching list in insertion order and deny on the first interceptor whose result
 * sets intercept.
 */
package com.taobao.taopai.container.base.interceptor;

import java.util.ArrayList;
import java.util.List;

public class CIntercepterEngine {
    public static String VIDEO_TYPE = "intercepter_video";
    public static String PIC_TYPE = "intercepter_pic";
    public static String CLOSE_TYPE = "intercepter_close";
    public List<IContainerIntercepter> videoIntercepters = new ArrayList<>();
    public List<IContainerIntercepter> picIntercepters = new ArrayList<>();
    public List<IContainerIntercepter> closeIntercepters = new ArrayList<>();

    public static CIntercepterEngine getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the engine is built
     * lazily, exactly once, under the JVM's class-initialization lock.
     */
    private static class SingletonHolder {
        public static CIntercepterEngine instance = new CIntercepterEngine();
    }

    /**
     * Checks all three lists. Because List.remove drops only the first match, an interceptor added
     * twice to one list stays registered once.
     */
    public void removeIntercepter(IContainerIntercepter iContainerIntercepter) {
        if (iContainerIntercepter != null) {
            if (videoIntercepters.contains(iContainerIntercepter))
                videoIntercepters.remove(iContainerIntercepter);
            if (picIntercepters.contains(iContainerIntercepter))
                picIntercepters.remove(iContainerIntercepter);
            if (closeIntercepters.contains(iContainerIntercepter))
                closeIntercepters.remove(iContainerIntercepter);
        }
    }

    /**
     * Matches the type with equals, so a null type throws NullPointerException and an unknown type
     * is ignored. Adding the same interceptor again appends a duplicate.
     */
    public void addIntercepter(String type, IContainerIntercepter iContainerIntercepter) {
        if (iContainerIntercepter != null) {
            if (type.equals(VIDEO_TYPE))
                videoIntercepters.add(iContainerIntercepter);
            if (type.equals(PIC_TYPE))
                picIntercepters.add(iContainerIntercepter);
            if (type.equals(CLOSE_TYPE))
                closeIntercepters.add(iContainerIntercepter);
        }
    }

    /**
     * An empty list allows. The interceptors after the first denying one are never executed.
     */
    public boolean isVideoAllowed() {
        for (IContainerIntercepter i : videoIntercepters) {
            if (i.execute().intercept) return false;
        }
        return true;
    }

    public boolean isPicAllowed() {
        for (IContainerIntercepter i : picIntercepters) {
            if (i.execute().intercept) return false;
        }
        return true;
    }
}
