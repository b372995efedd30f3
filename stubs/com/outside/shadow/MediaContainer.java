package com.outside.shadow;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The file layout that the muxer stand-in (ShadowMediaMuxer) writes in place of ffmpeg's MP4, and
 * that the demuxer stand-in (ShadowMediaExtractorDevice) reads back: a header ("TPMX", the tracks
 * with their codec, size or rate, display orientation and codec data) and then each sample (track,
 * flags, presentation time, bytes) in the order written. The joiner stand-in puts files one after
 * another: each further header starts a segment whose times go on from the end of the one before.
 */
final class MediaContainer {
    static final int MAGIC = 0x54504d58;
    static final int VIDEO = 0;
    static final int AUDIO = 1;
    static final int UNCODED_AUDIO = 2;

    static final class Track {
        int kind;
        int codecId;
        /** width or sample rate */
        int a;
        /** height or channel count */
        int b;
        int orientation;
        byte[] csd0 = new byte[0];
        byte[] csd1 = new byte[0];
        long durationUs;
    }

    static final class Sample {
        int track;
        int flags;
        long timeUs;
        int offset;
        int size;
    }

    final List<Track> tracks = new ArrayList<>();
    final List<Sample> samples = new ArrayList<>();
    byte[] data;

    static void writeHeader(DataOutput out, List<Track> tracks) throws IOException {
        out.writeInt(MAGIC);
        out.writeInt(tracks.size());
        for (Track track : tracks) {
            out.writeInt(track.kind);
            out.writeInt(track.codecId);
            out.writeInt(track.a);
            out.writeInt(track.b);
            out.writeInt(track.orientation);
            out.writeInt(track.csd0.length);
            out.write(track.csd0);
            out.writeInt(track.csd1.length);
            out.write(track.csd1);
        }
    }

    static void writeSample(DataOutput out, int track, int flags, long timeUs, byte[] bytes) throws IOException {
        out.writeInt(track);
        out.writeInt(flags);
        out.writeLong(timeUs);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /** The file's tracks and samples, or IOException when it is not such a file. */
    static MediaContainer read(InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] chunk = new byte[64 * 1024];
        for (int n; (n = in.read(chunk)) > 0; ) {
            bytes.write(chunk, 0, n);
        }
        final MediaContainer container = new MediaContainer();
        container.data = bytes.toByteArray();
        final ByteBuffer buffer = ByteBuffer.wrap(container.data);
        if (buffer.remaining() < 8 || MAGIC != buffer.getInt(0)) {
            throw new IOException("not a media file");
        }
        long segmentStart = 0;
        long[] last = new long[0];
        while (buffer.remaining() >= 4) {
            if (MAGIC == buffer.getInt(buffer.position())) {
                buffer.getInt();
                final int count = buffer.getInt();
                // a further header: the joined segment goes on where the one before ended
                segmentStart = container.durationUs();
                for (int i = 0; i < count; i++) {
                    final Track track = new Track();
                    track.kind = buffer.getInt();
                    track.codecId = buffer.getInt();
                    track.a = buffer.getInt();
                    track.b = buffer.getInt();
                    track.orientation = buffer.getInt();
                    track.csd0 = new byte[buffer.getInt()];
                    buffer.get(track.csd0);
                    track.csd1 = new byte[buffer.getInt()];
                    buffer.get(track.csd1);
                    if (container.tracks.size() < count) {
                        container.tracks.add(track);
                    }
                }
                last = new long[count];
                continue;
            }
            final Sample sample = new Sample();
            sample.track = buffer.getInt();
            sample.flags = buffer.getInt();
            sample.timeUs = segmentStart + buffer.getLong();
            sample.size = buffer.getInt();
            sample.offset = buffer.position();
            buffer.position(sample.offset + sample.size);
            if (sample.track < 0 || sample.track >= container.tracks.size()) {
                throw new IOException("bad track " + sample.track);
            }
            // a sample lasts until the track's next one; the last as long as the one before it
            final long step = last[sample.track] > 0 ? sample.timeUs - last[sample.track] : 0;
            last[sample.track] = sample.timeUs;
            final Track track = container.tracks.get(sample.track);
            track.durationUs = sample.timeUs + Math.max(step, 0);
            container.samples.add(sample);
        }
        return container;
    }

    MediaFormat format(int index) {
        final Track track = tracks.get(index);
        final MediaFormat format;
        if (VIDEO == track.kind) {
            format = MediaFormat.createVideoFormat(174 == track.codecId ? MediaFormat.MIMETYPE_VIDEO_HEVC
                    : MediaFormat.MIMETYPE_VIDEO_AVC, track.a, track.b);
            format.setInteger(MediaFormat.KEY_ROTATION, track.orientation);
        } else {
            format = MediaFormat.createAudioFormat(UNCODED_AUDIO == track.kind ? MediaFormat.MIMETYPE_AUDIO_RAW
                    : MediaFormat.MIMETYPE_AUDIO_AAC, track.a, track.b);
        }
        if (track.csd0.length > 0) {
            format.setByteBuffer("csd-0", ByteBuffer.wrap(track.csd0));
        }
        if (track.csd1.length > 0) {
            format.setByteBuffer("csd-1", ByteBuffer.wrap(track.csd1));
        }
        format.setLong(MediaFormat.KEY_DURATION, track.durationUs);
        return format;
    }

