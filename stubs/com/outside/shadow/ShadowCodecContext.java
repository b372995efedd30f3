package com.outside.shadow;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Stands in for ffmpeg's AVCodecContext behind com.taobao.taopai.media.ff.CodecContext. Opening
 * takes the size, pixel format and GOP from the options; there is no x264 here, so an encoded
 * packet carries the image's plane bytes as they are, with a key frame every GOP.
 */
@Implements(className = "com.taobao.taopai.media.ff.CodecContext", isInAndroidSdk = false)
public class ShadowCodecContext {
    private static final int EINVAL = -22;
    private static final int CODEC_ID_H264 = 28;

    static final class Codec {
        int mediaType;
        int codecId;
        boolean opened;
        int width;
        int height;
        int pixelFormat = -1;
        int gop = 12;
        int frameCount;
        ByteBuffer extradata;
    }

    @Implementation
    protected static long nCreateEncoder(int id, int code, String name) {
        // called as (media type, codec id, name); a name picks the codec when the id is -1
        int codecId = code;
        if (codecId < 0) {
            if (!"libx264".equals(name)) {
                return 0L;
            }
            codecId = CODEC_ID_H264;
        }
        Codec codec = new Codec();
        codec.mediaType = id;
        codec.codecId = codecId;
        return MediaHandles.put(codec);
    }

    @Implementation
    protected static void nDispose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    @Implementation
    protected static int nOpen(long nPtr, long options) {
        Codec codec = MediaHandles.get(nPtr);
        Map<String, String> entries = ShadowDictionary.getEntries(options);
        try {
            String size = entries.get("video_size");
            if (null == size) {
                return EINVAL;
            }
            String[] wh = size.split("x");
            codec.width = Integer.parseInt(wh[0]);
            codec.height = Integer.parseInt(wh[1]);
            if (entries.containsKey("pixel_format")) {
                codec.pixelFormat = Integer.parseInt(entries.get("pixel_format"));
            }
            if (entries.containsKey("g")) {
                codec.gop = Math.max(1, Integer.parseInt(entries.get("g")));
            }
        } catch (RuntimeException e) {
            return EINVAL;
        }
        if (codec.width <= 0 || codec.height <= 0) {
            return EINVAL;
        }
        String flags = entries.get("flags");
        if (null != flags && flags.contains("global_header")) {
            // the stream header goes to extradata: an Annex B start code, no real parameter sets
            codec.extradata = ByteBuffer.wrap(new byte[] { 0, 0, 0, 1 });
        }
        codec.opened = true;
        return 0;
    }

    @Implementation
    protected static void nSetTimeBase(long nPtr, int num, int den) {
    }

    @Implementation
    protected static int nGetI(long nPtr, int field) {
        Codec codec = MediaHandles.get(nPtr);
        switch (field) {
            case 0:
                return codec.codecId;
            case 1:
                return codec.pixelFormat;
            case 2:
                return null == codec.extradata ? 0 : codec.extradata.remaining();
            case 3:
                return codec.width;
            case 4:
                return codec.height;
            default:
                return EINVAL;
        }
    }

    @Implementation
    protected static int nGetBuffer(long nPtr, int field, ByteBuffer buffer) {
        Codec codec = MediaHandles.get(nPtr);
        if (0 != field || null == codec.extradata) {
            return EINVAL;
        }
        buffer.put(codec.extradata.duplicate());
        buffer.flip();
        return 0;
    }

    @Implementation
    protected static int nEncodeImage(long nPtr, Image image, long packetPtr) {
        Codec codec = MediaHandles.get(nPtr);
        ShadowPacket.State packet = ShadowPacket.get(packetPtr);
        if (!codec.opened || null == packet.data) {
            return EINVAL;
        }
        ByteBuffer out = packet.data.duplicate();
        out.clear();
        for (Image.Plane plane : image.getPlanes()) {
            ByteBuffer in = plane.getBuffer().duplicate();
            if (in.remaining() > out.remaining()) {
                in.limit(in.position() + out.remaining());
            }
            out.put(in);
        }
        packet.size = out.position();
        packet.pts = image.getTimestamp() / 1000;
        packet.dts = packet.pts;
        packet.flags = (0 == codec.frameCount++ % codec.gop) ? 1 : 0;
        // the encoder is done with the picture: its reader may hand out the next one
        image.close();
        return packet.size;
    }

    @Implementation
    protected static int nEncodeVideo(long nPtr, long packetPtr) {
        // every frame leaves the encoder at once, so nothing is delayed
        return 0;
    }
}
