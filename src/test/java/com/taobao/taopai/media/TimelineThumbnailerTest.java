package com.taobao.taopai.media;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.tixel.android.media.DefaultDataLocator;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TimelineThumbnailerTest.ClipExtractor.class, TimelineThumbnailerTest.ImageCodec.class })
public class TimelineThumbnailerTest {
    private static final int SIZE = 16;
    private static final int FRAMES = 20;
    private static final long FRAME_US = 100_000;

    /** A 2 s video of 16x16 I420 frames, one every 100 ms, all key frames. */
    @Implements(MediaExtractor.class)
    public static class ClipExtractor {
        static final List<Long> seeks = new ArrayList<>();
        private int index;

        @Implementation
        protected void setDataSource(String path) {
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int track) {
            return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, SIZE, SIZE);
        }

        @Implementation
        protected void selectTrack(int track) {
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            seeks.add(timeUs);
            index = (int) (timeUs / FRAME_US);
        }

        @Implementation
        protected long getSampleTime() {
            return index * FRAME_US;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (index >= FRAMES) {
                return -1;
            }
            byte[] frame = new byte[SIZE * SIZE * 3 / 2];
            buffer.position(offset);
            buffer.put(frame);
            buffer.limit(offset + frame.length);
            buffer.position(offset);
            return frame.length;
        }

        @Implementation
        protected void release() {
        }
    }

    /** The platform codec, whose output buffers are also given as I420 images. */
    @Implements(MediaCodec.class)
    public static class ImageCodec extends ShadowMediaCodec {
        @Implementation
        protected Image getImage(boolean input, int index) {
            ByteBuffer data = getBuffer(input, index).duplicate();
            data.position(0);
            return new I420Image(data);
        }
    }

    static final class I420Image extends Image {
        private final Plane[] planes;

        I420Image(ByteBuffer data) {
            mIsImageValid = true;
            planes = new Plane[] { plane(data, 0, SIZE), plane(data, SIZE * SIZE, SIZE / 2),
                plane(data, SIZE * SIZE * 5 / 4, SIZE / 2) };
        }

        private static Plane plane(ByteBuffer data, int offset, int stride) {
            ByteBuffer b = data.duplicate();
            b.position(offset);
            ByteBuffer slice = b.slice();
            slice.limit(stride * stride);
            return new Plane() {
                @Override
                public int getRowStride() {
                    return stride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return slice;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return SIZE;
        }

        @Override
        public int getHeight() {
            return SIZE;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void extractsThumbnailsAtTheirTimes() throws Exception {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, SIZE, SIZE);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
            .setName("fake.avc.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(avc)
                .setColorFormats(new int[] { CodecCapabilities.COLOR_FormatYUV420Flexible })
                .build())
            .build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
            new ShadowMediaCodec.CodecConfig(1 << 12, 1 << 12, (in, out) -> out.put(in)));

        DefaultTimelineThumbnailer thumbnailer = new DefaultTimelineThumbnailer();
        thumbnailer.setLocatorSource(Single.just(new DefaultDataLocator("/sdcard/clip.mp4")));
        thumbnailer.setTimeRange(0, 2_000_000, 4);
        thumbnailer.setImageSize(8);
        List<Integer> indexes = new ArrayList<>();
        thumbnailer.setOnProgressCallback((t, index, bitmap) -> indexes.add(index));
        thumbnailer.start();
        for (int i = 0; i < 300 && indexes.size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // the first frame is read where the clip starts, the others after a seek to their time
        assertArrayEquals(new Long[] { 500_000L, 1_000_000L, 1_500_000L }, ClipExtractor.seeks.subList(0, 3).toArray(new Long[0]));
        // Robolectric encodes no JPEG, so the frames arrive without pixels; their order is kept
        assertArrayEquals(new Integer[] { 0, 1, 2, 3 }, indexes.toArray(new Integer[0]));
    }
}
