package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for ffmpeg's AVPacket behind com.taobao.taopai.media.ff.Packet.
 */
@Implements(className = "com.taobao.taopai.media.ff.Packet", isInAndroidSdk = false)
public class ShadowPacket {

    public static final class State {
        public ByteBuffer data;
        public int size;
        public int flags;
        public long pts;
        public long dts;
    }

    public static State get(long handle) {
        return MediaHandles.get(handle);
    }

    @Implementation
    protected static long nInitialize() {
        return MediaHandles.put(new State());
    }

    @Implementation
    protected static void nClose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    @Implementation
    protected static long nGetJ(long nPtr, int index) {
        State p = get(nPtr);
        // No index is rejected: any index other than 0 reads dts here, and flags in nGetI.
        return 0 == index ? p.pts : p.dts;
    }

    @Implementation
    protected static int nGetI(long nPtr, int index) {
        State p = get(nPtr);
        return 0 == index ? p.size : p.flags;
    }

    @Implementation
    protected static void nSetContent(long nPtr, ByteBuffer data) {
        State p = get(nPtr);
        p.data = data;
        p.size = 0;
    }
}
