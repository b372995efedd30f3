package com.outside.shadow;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Stands in for the device's codec list (android.media.MediaCodecList): unless codecs were named
 * already, a phone's AVC encoder (taking a surface) and decoder and AAC encoder and decoder, whose
 * buffers hold a coded frame or a chunk of sound (ShadowMediaCodecDevice codes the frames).
 */
@Implements(MediaCodecList.class)
public class ShadowMediaCodecListDevice extends ShadowMediaCodecList {

    static synchronized void ensureDeviceCodecs() {
        if (ShadowMediaCodecList.native_getCodecCount() > 0) {
            return;
        }
        add("OMX.outside.avc.encoder", true, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088),
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        add("OMX.outside.avc.decoder", false, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1088),
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        add("OMX.outside.aac.encoder", true, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2));
        add("OMX.outside.aac.decoder", false, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2));
        final ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, copy));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 14, 1 << 14, copy));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 14, 1 << 14, copy));
    }

    private static void add(String name, boolean encoder, MediaFormat format, int... colorFormats) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(encoder)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(colorFormats)
                        .build())
                .build());
    }

    @Implementation
    protected static int native_getCodecCount() {
        ensureDeviceCodecs();
        return ShadowMediaCodecList.native_getCodecCount();
    }
}
