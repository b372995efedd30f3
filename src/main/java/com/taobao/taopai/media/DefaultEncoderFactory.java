/*
 * Builds audio and video encoders for one of three modes, choosing between Android MediaCodec and
 * a libx264 encoder context from the mode and flag bits given at construction. The constructor
 * derives defaultFormat from the mode, and MediaCodec video encoders read their key-frame spacing
 * and bitrate ratio from it; setFormatPreset can replace it. createEncoder dispatches on the track
 * MIME type and mode and returns a MediaCodecContext, a CodecContext, or null when the libx264
 * context fails to open. setAudioBitrate and setEncoderOptions only affect encoders created after
 * the call.
 */
package com.taobao.taopai.media;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.media.ff.CodecContext;
import com.taobao.taopai.media.ff.Dictionary;
import com.taobao.taopai.media.ff.VideoEncoderContext;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.android.os.BuildCompat;
import com.taobao.tixel.graphics.color.ColorDescription;
import com.taobao.tixel.logging.Log;

import java.io.IOException;

public class DefaultEncoderFactory implements EncoderFactory {

    public static final int DEFAULT_EXPORT_AUDIO_BITRATE = 128000;
    /**
     * Counted in frames at the fixed 30 fps used below, so 60 means a key frame every 2 seconds.
     */
    public static final int DEFAULT_EXPORT_VIDEO_MEDIA_CODEC_GOP = 60;
    /**
     * Bits per second per pixel of frame area for exports; 1280x720 gives 3,999,744 bps.
     */
    public static final float DEFAULT_EXPORT_VIDEO_MEDIA_CODEC_BITRATE_SIZE_RATIO = 4.34f;
    /**
     * At 30 fps, 3 frames is 0.1 seconds, which the integer key-interval path raises to 1 second.
     */
    public static final int DEFAULT_RECORD_VIDEO_MEDIA_CODEC_KEYFRAME_INTERVAL = 3;
    /**
     * Record and import use this larger ratio; 1280x720 gives 15,998,976 bps.
     */
    public static final float DEFAULT_RECORD_MEDIA_CODEC_BITRATE_PER_PIXEL = 17.36f;

    public static final int MODE_IMPORT = 0;
    public static final int MODE_EXPORT = 1;
    public static final int MODE_RECORD = 2;

    /**
     * Bit flags that can be combined with |, so FLAG_USE_MEDIA_CODEC | FLAG_USE_REAL_FRAME_RATE is
     * 3.
     */
    public static final int FLAG_USE_MEDIA_CODEC = 1;
    public static final int FLAG_USE_REAL_FRAME_RATE = 2;
    public static final int FLAG_USE_COLOR_DESCRIPTION = 4;

    private static final String TAG = "EncodeFactory";

    @NonNull
    private MediaFormat defaultFormat;

    private final int mode;
    private final int flags;
    /**
     * Read only by createAacEncoderWithDefaults; the record-mode audio path uses the fixed
     * constant.
     */
    private int audioBitrate = DEFAULT_EXPORT_AUDIO_BITRATE;

    @Nullable
    private String encoderOptions;

    public DefaultEncoderFactory(int mode, int flags) {
        this.mode = mode;
        this.flags = flags;
        this.defaultFormat = createDefaultFormat(mode);
    }

