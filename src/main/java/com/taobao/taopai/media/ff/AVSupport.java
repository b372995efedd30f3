/*
 * Static translation helpers between ffmpeg numeric identifiers and Android or text forms: channel
 * counts to channel layouts, layouts and sample formats to names, codec ids to MIME types, and
 * VideoEncoderContext state to MediaFormat objects. Each mapping knows only a few values and falls
 * back to 0, 1, -1, an empty string or null otherwise, so callers must check for the fallback. The
 * MediaFormat builders read width, height, pixel format, codec id and extra data from the encoder,
 * which must still be open because those getters throw IllegalStateException after close.
 */
package com.taobao.taopai.media.ff;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * A few static helpers
 */
public class AVSupport {

    /**
     * Only one and two channels have a layout; any other count, e.g. 6, returns 0.
     */
    public static long toChannelLayout(int channelCount) {
        switch (channelCount) {
            case 1:
                return 4L; // AV_CH_LAYOUT_MONO
            case 2:
                return 3L; // AV_CH_LAYOUT_STEREO
            default:
                return 0L;
        }
    }

    /**
     * Layout 3 gives index 0 and layout 4 gives index 3; every other layout, including 0, gives 1.
     */
    public static int mapChannelLayoutToIndex(int channelLayout) {
        switch (channelLayout) {
            case 3: // AV_CH_LAYOUT_STEREO
                return 0;

            case 4: // AV_CH_LAYOUT_MONO
                return 3;

            default:
                return 1;
        }
    }

    /**
     * Index 2 yields 1, index 3 yields 0 and index 4 yields 3; any other index, including 0 and 1,
     * yields -1.
     */
    public static int mapIndexToChannelLayout(int index) {
        switch (index) {
            case 2:
                return 1;

            case 3:
                return 0;

            case 4:
                return 3;

            default:
                return -1;
        }
    }

    /**
     * Get the textual representation of {@code sampleFormat}
     *
     * @param sampleFormat
     * @return a string
     */
    public static String getSampleFormatName(int sampleFormat) {
        // Only format 1 has a name; every other value falls through to the empty string below.
        switch (sampleFormat) {
            case 1: return "s16";
            default:
        }
        return "";
    }

    /**
     * Uses the same layout values that toChannelLayout returns, so toChannelLayout(2) named here
     * gives "stereo"; unknown layouts give "".
     */
    public static String getChannelLayoutName(long channelLayout) {
        if (3 == channelLayout) {
            return "stereo";
        }

        if (4 == channelLayout) {
            return "mono";
        }

        return "";
    }

    /**
     * The result has the same length and order as the input, with "" for each unknown format.
     */
    public static String[] getSampleFormatNames(int[] formats) {
        String[] names = new String[formats.length];

        for (int i = 0; i < formats.length; ++i) {
            names[i] = getSampleFormatName(formats[i]);
        }

        return names;
    }

    /**
     * Same shape as the input array; each unknown layout becomes "".
     */
    public static String[] getChannelLayoutNames(long[] layouts) {
        String[] names = new String[layouts.length];

        for (int i = 0; i < layouts.length; ++i) {
            names[i] = getChannelLayoutName(layouts[i]);
        }

        return names;
    }

    /**
     * Get the MIME type name from the FFMPEG AVCodecID
     *
     * @param codecId the ffmpeg AVCodecID of the encoder
     * @return MIME type name
     */
    public static String getCodecMimeType(int codecId) {
        // Unknown codec ids return null, which callers building a MediaFormat receive as the MIME
        // type.
        switch (codecId) {
            case 28: // AV_CODEC_ID_H264
                return "video/avc";

            case 86018: // AV_CODEC_ID_AAC
                return "audio/mp4a-latm";

            case 174: // AV_CODEC_ID_HEVC
                return "video/hevc";

            default:
                return null;
        }
    }

    public static MediaFormat createRawVideoFormat(VideoEncoderContext context) {
        int width = context.getWidth();
        int height = context.getHeight();
        int ffmpegPixelFormat = context.getPixelFormat();
        int colorFormat;

        // Only ffmpeg pixel format 25 is translated, to color format 35; every other pixel format
        // gets 0.
        switch (ffmpegPixelFormat) {
            case 25:
                colorFormat = 35;
                break;

            default:
                colorFormat = 0;
                break;
        }

        MediaFormat format = MediaFormat.createVideoFormat(
            "video/raw", width, height);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // The untranslated ffmpeg pixel format is kept under its own key, so a consumer can read
        // it even when the color format is 0.
        format.setInteger("ff-pixel-format", ffmpegPixelFormat);

        return format;
    }

    /**
     * Create a {@link MediaFormat} from the encoder
     *
     * @param encoder an ffmpeg video encoder
     * @return a MediaFormat
     */
    public static MediaFormat createCodecFormat(VideoEncoderContext encoder) {
        int frameWidth = encoder.getWidth();
        int frameHeight = encoder.getHeight();
        int codecId = encoder.getCodecId();

        MediaFormat format = MediaFormat.createVideoFormat(
            getCodecMimeType(codecId),
            frameWidth,
            frameHeight);

        ByteBuffer extraData = encoder.getExtraData();

        // Only H.264 gets codec-specific data; other codecs leave the format without csd entries.
        switch (codecId) {
            case 28: // AV_CODEC_ID_H264
                format.setByteBuffer("csd-0", extraData);
                // slice shares the extra data's memory, so csd-1 is a zero-length view rather than
                // a copy.
                ByteBuffer emptyData = extraData.slice();
                emptyData.limit(0);
                format.setByteBuffer("csd-1", emptyData);
                break;
        }

        return format;
    }
}
