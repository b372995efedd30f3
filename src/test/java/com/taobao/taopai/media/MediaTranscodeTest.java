package com.taobao.taopai.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.taobao.taopai.media.task.DefaultMediaJoinTaskBuilder;
import com.taobao.taopai.opengl.GraphicsDeviceFactory;
import com.taobao.tixel.api.media.task.MediaClipCreateInfo;
import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;

import io.reactivex.observers.TestObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTranscodeTest.ClipExtractor.class)
public class MediaTranscodeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The platform extractor over one AAC track of 10 key-frame samples of 100 bytes, one every
     * sampleUs (Robolectric's own keeps no sample times).
     */
    @Implements(MediaExtractor.class)
    public static class ClipExtractor {
        public static long sampleUs = 200_000;
        private int index = -1;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int track) {
            MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
            aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] { 0x12, 0x10 }));
            aac.setLong(MediaFormat.KEY_DURATION, 10 * sampleUs);
            return aac;
        }

        @Implementation
        protected void selectTrack(int track) {
            index = Math.max(index, 0);
        }

        @Implementation
        protected void unselectTrack(int track) {
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            index = (int) (timeUs / sampleUs);
        }

        @Implementation
        protected long getSampleTime() {
            return index >= 0 && index < 10 ? index * sampleUs : -1;
        }

        @Implementation
        protected int getSampleTrackIndex() {
            return index >= 0 && index < 10 ? 0 : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            if (getSampleTrackIndex() < 0) {
                return -1;
            }
            // as the platform does: the data sits between position and limit
            buffer.position(offset);
            buffer.put(new byte[100]);
            buffer.limit(offset + 100);
            buffer.position(offset);
            return 100;
        }

        @Implementation
        protected boolean advance() {
            index++;
            return index < 10;
        }

        @Implementation
        protected void release() {
        }
    }

    @Test
    public void importsTheTrimmedRangeOfAClip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultMediaJoinTaskBuilder builder = new DefaultMediaJoinTaskBuilder(
            new DefaultEncoderFactory(DefaultEncoderFactory.MODE_IMPORT, 0), 0);
        builder.setGraphicsDevice(new GraphicsDeviceFactory().setQueueCount(2).build());
        builder.setContext(context);
        File out = new File(folder.getRoot(), "import.mp4");
        MediaClipCreateInfo clip = new MediaClipCreateInfo(Uri.parse("content://media/external/audio/media/7"), 1000, 2_000_000);
        clip.outputPath = out;
        clip.startTime = 400;
        clip.endTime = 1000;
        builder.addClip(clip);

        TestObserver<MediaJoinCreateInfo> result = builder.build((sender, what, progress) -> { }).test();
        for (int i = 0; i < 500 && result.valueCount() + result.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        result.assertNoErrors();
        assertEquals(out, result.values().get(0).outputPath);
        // the samples at 400, 600 and 800 ms
        assertEquals(300, out.length());
    }
}
