/*
 * Imports a trimmed range of an audio clip served from a content URI and counts what lands in the
 * output. Three static helpers are shared. clip writes a small AAC file with the package's muxer,
 * serve makes the shadow content resolver return that file for a URI, and samples counts the
 * samples of a file's first track. The test hands the URI to a join task builder in import mode,
 * subscribes to the result, and polls the main looper until a value or an error arrives.
 */
package com.taobao.taopai.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.taobao.taopai.media.task.DefaultMediaJoinTaskBuilder;
import com.taobao.taopai.opengl.GraphicsDeviceFactory;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.api.media.task.MediaClipCreateInfo;
import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;

import io.reactivex.observers.TestObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class MediaTranscodeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A clip of one AAC track: 10 key samples of 100 bytes, one every sampleUs, as the device's muxer writes it. */
    public static File clip(TemporaryFolder folder, String name, long sampleUs) throws Exception {
        File file = folder.newFile(name);
        // The track is 44100 Hz stereo AAC, and csd-0 is set as its codec-specific data.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        aac.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] { 0x12, 0x10 }));
        // try-with-resources closes the muxer after stop.
        try (MediaMuxer muxer = new MediaMuxer(file.getPath(), Trackers.TRACKER, 0)) {
            int track = muxer.addTrack(aac);
            muxer.start();
            for (int i = 0; i < 10; i++) {
                // Each sample is 100 bytes and flagged as a key frame at i × sampleUs; with
                // 200_000 that gives 0, 200, …, 1800 ms.
                muxer.writeSample(track, ByteBuffer.allocateDirect(100), 0, 100, i * sampleUs, i * sampleUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            }
            muxer.stop();
        }
        return file;
    }

    /** The media store hands out the file under the URI. */
    public static void serve(Uri uri, File file) {
        // Every read opens a new FileInputStream; the checked exception is wrapped because the
        // supplier cannot throw it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The samples of a file's first track, each of 100 bytes. */
    public static int samples(File file) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(file.getPath());
        extractor.selectTrack(0);
        int samples = 0;
        // The do-while counts the current sample before advance, so the track must hold at least
        // one sample; advance returns false after the last.
        do {
            samples++;
            assertEquals(100, extractor.getSampleSize());
        } while (extractor.advance());
        return samples;
    }

    @Test
    public void importsTheTrimmedRangeOfAClip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        serve(uri, clip(folder, "clip.m4a", 200_000));
        DefaultMediaJoinTaskBuilder builder = new DefaultMediaJoinTaskBuilder(
            new DefaultEncoderFactory(DefaultEncoderFactory.MODE_IMPORT, 0), 0);
        builder.setGraphicsDevice(new GraphicsDeviceFactory().setQueueCount(2).build());
        builder.setContext(context);
        File out = new File(folder.getRoot(), "import.mp4");
        MediaClipCreateInfo clip = new MediaClipCreateInfo(uri, 1000, 2_000_000);
        clip.outputPath = out;
        // startTime 400 and endTime 1000 keep the samples from 400 ms up to 1000 ms, with the one
        // at 1000 itself left out.
        clip.startTime = 400;
        clip.endTime = 1000;
        builder.addClip(clip);

        // The progress callback does nothing; test subscribes a TestObserver that collects the
        // result.
        TestObserver<MediaJoinCreateInfo> result = builder.build((sender, what, progress) -> { }).test();
        // Polls at most 500 times, 10 ms apart, which is about five seconds, idling the main
        // looper each round until a value or an error arrives.
        for (int i = 0; i < 500 && result.valueCount() + result.errorCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        result.assertNoErrors();
        // The emitted join info names the requested output file.
        assertEquals(out, result.values().get(0).outputPath);
        // the samples at 400, 600 and 800 ms
        assertEquals(3, samples(out));
    }
}