    private static MediaFormat createDefaultFormat(int mode) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        int keyInterval;
        float ratio;
        // Record and import share the record constants, while export and any unknown mode get the
        // export constants.
        switch (mode) {
            case MODE_RECORD:
            case MODE_IMPORT:
                keyInterval = DEFAULT_RECORD_VIDEO_MEDIA_CODEC_KEYFRAME_INTERVAL;
                ratio = DEFAULT_RECORD_MEDIA_CODEC_BITRATE_PER_PIXEL;
                break;
            default:
                keyInterval = DEFAULT_EXPORT_VIDEO_MEDIA_CODEC_GOP;
                ratio = DEFAULT_EXPORT_VIDEO_MEDIA_CODEC_BITRATE_SIZE_RATIO;
                break;
        }
        format.setInteger("tixel-g", keyInterval);
        format.setFloat("tixel-bitrate-size-ratio", ratio);
        return format;
    }

    private MediaCodecContext createVideoEncoder(MediaFormat format) throws IOException {
        // The MIME type comes from defaultFormat, not from the requested format; only width and
        // height are read from the latter.
        String mime = MediaFormatSupport.getString(defaultFormat, MediaFormat.KEY_MIME, "video/avc");
        MediaCodec codec = MediaCodec.createEncoderByType(mime);
        try {
            MediaCodecInfo info = codec.getCodecInfo();

            // The export constants are passed as defaults alongside these keys.
            float bitrateSizeRatio = MediaFormatSupport.getFloat(defaultFormat, "tixel-bitrate-size-ratio",
                DEFAULT_EXPORT_VIDEO_MEDIA_CODEC_BITRATE_SIZE_RATIO);
            int gop = MediaFormatSupport.getInteger(defaultFormat, "tixel-g",
                DEFAULT_EXPORT_VIDEO_MEDIA_CODEC_GOP);

            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Bitrate is area times ratio, so 1280x720 at 4.34 gives (int) 3,999,744.
            final int bitrate = (int) (width * bitrateSizeRatio * height);
            // Converts frames to seconds at 30 fps: 60 gives 2.0 and 3 gives 0.1.
            float keyFrameInterval = gop * 1f / 30;

            MediaFormat enc = MediaCodecSupport.createVideoFormat(info, mime, width, height);
            // The Surface color format makes the encoder take its input from a Surface rather than
            // from filled byte buffers.
            enc.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            enc.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);

            setFrameRateAndKeyInterval(enc, keyFrameInterval, 30);

            enc.setInteger(MediaFormat.KEY_LATENCY, 0);
            // Runs once size, frame rate and bitrate are fixed, because the level estimate depends
            // on all of them.
            setProfileAndLevel(enc, info, mime, width, height, 30, bitrate);

            codec.configure(enc, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            return new MediaCodecContext(codec, enc);
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }
    }

    private MediaCodecContext createAacEncoder(MediaFormat format) throws IOException {
        // Both keys must be present, and unlike the defaults path, zero values are passed through
        // unchanged.
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat enc = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
        // The bitrate is fixed at 128000 here, so setAudioBitrate has no effect in record mode.
        enc.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_EXPORT_AUDIO_BITRATE);
        enc.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        return configureAudioEncoder(codec, enc);
    }

    private MediaCodecContext createAacEncoderWithDefaults(MediaFormat format) throws IOException {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Zero values are replaced, so 0 Hz with 0 channels becomes 48000 Hz mono.
        if (sampleRate == 0) {
            sampleRate = 48000;
        }
        if (channels == 0) {
            channels = 1;
        }
        MediaCodec codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat enc = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
        enc.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        enc.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        return configureAudioEncoder(codec, enc);
    }

    /**
     * A codec that rejects the format is released before the error goes on.
     */
    private static MediaCodecContext configureAudioEncoder(MediaCodec codec, MediaFormat enc) {
        try {
            codec.configure(enc, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (RuntimeException e) {
            codec.release();
            throw e;
        }

        return new MediaCodecContext(codec, enc);
    }

    /**
     * Sets frame-rate and i-frame-interval, as floats when real frame rates are requested and supported,
     * otherwise rounded to integers with an interval of at least 1.
     */
    private void setFrameRateAndKeyInterval(MediaFormat format, float keyFrameInterval, float frameRate) {
        // Float values need both the flag and Android N or later; otherwise the integer branch
        // runs.
        boolean useRealFrameRate = ((flags & FLAG_USE_REAL_FRAME_RATE) != 0)
            && BuildCompat.isAtLeastNougat();
        if (useRealFrameRate) {
            format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        } else {
            // Rounds half up: 2.0 stays 2, 0.1 gives (int) 0.6 = 0, which is raised to 1, and a
            // frame rate of 30 stays 30.
            int k = (int)(keyFrameInterval + 0.5f);
            if (k <= 0) {
                k = 1;
            }
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int)(frameRate + 0.5f));
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, k);
        }
    }

    private void setProfileAndLevel(MediaFormat format, MediaCodecInfo info, String mime, int width, int height, int frameRate, int bitrate) {
        MediaCodecInfo.CodecProfileLevel profileLevel = MediaCodecSupport.findProfileLevel(info, mime, format);
        if (null == profileLevel) {
            // Returns with the profile and level keys left unset.
            Log.warnFormat(TAG, "no profile/level found for ", mime);
            return;
        }

        int maxLevel = MediaFormatSupport.estimateLevel(mime, width, height, frameRate, bitrate);
        // Caps the level at the estimate for this size, rate and bitrate, so a codec that supports
        // a higher level still gets the lower one.
        int level = Math.min(maxLevel, profileLevel.level);
        format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
        format.setInteger(MediaFormat.KEY_LEVEL, level);
    }

    private void setColorOptionsFromFormat(Dictionary options, MediaFormat format) {
        final int radiometricLimit = MediaFormatSupport.getColorRange(format);
        // Full range maps to the libav name "jpeg" and limited range to "mpeg"; any other value
        // leaves color_range unset.
        switch (radiometricLimit) {
            case MediaFormat.COLOR_RANGE_FULL:
                options.set("color_range", "jpeg");
                break;
            case MediaFormat.COLOR_RANGE_LIMITED:
                options.set("color_range", "mpeg");
                break;
        }

        final int colorPrimaries = MediaFormatSupport.getColorStandard(format);
        // Only BT.709, BT.601 PAL and BT.2020 are mapped; any other standard sets no primaries.
        switch (colorPrimaries) {
            case MediaFormat.COLOR_STANDARD_BT709:
                options.set("color_primaries", "bt709");
                break;
            case MediaFormat.COLOR_STANDARD_BT601_PAL:
                options.set("color_primaries", "bt470bg");
                break;
            case MediaFormat.COLOR_STANDARD_BT2020:
                options.set("color_primaries", "bt2020");
                break;
        }

        // The "ff-colorspace" string is passed through unchanged when present.
        String colorspace = MediaFormatSupport.findString(format, "ff-colorspace");
        if (null != colorspace) {
            options.set("colorspace", colorspace);
        }
    }

    private void setColorOptionsFromDescription(Dictionary options, ColorDescription description) {
        String range = null;
        // A fullRange of 1 gives "jpeg" and -1 gives "mpeg"; any other value, such as 0, sets no
        // range.
        switch (description.fullRange) {
            case 1:
                range = "jpeg";
                break;
            case -1:
                range = "mpeg";
                break;
        }
        if (range != null) {
            options.set("color_range", range);
        }

        // The numeric ids go straight into the options without the name mapping used on the format
        // path.
        options.setInt("colorspace", description.colorModel);
        options.setInt("color_primaries", description.colorPrimaries);
        options.setInt("color_trc", description.colorTransfer);
    }

    private CodecContext createLegacyX264Encoder(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);

        VideoEncoderContext encoder = new VideoEncoderContext("libx264");
        Dictionary options = new Dictionary();
        options.setSize("video_size", width, height);
        // A 1/1,000,000 time base counts timestamps in microseconds.
        options.setRational("time_base", 1, 1_000_000);
        options.setInt("pixel_format", 25L);
        options.set("flags", "global_header");

        // Only this legacy path honors FLAG_USE_COLOR_DESCRIPTION; createX264Encoder always reads
        // color from the format.
        if (0 != (flags & FLAG_USE_COLOR_DESCRIPTION)) {
            setColorOptionsFromDescription(options, MediaFormatSupport.getColorDescription(format));
        } else {
            setColorOptionsFromFormat(options, format);
        }

        if (null != encoderOptions) {
            options.parseDefault(encoderOptions);
        }

        final int rv = encoder.open(options);
        // Any nonzero result closes the context and returns null instead of throwing, so callers
        // must check for null.
        if (0 != rv) {
            Log.errorFormat(TAG, "failed to create encoder: %s rv=%d", "libx264", rv);
            encoder.close();
            encoder = null;
        }
        // The options are closed whether or not the open succeeded.
        options.close();

        return encoder;
    }

    private CodecContext createX264Encoder(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);

        VideoEncoderContext encoder = new VideoEncoderContext("libx264");
        Dictionary options = new Dictionary();
        options.setSize("video_size", width, height);
        options.setRational("time_base", 1, 1_000_000);
        options.setInt("pixel_format", 25L);
        options.set("flags", "global_header");
        setColorOptionsFromFormat(options, format);

        // Uses the processor count capped at 6, so 8 cores give 6 threads and 4 cores give 4.
        options.setInt("threads", Math.min(Runtime.getRuntime().availableProcessors(),6));

        if (null != encoderOptions) {
            options.parseDefault(encoderOptions);
        }

        final int rv = encoder.open(options);
        if (0 != rv) {
            Log.errorFormat(TAG, "failed to create encoder: %s rv=%d", "libx264", rv);
            encoder.close();
            encoder = null;
        }
        options.close();

        return encoder;
    }

    @Override
    public Object createEncoder(MediaFormat format) throws IOException {
        final String mime = format.getString(MediaFormat.KEY_MIME);
        // Import uses MediaCodec only when FLAG_USE_MEDIA_CODEC is set and the legacy libx264 path
        // otherwise; record always uses MediaCodec; export and unknown modes use MediaCodec when
        // the flag is set and createX264Encoder otherwise.
        if (MediaFormatSupport.isVideoMime(mime)) {
            switch (mode) {
                case MODE_IMPORT:
                    if ((flags & FLAG_USE_MEDIA_CODEC) > 0) {
                        return createVideoEncoder(format);
                    } else {
                        return createLegacyX264Encoder(format);
                    }
                case MODE_RECORD:
                    return createVideoEncoder(format);
                case MODE_EXPORT:
                default:
                    if ((flags & FLAG_USE_MEDIA_CODEC) > 0) {
                        return createVideoEncoder(format);
                    } else {
                        return createX264Encoder(format);
                    }
            }
        } else if (MediaFormatSupport.isAudioMime(mime)) {
            // Audio is always AAC: record mode uses the fixed bitrate, while export, import and
            // unknown modes apply zero defaults and audioBitrate.
            switch (mode) {
                case MODE_RECORD:
                    return createAacEncoder(format);
                case MODE_EXPORT:
                default:
                    return createAacEncoderWithDefaults(format);
            }
        }

        // A MIME type that is neither audio nor video is rejected.
        throw new IllegalArgumentException("mime: " + mime);
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setEncoderOptions(@Nullable String encoderOptions) {
        this.encoderOptions = encoderOptions;
    }

    /**
     * When no preset format is returned, the current default format stays in place.
     */
    public void setFormatPreset(@Nullable String presetName) {
        MediaFormat format = MediaFormatSupport.getPresetFormat(presetName);
        if (null != format) {
            this.defaultFormat = format;
        }
    }
}
