/*
 * Static helpers that read, fill in and convert the entries of an Android MediaFormat. Typed
 * getters return a caller default when the format is null, lacks the key or holds a value of
 * another type, and the size, crop, rotation, audio and color readers are built on them. Color
 * info moves between three forms: the tixel keys holding small integer codes, the Android color
 * keys, and a ColorDescription. parseCodecColorInfo fills both key sets from csd-0 of AVC or HEVC
 * streams, and getColorDescription later prefers the tixel keys and falls back to the Android
 * ones. Other helpers build preset formats from a query string and size AVC levels and buffers.
 */
package com.taobao.tixel.android.media;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.annotations.TriState;
import com.taobao.tixel.graphics.color.ColorDescription;
import com.taobao.tixel.graphics.color.ColorModel;
import com.taobao.tixel.graphics.color.ColorPrimaries;
import com.taobao.tixel.graphics.color.ColorTransferCharacteristics;
import com.taobao.tixel.math.MathUtil;
import com.taobao.tixel.media.ElementaryStreamSupport;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaFormatSupport
{
    private static final String TAG = "MediaFormat";

    /**
     * Listed explicitly in isSupportedAudioMime only to be rejected, with the same result as any
     * unlisted mime.
     */
    static final String AUDIO_FFMPEG_MIME = "audio/ffmpeg";

    public static final String MIMETYPE_VIDEO_PREFIX = "video/";
    public static final String MIMETYPE_AUDIO_PREFIX = "audio/";

    /**
     * A plain, case-sensitive prefix test, so any subtype under video/ matches.
     */
    public static boolean isVideoMime(String mime)
    {
        return mime.startsWith(MIMETYPE_VIDEO_PREFIX);
    }
    
    public static boolean isAudioMime(String mime)
    {
        return mime.startsWith(MIMETYPE_AUDIO_PREFIX);
    }
    
    /**
     * Only AAC, MPEG and raw PCM return true; null, the ffmpeg mime and every other value return
     * false.
     */
    public static boolean isSupportedAudioMime(@NonNull String mime)
    {
        if (mime == null) {
            return false;
        }

        switch (mime) {
        case MediaFormat.MIMETYPE_AUDIO_AAC:
        case MediaFormat.MIMETYPE_AUDIO_MPEG:
        case MediaFormat.MIMETYPE_AUDIO_RAW:
            return true;
        case AUDIO_FFMPEG_MIME:
            return false;
        default:
            return false;
        }
    }

    /**
     * Custom keys stored next to the standard MediaFormat keys; the frame count is written and
     * read as a long.
     */
    public static final String KEY_FRAME_COUNT = "tp-frame-count";
    public static final String KEY_FILE_LENGTH = "tp-file-length";
    public static final String KEY_FF_PIXEL_FORMAT = "ff-pixel-format";

    /**
     * The tixel color keys hold tixel integer codes, where 2 stands for unspecified, not Android's
     * color constants.
     */
    public static final String KEY_TIXEL_COLOR_MODEL = "ff-colorspace";
    public static final String KEY_TIXEL_COLOR_TRANSFER_CHARCS = "tixel-color-transfer-charcs";
    public static final String KEY_TIXEL_COLOR_PRIMARIES = "tixel-color-primaries";

    public static final String KEY_SAR_WIDTH = "sar-width";
    public static final String KEY_SAR_HEIGHT = "sar-height";

    /**
     * The keys getPresetFormat reads from its query string, grouped by the type each value is
     * stored as; a key must be listed in one of these arrays to be read at all.
     */
    private static final String[] STRING_QUERY_KEYS = new String[] {
        MediaFormat.KEY_MIME
    };

    private static final String[] FLOAT_QUERY_KEYS = new String[] {
        "tixel-bitrate-size-ratio"
    };

    private static final String[] INT_QUERY_KEYS = new String[] {
        "tixel-g",
        MediaFormat.KEY_LATENCY
    };

    /**
     * Builds a format from a query-style string. For example mime=video/avc&tixel-g=30&latency=x
     * yields the string mime and the integer tixel-g 30, while the unparsable latency is dropped.
     * Keys not in the three arrays are ignored.
     */
    @Nullable
    public static MediaFormat getPresetFormat(@Nullable String value)
    {
        if (value == null) {
            return null;
        }

        // add a question mark so Uri.parse is happy.
        final Uri uri = Uri.parse("?" + value);
        if (uri == null) {
            return null;
        }

        final MediaFormat mediaFormat = new MediaFormat();

        for (String key : STRING_QUERY_KEYS) {
            final String property = uri.getQueryParameter(key);
            if (property == null) {
                continue;
            }
            mediaFormat.setString(key, property);
        }

        for (String key : INT_QUERY_KEYS) {
            final String property = uri.getQueryParameter(key);
            if (property == null) {
                continue;
            }
            // A parse failure skips only this key, so the other values still apply.
            int v;
            try {
                v = Integer.parseInt(property);
            } catch (Throwable e) {
                continue;
            }
            mediaFormat.setInteger(key, v);
        }

        for (String key : FLOAT_QUERY_KEYS) {
            final String property = uri.getQueryParameter(key);
            if (property == null) {
                continue;
            }
            float v;
            try {
                v = Float.parseFloat(property);
            } catch (Throwable e) {
                continue;
            }
            mediaFormat.setFloat(key, v);
        }

        return mediaFormat;
    }

    /**
     * A stored value of another type makes the typed MediaFormat getter throw; the catch turns
     * that into the default, as in getLong, getInteger and getString.
     */
    public static float getFloat(@Nullable MediaFormat format, String key, float defaultValue)
    {
        if ((format == null) || !format.containsKey(key)) {
            return defaultValue;
        }

        try {
            return format.getFloat(key);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    /**
     * The frame count lives under KEY_FRAME_COUNT as a long, so it must be written through
     * setFrameCount for this read to match its type.
     */
    public static long getFrameCount(MediaFormat format, long defaultValue)
    {
        return getLong(format, KEY_FRAME_COUNT, defaultValue);
    }

    public static void setFrameCount(MediaFormat format, long frameCount)
    {
        format.setLong(KEY_FRAME_COUNT, frameCount);
    }

    public static long getDuration(MediaFormat format, long defaultValue)
    {
        return getLong(format, MediaFormat.KEY_DURATION, defaultValue);
    }

    public static long getLong(@Nullable MediaFormat format, String key, long defaultValue)
    {
        if ((format == null) || !format.containsKey(key)) {
            return defaultValue;
        }

        try {
            return format.getLong(key);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getInteger(@Nullable MediaFormat format, String key, int defaultValue)
    {

        if ((format == null) || !format.containsKey(key)) {
            return defaultValue;
        }

        try {
            return format.getInteger(key);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int getHeight(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_HEIGHT, defaultValue);
    }

    public static int getRotation(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, "rotation-degrees", defaultValue);
    }

    public static int getWidth(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_WIDTH, defaultValue);
    }

    public static int getCropLeft(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, "crop-left", defaultValue);
    }

    public static int getCropRight(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, "crop-right", defaultValue);
    }

    public static int getCropTop(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, "crop-top", defaultValue);
    }

    public static int getCropBottom(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, "crop-bottom", defaultValue);
    }

    public static int getCroppedWidth(MediaFormat format, int defaultValue)
    {
        // defaultValue applies only to the uncropped width. Missing crop keys read as 0, which
        // disables the crop, since crop-right must be above 0.
        final int width = getWidth(format, defaultValue);
        final int cropRight = getCropRight(format, 0);
        final int cropLeft = getCropLeft(format, 0);
        int croppedWidth;
        // The crop is used when crop-right is above 0 and crop-left is not negative. Both edges
        // are inclusive, so left 0 and right 1919 give 1920. Otherwise the full width is used.
        if ((cropLeft >= 0) && (cropRight > 0)) {
            croppedWidth = cropRight - cropLeft + 1;
        } else {
            croppedWidth = width;
        }
        return croppedWidth;
    }

    /**
     * Width as displayed: for rotation 90 or 270 the cropped height is used, so a 1920x1080 stream
     * rotated 90 gives 1080. Any other rotation value, including 180 or a negative angle, keeps
     * the cropped width, and a missing size gives 0.
     */
    public static int getOrientedWidth(MediaFormat format)
    {
        int orientedWidth;
        switch (getRotation(format, 0)) {
        case 90:
        case 270:
            orientedWidth = getCroppedHeight(format, 0);
            break;
        default:
            orientedWidth = getCroppedWidth(format, 0);
        }
        return orientedWidth;
    }

    /**
     * Mirror of getOrientedWidth: the same 1920x1080 stream rotated 90 gives a height of 1920.
     */
    public static int getOrientedHeight(MediaFormat format)
    {
        int orientedHeight;
        switch (getRotation(format, 0)) {
        case 90:
        case 270:
            orientedHeight = getCroppedWidth(format, 0);
            break;
        default:
            orientedHeight = getCroppedHeight(format, 0);
        }
        return orientedHeight;
    }

    public static int getCroppedHeight(MediaFormat format, int defaultValue)
    {
        // defaultValue again covers only the uncropped height.
        final int height = getHeight(format, defaultValue);
        final int cropTop = getCropTop(format, 0);
        final int cropBottom = getCropBottom(format, 0);
        int croppedHeight;
        // This follows the same rule as width: crop-bottom must be above 0 and crop-top not
        // negative, with inclusive edges; otherwise the full height is used.
        if ((cropTop >= 0) && (cropBottom > 0)) {
            croppedHeight = cropBottom - cropTop + 1;
        } else {
            croppedHeight = height;
        }
        return croppedHeight;
    }

    /**
     * These Android color getters default to the local UNSPECIFIED constants (0) rather than a
     * caller value, so 0 means the key was absent or unspecified.
     */
    public static int getColorStandard(MediaFormat format)
    {
        return getInteger(format, MediaFormat.KEY_COLOR_STANDARD, COLOR_STANDARD_UNSPECIFIED);
    }

    public static int getColorRange(MediaFormat format)
    {
        return getInteger(format, MediaFormat.KEY_COLOR_RANGE, COLOR_RANGE_UNSPECIFIED);
    }

    public static int getColorTransfer(MediaFormat format)
    {
        return getInteger(format, MediaFormat.KEY_COLOR_TRANSFER, COLOR_TRANSFER_UNSPECIFIED);
    }

    /**
     * Returns the raw tixel code, 2 when the key is absent; unlike getColorDescription it does not
     * fall back to the Android color standard.
     */
    @ColorModel
    public static int getColorModel(@Nullable MediaFormat format)
    {
        return getInteger(format, KEY_TIXEL_COLOR_MODEL, 2);
    }

    /**
     * Each of model, primaries and transfer takes the tixel key when it holds something other than
     * 2 and is otherwise derived from the Android keys, so values set by parseCodecColorInfo or
     * copyColorInfo take precedence. For example a format holding only color-standard BT709 gives
     * model 1 and primaries 1. The range always comes from the Android key, mapped to 1 for full,
     * -1 for limited and 0 otherwise.
     */
    @NonNull
    public static ColorDescription getColorDescription(@NonNull MediaFormat format)
    {
        // 2 means unspecified for the tixel color keys
        @ColorModel int colorModel = getInteger(format, KEY_TIXEL_COLOR_MODEL, 2);
        @ColorTransferCharacteristics int colorTransfer = getInteger(format, KEY_TIXEL_COLOR_TRANSFER_CHARCS, 2);
        @ColorPrimaries int colorPrimaries = getInteger(format, KEY_TIXEL_COLOR_PRIMARIES, 2);

        // Read once because both the primaries fallback and the model fallback map from this same
        // standard.
        final int standard = getColorStandard(format);

        if (2 == colorPrimaries) {
            colorPrimaries = toColorPrimaries(standard);
        }
        if (2 == colorModel) {
            colorModel = toColorModel(standard);
        }
        if (2 == colorTransfer) {
            colorTransfer = fromAndroidColorTransfer(getColorTransfer(format));
        }

        return new ColorDescription(
                toColorRange(getColorRange(format)),
                colorModel,
                colorPrimaries,
                colorTransfer);
    }

    /**
     * Null when the format is null, lacks the key or holds a non-string value.
     */
    @Nullable
    public static String findString(@Nullable MediaFormat format, String key)
    {
        return getString(format, key, null);
    }

    public static String getString(@Nullable MediaFormat format, String key, String defaultValue)
    {
        if (format == null || !format.containsKey(key)) {
            return defaultValue;
        }

        try {
            return format.getString(key);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean isAudio(MediaFormat format)
    {
        return isAudioMime(format.getString(MediaFormat.KEY_MIME));
    }

    public static String getMimeType(@Nullable MediaFormat format, String defaultValue)
    {
        return getString(format, MediaFormat.KEY_MIME, defaultValue);
    }

    /**
     * Rows run in ascending level order, and estimateLevel relies on that order to return the
     * first, lowest level that fits. computeAvcBufferSize's thresholds repeat values from the
     * second and third columns.
     */
    private static final int[][] AVC_LEVEL_LIMITS = {
        // level, max macroblocks per second, max frame size in macroblocks, max bitrate in kbps
        { MediaCodecInfo.CodecProfileLevel.AVCLevel1,  1485,    99,    64 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel11, 3000,    396,   192 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel12, 6000,    396,   384 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel13, 11880,   396,   768 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel2,  11880,   396,   2000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel21, 19800,   792,   4000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel22, 20250,   1620,  4000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel3,  40500,   1620,  10000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel31, 108000,  3600,  14000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel32, 216000,  5120,  20000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel4,  245760,  8192,  20000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel41, 245760,  8192,  50000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel42, 522240,  8704,  50000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel5,  589824,  22080, 135000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel51, 983040,  36864, 240000 },
        { MediaCodecInfo.CodecProfileLevel.AVCLevel52, 2073600, 36864, 240000 },
    };

    /**
     * The lowest AVC level whose limits hold the size, frame rate and bitrate. Other mime types,
     * and streams beyond every level, give Integer.MAX_VALUE, which caps nothing.
     */
    public static int estimateLevel(String mime, int width, int height, int frameRate, int bitrate)
    {
        if (!MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            return Integer.MAX_VALUE;
        }
        // Frame size in 16x16 macroblocks after rounding each side up to 16: 1920x1080 gives
        // 1920*1088/256 = 8160. At 30 fps and 8000000 bps the first row passing all three tests is
        // AVCLevel4 (8160 <= 8192, 244800 <= 245760, 8000000 <= 20000000).
        final int frameSize = MathUtil.alignUp(width, 16) * MathUtil.alignUp(height, 16) / 256;
        for (int[] limit : AVC_LEVEL_LIMITS) {
            // The bitrate limit is in kbps, so it is multiplied by 1000L, which also widens the
            // comparison to long.
            if (frameSize <= limit[2] && frameSize * frameRate <= limit[1] && bitrate <= limit[3] * 1000L) {
                return limit[0];
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Only the AVC mime gets a computed size; every other codec string yields 0.
     */
    public static int getMaxBufferSizeForCodec(String codec, int width, int height, int ratio, int qp)
    {
        switch (codec) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return computeAvcBufferSize(width, height, ratio, qp);
        }
        return 0;
    }

    /**
     * The macroblock count picks a size from the frame-size thresholds, ratio times that count
     * picks one from the per-second thresholds, and the larger of the two wins. For 1920x1080 with
     * ratio 30, 8160 gives 2048 and 244800 gives 2048, so the result is 2048.
     */
    public static int computeAvcBufferSize(int width, int height, int ratio, int qp)
    {
        final int val = MathUtil.alignUp(width, 16) * MathUtil.alignUp(height, 16) / 256;
        return Math.max(getSmallFrameBufferSize(val), getLargeFrameBufferSize(ratio * val));
    }

    /**
     * Steps through 2, 8, 16, 32 and 64 times 1024 as the count passes each threshold; anything
     * above 36864 gets the top value.
     */
    private static int getSmallFrameBufferSize(int val)
    {
        return (val <= 8192) ? 2 * 1024 : (val <= 8704) ? 8 * 1024 : (val <= 22080) ? 16 * 1024 : (val <= 36864) ? 32 * 1024 : 64 * 1024;
    }

    /**
     * Same steps on the per-second scale; anything above 983040 gets 64 * 1024.
     */
    private static int getLargeFrameBufferSize(int val)
    {
        return (val <= 245760) ? 2 * 1024 : (val <= 522240) ? 8 * 1024 : (val <= 589824) ? 16 * 1024 : (val <= 983040) ? 32 * 1024 : 64 * 1024;
    }

    /**
     * Parses csd-0 of an AVC format and copies the color properties found there into the format,
     * never overwriting a key already present. A property equal to the fallback passed to
     * getU8Property, Integer.MAX_VALUE for range and 0x02 for the rest, counts as absent and
     * writes nothing. Primaries and transfer are written both as tixel codes and as the mapped
     * Android constants, while the color model only gets the tixel key.
     */
    static void applyAvcColorInfo(MediaFormat format) throws IOException
    {
        final ByteBuffer avcProfileLevel = ElementaryStreamSupport.parse(1, format.getByteBuffer("csd-0"));

        {
            final int colorRange = ElementaryStreamSupport.getU8Property(avcProfileLevel, 1, 1, Integer.MAX_VALUE);
            if ((Integer.MAX_VALUE != colorRange) && !format.containsKey(MediaFormat.KEY_COLOR_RANGE)) {
                // Any range value other than 0 is stored as full range.
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, (colorRange == 0) ? MediaFormat.COLOR_RANGE_LIMITED : MediaFormat.COLOR_RANGE_FULL);
            }
        }
        {
            final int colorSpace = ElementaryStreamSupport.getU8Property(avcProfileLevel, 1, 2, 0x02);
            if ((0x02 != colorSpace) && !format.containsKey(KEY_TIXEL_COLOR_MODEL)) {
                format.setInteger(KEY_TIXEL_COLOR_MODEL, colorSpace);
            }
        }
        {
            final int colorPrimaries = ElementaryStreamSupport.getU8Property(avcProfileLevel, 1, 4, 0x02);
            if (0x02 != colorPrimaries) {
                if (!format.containsKey(KEY_TIXEL_COLOR_PRIMARIES)) {
                    format.setInteger(KEY_TIXEL_COLOR_PRIMARIES, colorPrimaries);
                }
                if (!format.containsKey(MediaFormat.KEY_COLOR_STANDARD)) {
                    // A primaries code with no Android equivalent is stored as
                    // COLOR_STANDARD_UNSPECIFIED (0).
                    format.setInteger(MediaFormat.KEY_COLOR_STANDARD, toAndroidColorStandard(colorPrimaries));
                }
            }
        }
        {
            final int colorTransferCharacteristics = ElementaryStreamSupport.getU8Property(avcProfileLevel, 1, 3, 0x02);
            if (0x02 != colorTransferCharacteristics) {
                if (!format.containsKey(KEY_TIXEL_COLOR_TRANSFER_CHARCS)) {
                    format.setInteger(KEY_TIXEL_COLOR_TRANSFER_CHARCS, colorTransferCharacteristics);
                }
                if (!format.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
                    // Codes 1 and 6 both become SDR video; unmapped codes are stored as
                    // COLOR_TRANSFER_UNSPECIFIED.
                    format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, toAndroidColorTransfer(colorTransferCharacteristics));
                }
            }
        }
    }

    /**
     * Same steps as applyAvcColorInfo with HEVC parsing of csd-0; the two must stay in step so
     * that both codecs fill the same keys in the same way.
     */
    static void applyHevcColorInfo(MediaFormat format) throws IOException
    {
        final ByteBuffer hevcProfileLevel = ElementaryStreamSupport.parse(2, format.getByteBuffer("csd-0"));

        {
            final int colorRange = ElementaryStreamSupport.getU8Property(hevcProfileLevel, 2, 1, Integer.MAX_VALUE);
            if ((Integer.MAX_VALUE != colorRange) && !format.containsKey(MediaFormat.KEY_COLOR_RANGE)) {
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, (colorRange == 0) ? MediaFormat.COLOR_RANGE_LIMITED : MediaFormat.COLOR_RANGE_FULL);
            }
        }
        {
            final int colorSpace = ElementaryStreamSupport.getU8Property(hevcProfileLevel, 2, 2, 0x02);
            if ((0x02 != colorSpace) && !format.containsKey(KEY_TIXEL_COLOR_MODEL)) {
                format.setInteger(KEY_TIXEL_COLOR_MODEL, colorSpace);
            }
        }
        {
            final int colorPrimaries = ElementaryStreamSupport.getU8Property(hevcProfileLevel, 2, 4, 0x02);
            if (0x02 != colorPrimaries) {
                if (!format.containsKey(KEY_TIXEL_COLOR_PRIMARIES)) {
                    format.setInteger(KEY_TIXEL_COLOR_PRIMARIES, colorPrimaries);
                }
                if (!format.containsKey(MediaFormat.KEY_COLOR_STANDARD)) {
                    format.setInteger(MediaFormat.KEY_COLOR_STANDARD, toAndroidColorStandard(colorPrimaries));
                }
            }
        }
        {
            final int colorTransferCharacteristics = ElementaryStreamSupport.getU8Property(hevcProfileLevel, 2, 3, 0x02);
            if (0x02 != colorTransferCharacteristics) {
                if (!format.containsKey(KEY_TIXEL_COLOR_TRANSFER_CHARCS)) {
                    format.setInteger(KEY_TIXEL_COLOR_TRANSFER_CHARCS, colorTransferCharacteristics);
                }
                if (!format.containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
                    format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, toAndroidColorTransfer(colorTransferCharacteristics));
                }
            }
        }
    }

    /**
     * Dispatches on the mime; formats other than AVC and HEVC are left unchanged. It must run
     * before getColorDescription for the codec-derived values to be seen there.
     */
    public static void parseCodecColorInfo(@NonNull MediaFormat format) throws Exception
    {
        switch (getMimeType(format, null)) {
        case MediaFormat.MIMETYPE_VIDEO_AVC:
            applyAvcColorInfo(format);
            break;
        case MediaFormat.MIMETYPE_VIDEO_HEVC:
            applyHevcColorInfo(format);
            break;
        }
    }

    /**
     * The frame rate may be stored as a float or an int. The float read fails on an int entry and
     * returns -1, so an int 30 comes back as 30.0f. A negative stored rate also ends at the
     * default.
     */
    public static float getFrameRate(MediaFormat format, float defaultValue)
    {
        final float floatFrameRate = MediaFormatSupport.getFloat(format, MediaFormat.KEY_FRAME_RATE, -1);
        if (floatFrameRate >= 0) {
            return floatFrameRate;
        }
        final int intFrameRate = MediaFormatSupport.getInteger(format, MediaFormat.KEY_FRAME_RATE, -1);
        if (intFrameRate >= 0) {
            return (float) intFrameRate;
        }
        return defaultValue;
    }

    public static int getPcmEncoding(MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_PCM_ENCODING, defaultValue);
    }

    /**
     * 16-bit PCM is assumed when the encoding key is absent.
     */
    public static int getDefaultPcmEncoding(MediaFormat format)
    {
        return getPcmEncoding(format, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Returns the size in bytes of one sample for the encoding: 2 for 16-bit, 1 for 8-bit, 4 for
     * float, and 0 for any other encoding.
     */
    public static int toChannelCount(int encoding)
    {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Bytes per frame across all channels: float stereo gives 4 * 2 = 8, and an unknown encoding
     * gives 0. The channel count is read straight from the format, with no default.
     */
    public static int getAudioFrameSize(MediaFormat format)
    {
        return getBufferSizeForChannels(getPcmEncoding(format, AudioFormat.ENCODING_PCM_16BIT), format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    }

    public static int getBufferSizeForChannels(int pcmEncoding, int channelCount)
    {
        return toChannelCount(pcmEncoding) * channelCount;
    }

    /**
     * Only mono and stereo are mapped; any other count gives CHANNEL_INVALID.
     */
    public static int toChannelMask(int channels)
    {
        switch (channels) {
        case 1:
            return AudioFormat.CHANNEL_OUT_MONO;
        case 2:
            return AudioFormat.CHANNEL_OUT_STEREO;
        default:
            return AudioFormat.CHANNEL_INVALID;
        }
    }

    /**
     * The single-argument getters here default to 0 when the key is missing.
     */
    public static int getSampleRate(MediaFormat format)
    {
        return getSampleRate(format, 0);
    }

    public static int getSampleRate(MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_SAMPLE_RATE, defaultValue);
    }

    public static int getChannelCount(MediaFormat format)
    {
        return getChannelCountOrDefault(format, 0);
    }

    public static int getChannelCountOrDefault(MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_CHANNEL_COUNT, defaultValue);
    }

    public static int getChannelMask(MediaFormat format)
    {
        return getChannelMaskOrDefault(format, 0);
    }

    public static int getChannelMaskOrDefault(MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_CHANNEL_MASK, defaultValue);
    }

    public static int getMaxInputSize(MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_MAX_INPUT_SIZE, defaultValue);
    }

    public static int getBitRate(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, MediaFormat.KEY_BIT_RATE, defaultValue);
    }

    public static int getBitrateMode(@Nullable MediaFormat format, int defaultValue)
    {
        return getInteger(format, "bitrate-mode", defaultValue);
    }

    /**
     * Local zero values for unspecified, used as defaults by the color getters and returned by the
     * to-Android mappings when a code has no match.
     */
    public static final int COLOR_STANDARD_UNSPECIFIED = 0;
    public static final int COLOR_RANGE_UNSPECIFIED = 0;
    public static final int COLOR_TRANSFER_UNSPECIFIED = 0;

    /**
     * Inverse of toAndroidColorStandard for the four mapped standards, so those round-trip; any
     * other standard, including unspecified 0, gives the tixel unspecified code 2.
     */
    @ColorPrimaries
    static int toColorPrimaries(int standard)
    {
        switch (standard) {
        case MediaFormat.COLOR_STANDARD_BT709:
            return 1;
        case MediaFormat.COLOR_STANDARD_BT601_PAL:
            return 5;
        case MediaFormat.COLOR_STANDARD_BT601_NTSC:
            return 6;
        case MediaFormat.COLOR_STANDARD_BT2020:
            return 9;
        default:
            return 2;
        }
    }

    static int toAndroidColorStandard(@ColorPrimaries int colorPrimaries)
    {
        switch (colorPrimaries) {
        case 1:
            return MediaFormat.COLOR_STANDARD_BT709;
        case 5:
            return MediaFormat.COLOR_STANDARD_BT601_PAL;
        case 6:
            return MediaFormat.COLOR_STANDARD_BT601_NTSC;
        case 9:
            return MediaFormat.COLOR_STANDARD_BT2020;
        default:
            return COLOR_STANDARD_UNSPECIFIED;
        }
    }

    /**
     * Uses the same codes as toColorPrimaries, so a given standard yields a matching model and
     * primaries pair.
     */
    @ColorModel
    static int toColorModel(int standard)
    {
        switch (standard) {
        case MediaFormat.COLOR_STANDARD_BT709:
            return 1;
        case MediaFormat.COLOR_STANDARD_BT601_PAL:
            return 5;
        case MediaFormat.COLOR_STANDARD_BT601_NTSC:
            return 6;
        case MediaFormat.COLOR_STANDARD_BT2020:
            return 9;
        default:
            return 2;
        }
    }

    /**
     * ColorDescription receives this tri-state rather than the Android constant; unspecified and
     * unknown ranges become 0.
     */
    @TriState
    static int toColorRange(int range)
    {
        switch (range) {
        case MediaFormat.COLOR_RANGE_FULL:
            return 1;
        case MediaFormat.COLOR_RANGE_LIMITED:
            return -1;
        default:
            return 0;
        }
    }

    /**
     * Both 1 and 6 collapse to SDR video, so fromAndroidColorTransfer turns a 6 into 1 on the way
     * back.
     */
    static int toAndroidColorTransfer(@ColorTransferCharacteristics int transfer)
    {
        switch (transfer) {
        case 1:
        case 6:
            return MediaFormat.COLOR_TRANSFER_SDR_VIDEO;
        case 18:
            return MediaFormat.COLOR_TRANSFER_HLG;
        case 16:
            return MediaFormat.COLOR_TRANSFER_ST2084;
        case 8:
            return MediaFormat.COLOR_TRANSFER_LINEAR;
        default:
            return COLOR_TRANSFER_UNSPECIFIED;
        }
    }

    /**
     * Unspecified or unknown Android transfers give 2, which getColorDescription then passes into
     * the ColorDescription unchanged.
     */
    @ColorTransferCharacteristics
    static int fromAndroidColorTransfer(int transfer)
    {
        switch (transfer) {
        case MediaFormat.COLOR_TRANSFER_HLG:
            return 18;
        case MediaFormat.COLOR_TRANSFER_ST2084:
            return 16;
        case MediaFormat.COLOR_TRANSFER_LINEAR:
            return 8;
        case MediaFormat.COLOR_TRANSFER_SDR_VIDEO:
            return 1;
        default:
            return 2;
        }
    }

    /**
     * Copies the six color keys only where the target lacks them, so values already on the target
     * win. Every key is read and written as an integer, matching how the apply methods store them.
     */
    public static void copyColorInfo(MediaFormat to, MediaFormat from)
    {
        for (final String key : new String[] {
            MediaFormat.KEY_COLOR_RANGE,
            MediaFormat.KEY_COLOR_STANDARD,
            MediaFormat.KEY_COLOR_TRANSFER,

            KEY_TIXEL_COLOR_MODEL,
            KEY_TIXEL_COLOR_PRIMARIES,
            KEY_TIXEL_COLOR_TRANSFER_CHARCS
        })
        {
            if (!to.containsKey(key) && from.containsKey(key)) {
                to.setInteger(key, from.getInteger(key));
            }
        }
    }
}
