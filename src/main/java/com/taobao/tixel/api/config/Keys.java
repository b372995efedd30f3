/*
 * Declares every setting as a typed, named key with its default, as static constants. The two
 * encoder factory flag keys share one name table and one value table, so a flag name means the
 * same bit for exporter and importer. Both default to 1, which is the media_codec flag alone.
 */
package com.taobao.tixel.api.config;

import com.taobao.tixel.configuration.BitSet32Key;
import com.taobao.tixel.configuration.BooleanKey;
import com.taobao.tixel.configuration.IntegerKey;
import com.taobao.tixel.configuration.StringKey;

/**
 * The configuration keys a session reads. A key's name is looked up in the configuration sources
 * (remote config, then the tixel/default.properties asset); a missing value gives the default.
 */
public class Keys {

    /**
     * Encoder factory flags, by name: 1 use MediaCodec, 2 use the real frame rate, 4 write the color
     * description (the FLAG_* bits of DefaultEncoderFactory).
     */
    private static final String[] ENCODER_FACTORY_FLAG_NAMES = {
            "media_codec", "real_frame_rate", "color_description"
    };
    /**
     * These run parallel to the names: the name at index i has the bit at index i. Both arrays
     * must keep the same length and order, and each value is a distinct single bit.
     */
    private static final int[] ENCODER_FACTORY_FLAG_VALUES = {1, 2, 4};

    /**
     * Every boolean key below defaults to false, so it reads false unless a configuration source
     * sets it.
     */
    public static final BooleanKey CAPTURE_LEGACY_CAMERA_ONLY =
            BooleanKey.create("tixel.capture.legacy_camera_only", false);
    public static final BooleanKey STABLE_CAMERA_CLIENT =
            BooleanKey.create("tixel.capture.stable_camera_client", false);
    public static final BooleanKey CAPTURE_RECORDING_HINT_BROKEN =
            BooleanKey.create("tixel.capture.recording_hint_broken", false);

    public static final BooleanKey USE_BASIC_COMPOSITOR_IMPL =
            BooleanKey.create("tixel.compositor.basic", false);
    public static final BooleanKey USE_NATIVE_COMPOSITOR_IMPL =
            BooleanKey.create("tixel.compositor.native", false);
    public static final BooleanKey USE_RACE_RENDER =
            BooleanKey.create("tixel.compositor.race", false);
    public static final BooleanKey KEY_B_ENABLE_GRAPHICS_DEVICE_REPORT =
            BooleanKey.create("tixel.graphics.device_report", false);

    public static final BooleanKey RECORDER_MULTI_THREAD_RENDER =
            BooleanKey.create("tixel.recorder.multi_thread_render", false);
    public static final BooleanKey RECORDER_VIDEO_ENCODER_USE_REAL_FRAME_RATE =
            BooleanKey.create("tixel.recorder.video.real_frame_rate", false);
    /**
     * String keys are created with a name only, while the other key types here also take a
     * default.
     */
    public static final StringKey RECORDER_VIDEO_MEDIA_CODEC_OPTIONS =
            StringKey.create("tixel.recorder.video.media_codec_options");

    public static final BooleanKey MEDIA_PLAYER_SEEK_MODE_SUPPORT =
            BooleanKey.create("tixel.player.seek_mode", false);

    /**
     * The flags combine by OR; for example, media_codec with color_description gives 1 | 4 = 5.
     */
    public static final BitSet32Key KEY_O_EXPORTER_DEFAULT_ENCODER_FACTORY_FLAGS =
            BitSet32Key.create("tixel.exporter.encoder_factory_flags", 1,
                    ENCODER_FACTORY_FLAG_NAMES, ENCODER_FACTORY_FLAG_VALUES);
    public static final IntegerKey EXPORTER_FLAGS =
            IntegerKey.create("tixel.exporter.flags", 0);
    public static final IntegerKey EXPORTER_AUDIO_BITRATE =
            IntegerKey.create("tixel.exporter.audio.bitrate", 128000);
    public static final StringKey EXPORTER_VIDEO_X264_OPTIONS =
            StringKey.create("tixel.exporter.video.x264_options");
    public static final StringKey EXPORTER_VIDEO_MEDIA_CODEC_OPTIONS =
            StringKey.create("tixel.exporter.video.media_codec_options");

    /**
     * This key has the same flag tables and default as the exporter's key but is read under its
     * own name, so the two can be set apart.
     */
    public static final BitSet32Key KEY_O_IMPORTER_DEFAULT_ENCODER_FACTORY_FLAGS =
            BitSet32Key.create("tixel.importer.encoder_factory_flags", 1,
                    ENCODER_FACTORY_FLAG_NAMES, ENCODER_FACTORY_FLAG_VALUES);
    public static final IntegerKey KEY_IMPORTER_MEDIA_POLICIES =
            IntegerKey.create("tixel.importer.media_policies", 0);
    public static final StringKey IMPORTER_VIDEO_X264_OPTIONS =
            StringKey.create("tixel.importer.video.x264_options");
}
