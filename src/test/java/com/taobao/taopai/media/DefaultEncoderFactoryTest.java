/*
 * Checks which encoder the default encoder factory returns for each mode and MIME type, and what
 * format it configures. Before every test, a fake AVC encoder that lists High and Baseline
 * profiles is registered with the shadow codec list. Pass-through AVC and AAC encoders are
 * registered with the shadow codec at the same time. Export gives a VideoEncoderContext unless
 * FLAG_USE_MEDIA_CODEC is set, record gives a MediaCodecContext with flags 0, audio is encoded as
 * AAC, and text/vtt is refused.
 */
package com.taobao.taopai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import com.taobao.taopai.media.ff.VideoEncoderContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class DefaultEncoderFactoryTest {

    @Before
    public void registerCodecs() {
        // The encoder advertises High at level 5.1 and Baseline at level 4; the export test
        // expects Baseline to be chosen.
        CodecProfileLevel high = new CodecProfileLevel();
        high.profile = CodecProfileLevel.AVCProfileHigh;
        high.level = CodecProfileLevel.AVCLevel51;
        CodecProfileLevel baseline = new CodecProfileLevel();
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel4;
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088);
        // The capabilities are built from a 1920 × 1088 AVC format and list surface input as their
        // only colour format; the 1280 × 720 requests stay inside that size.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
            .setName("fake.avc.encoder")
            .setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(avc)
                .setIsEncoder(true)
                .setProfileLevels(new CodecProfileLevel[] { high, baseline })
                .setColorFormats(new int[] { CodecCapabilities.COLOR_FormatSurface })
                .build())
            .build());
        // Each shadow encoder copies its input to its output, with buffers of 1 << 16 = 65536
        // bytes for AVC and 1 << 12 = 4096 bytes for AAC.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 12, 1 << 12, (in, out) -> out.put(in)));
    }

    private static MediaFormat video() {
        return MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
    }

    @Test
    public void exportUsesX264UnlessMediaCodecIsAsked() throws Exception {
        // Export with flags 0 returns an encoder that casts to VideoEncoderContext and keeps the
        // requested 1280 × 720 size.
        Object encoder = new DefaultEncoderFactory(DefaultEncoderFactory.MODE_EXPORT, 0).createEncoder(video());
        VideoEncoderContext x264 = (VideoEncoderContext) encoder;
        assertEquals(1280, x264.getWidth());
        assertEquals(720, x264.getHeight());
        assertEquals(28, x264.getCodecId());

        MediaCodecContext codec = (MediaCodecContext) new DefaultEncoderFactory(DefaultEncoderFactory.MODE_EXPORT,
            DefaultEncoderFactory.FLAG_USE_MEDIA_CODEC).createEncoder(video());
        MediaFormat format = codec.getMediaFormat();
        // 3,999,744 equals 1280 × 720 × 4.34, a quarter of the 17.36 per-pixel factor the record
        // test uses.
        assertEquals(3_999_744, format.getInteger(MediaFormat.KEY_BIT_RATE));
        // Export asks for a key frame every 2 seconds, and record below asks for one every second.
        assertEquals(2, format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
        // the encoder asks for zero latency, which takes Baseline, at the level 720p30 needs
        assertEquals(CodecProfileLevel.AVCProfileBaseline, format.getInteger(MediaFormat.KEY_PROFILE));
        assertEquals(CodecProfileLevel.AVCLevel31, format.getInteger(MediaFormat.KEY_LEVEL));
    }

    @Test
    public void recordAlwaysUsesMediaCodecWithDenseKeyFrames() throws Exception {
        MediaCodecContext codec = (MediaCodecContext) new DefaultEncoderFactory(DefaultEncoderFactory.MODE_RECORD, 0).createEncoder(video());
        // The expected rate is 1280 × 17.36 × 720 computed in float, about 16.0 million bits per
        // second, which is four times the export rate.
        assertEquals((int) (1280 * 17.36f * 720), codec.getMediaFormat().getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(1, codec.getMediaFormat().getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
    }

    @Test
    public void audioGetsAacAndOtherMimesAreRejected() throws Exception {
        DefaultEncoderFactory factory = new DefaultEncoderFactory(DefaultEncoderFactory.MODE_EXPORT, 0);
        factory.setAudioBitrate(64000);
        // A raw audio format with a sample rate of 0 and 0 channels still yields AAC at 48000 Hz
        // mono, with the bit rate set on the factory.
        MediaCodecContext aac = (MediaCodecContext) factory.createEncoder(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 0, 0));
        assertEquals(48000, aac.getMediaFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, aac.getMediaFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(64000, aac.getMediaFormat().getInteger(MediaFormat.KEY_BIT_RATE));
        // Returning from the catch passes the test; reaching the throw after it means an encoder
        // was made for text/vtt.
        try {
            MediaFormat text = new MediaFormat();
            text.setString(MediaFormat.KEY_MIME, "text/vtt");
            factory.createEncoder(text);
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("text encoder created");
    }
}