    /** The longest track's length. */
    long durationUs() {
        long duration = 0;
        for (Track track : tracks) {
            duration = Math.max(duration, track.durationUs);
        }
        return duration;
    }

    /**
     * A video frame as the codec stand-in codes it: width and height, then the RGBA pixels as runs
     * of equal bytes (the byte, the run's length), each number a varint.
     */
    static byte[] encodeFrame(ByteBuffer rgba, int width, int height) {
        final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        writeVarint(frame, width);
        writeVarint(frame, height);
        final int size = width * height * 4;
        for (int i = 0; i < size; ) {
            final byte value = rgba.get(i);
            int run = 1;
            while (i + run < size && rgba.get(i + run) == value) {
                run++;
            }
            frame.write(value);
            writeVarint(frame, run);
            i += run;
        }
        return frame.toByteArray();
    }

    private static void writeVarint(ByteArrayOutputStream out, int value) {
        while ((value & ~0x7f) != 0) {
            out.write((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    private static int readVarint(ByteBuffer in) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            final int b = in.get() & 0xff;
            value |= (b & 0x7f) << shift;
            if (b < 0x80) {
                return value;
            }
        }
    }

    /** The coded frame's width, height and RGBA pixels, or null when the bytes are no coded frame. */
    static Object[] decodePixels(ByteBuffer in) {
        try {
            final int width = readVarint(in);
            final int height = readVarint(in);
            final ByteBuffer rgba = ByteBuffer.allocate(width * height * 4);
            while (in.hasRemaining()) {
                final byte value = in.get();
                for (int run = readVarint(in); run > 0; run--) {
                    rgba.put(value);
                }
            }
            rgba.rewind();
            return width > 0 && height > 0 ? new Object[]{width, height, rgba} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A coded frame decoded into planar YUV 4:2:0 (I420, BT.601), as a decoder puts out; bytes that
     * are no coded frame are passed on as they are.
     */
    static void decodeToI420(ByteBuffer in, ByteBuffer out) {
        final Object[] frame = decodePixels(in.duplicate());
        if (null == frame) {
            out.put(in);
            return;
        }
        final int width = (Integer) frame[0];
        final int height = (Integer) frame[1];
        final ByteBuffer rgba = (ByteBuffer) frame[2];
        final int base = out.position();
        final int chroma = base + width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int p = (y * width + x) * 4;
                final int r = rgba.get(p) & 0xff;
                final int g = rgba.get(p + 1) & 0xff;
                final int b = rgba.get(p + 2) & 0xff;
                out.put(base + y * width + x, (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                if (0 == (x & 1) && 0 == (y & 1)) {
                    final int c = (y / 2) * (width / 2) + x / 2;
                    out.put(chroma + c, (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                    out.put(chroma + width * height / 4 + c, (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                }
            }
        }
        in.position(in.limit());
        out.position(base + width * height * 3 / 2);
    }

    /** The frame's picture, or null when the sample is no coded frame. */
    static Bitmap decodeFrame(byte[] data, int offset, int size) {
        try {
            final Object[] frame = decodePixels(ByteBuffer.wrap(data, offset, size));
            if (null == frame) {
                return null;
            }
            final int width = (Integer) frame[0];
            final int height = (Integer) frame[1];
            final ByteBuffer rgba = (ByteBuffer) frame[2];
            // the bytes as they are (as copyPixelsFromBuffer puts them), row by row through int arrays: frames are
            // taken on several threads at once, and the native runtime's first JNI buffer access made on
            // two threads at a time aborts the JVM ("JniConstants: Class not found: java/nio/ShortBuffer")
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPremultiplied(false);
            ShadowBitmapNative.nCopyPixelsFromBufferByLine(bitmap, rgba, 0, 0, height);
            bitmap.setPremultiplied(true);
            return bitmap;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The key frame of the first video track at or before the time (else the first one), or null. */
    Sample videoFrame(long timeUs) {
        Sample found = null;
        for (Sample sample : samples) {
            if (VIDEO == tracks.get(sample.track).kind && isSync(sample) && (null == found || sample.timeUs <= timeUs)) {
                found = sample;
            }
        }
        return found;
    }

    /** A video sample flagged a key frame; every audio sample. */
    boolean isSync(Sample sample) {
        return VIDEO != tracks.get(sample.track).kind || 0 != (sample.flags & MediaExtractor.SAMPLE_FLAG_SYNC);
    }
}
