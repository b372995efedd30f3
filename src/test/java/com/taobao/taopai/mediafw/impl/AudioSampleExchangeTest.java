/*
 * Checks that AudioSampleExchange, built as a node of a DefaultMediaPipeline on the main looper,
 * sends a short end-of-stream input as one sample holding only its own bytes. The exchange is
 * configured for 44.1 kHz stereo raw audio and given a no-op sample source and a list as sink. It
 * then gets one 4096-byte buffer and a 100-byte last sample.
 */
package com.taobao.taopai.mediafw.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaSample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioSampleExchangeTest {

    @Test
    public void aShortLastInputIsSentWithOnlyItsBytes() throws Throwable {
        DefaultMediaPipeline pipeline = new DefaultMediaPipeline(Looper.getMainLooper());
        // addNode returns a supplier; get() yields the node the factory built with its host h.
        AudioSampleExchange exchange = pipeline.<AudioSampleExchange>addNode(1, "AudioExchange",
            (h) -> new AudioSampleExchange(h, Looper.getMainLooper())).get();
        exchange.configure(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2));
        exchange.setSampleSource((IndexedSampleSourcePort) (id, timestamp) -> { });
        List<MediaSample<ByteBuffer>> sent = new ArrayList<>();
        exchange.setSampleSink(sent::add);

        // the encoder's 4096-byte input buffer, then a last input of 100 bytes
        exchange.addSampleBuffer(0, ByteBuffer.allocate(4096));
        MediaSample<ByteBuffer> last = new MediaSample<>();
        last.buffer = ByteBuffer.allocate(100);
        last.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        exchange.writeSample(last);

        assertEquals(1, sent.size());
        assertEquals(0, sent.get(0).buffer.position());
        // Position 0 with 100 remaining means the sent buffer ends at the 100 written bytes, not
        // at the 4096-byte capacity.
        assertEquals(100, sent.get(0).buffer.remaining());
    }
}
