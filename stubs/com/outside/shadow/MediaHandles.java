package com.outside.shadow;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native pointers of the media library (libtaopai-jni, tbffmpeg): each native
 * object of the shadows below is a Java object kept here under a non-zero handle.
 */
public final class MediaHandles {
    private static final AtomicLong NEXT = new AtomicLong(0x1000);
    private static final ConcurrentHashMap<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    private MediaHandles() {
    }

    public static long put(Object object) {
        final long handle = NEXT.incrementAndGet();
        OBJECTS.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        return (T) OBJECTS.get(handle);
    }

    @SuppressWarnings("unchecked")
    public static <T> T remove(long handle) {
        return (T) OBJECTS.remove(handle);
    }
}
