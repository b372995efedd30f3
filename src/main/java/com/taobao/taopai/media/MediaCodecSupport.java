/*
 * Chooses an H.264 profile and level from an encoder's capabilities, and builds video formats
 * padded to the encoder's alignment. findProfileLevel hands the AVC profile list and the requested
 * format to selectLatencyProfileLevel, which tries profiles in turn through findHighestLevel;
 * other MIME types get null. createVideoFormat records the unpadded size as crop keys.
 * createEncoderInfo gets a MediaCodecInfo by briefly creating an encoder.
 */
package com.taobao.taopai.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecInfo.VideoCapabilities;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.Nullable;

import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.math.MathUtil;

import java.io.IOException;

public class MediaCodecSupport {
    @Nullable
    public static CodecProfileLevel findProfileLevel(
        @Nullable MediaCodecInfo codecInfo,
        String mimeType,
        MediaFormat format
    ) {
        CodecCapabilities caps = codecInfo.getCapabilitiesForType(mimeType);
        if (null == caps) {
            return null;
        }
        switch (mimeType) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return selectLatencyProfileLevel(caps.profileLevels, format);
        }
        return null;
    }

    @Nullable
    public static CodecProfileLevel findHighestLevel(
        @Nullable CodecProfileLevel[] profileLevels,
        int profile
    ) {
        if (null == profileLevels) {
            return null;
        }
        // Keeps the entry with the greatest level among those of the requested profile, and on
        // ties keeps the first one seen. Example: {Main/4, High/8, High/32, High/16} searched for
        // High gives High/32, and searched for Baseline gives null.
        CodecProfileLevel candidate = null;
        for (CodecProfileLevel pl : profileLevels) {
            if (profile == pl.profile) {
                if (null == candidate) {
                    candidate = pl;
                }
                if (candidate.level < pl.level) {
                    candidate = pl;
                }
            }
        }
        return candidate;
    }

    public static CodecProfileLevel selectLatencyProfileLevel(
        @Nullable CodecProfileLevel[] profileLevels,
        MediaFormat format
    ) {
        // A format without the "latency" key reads as -1, which is not zero, so it still gets High
        // first.
        final int latency = MediaFormatSupport.getInteger(format, "latency", -1);

        CodecProfileLevel candidate;

        // unless zero latency is requested, prefer High, then Main; fall back to Baseline
        if (0 != latency) {
            candidate = findHighestLevel(profileLevels, CodecProfileLevel.AVCProfileHigh);
            if (null != candidate) {
                return candidate;
            }
        }

        if (0 != latency) {
            candidate = findHighestLevel(profileLevels, CodecProfileLevel.AVCProfileMain);
            if (null != candidate) {
                return candidate;
            }
        }

        // Baseline is the only profile tried for latency 0. Like each earlier step, this returns
        // null when the list is null or holds no matching entry.
        return findHighestLevel(profileLevels, CodecProfileLevel.AVCProfileBaseline);
    }

    /**
     * The encoder is released in finally even if getCodecInfo throws, so only the returned
     * MediaCodecInfo outlives the call.
     */
    public static MediaCodecInfo createEncoderInfo(String mimeType) throws IOException {
        MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
        try {
            return codec.getCodecInfo();
        } finally {
            codec.release();
        }
    }

    public static MediaFormat createVideoFormat(MediaCodecInfo codecInfo, String mimeType, int width, int height) {
        CodecCapabilities caps = codecInfo.getCapabilitiesForType(mimeType);
        int w = width;
        int h = height;
        // VideoCapabilities exists only from API 21, so on older releases the format keeps the
        // requested size and no crop keys are added.
        if (Build.VERSION.SDK_INT >= 21) {
            VideoCapabilities vc = caps.getVideoCapabilities();
            int widthAlignment = vc.getWidthAlignment();
            int heightAlignment = vc.getHeightAlignment();

            w = MathUtil.alignUp(width, widthAlignment);
            h = MathUtil.alignUp(height, heightAlignment);
        }

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, w, h);

        // Both crop keys are written when alignment changed either dimension, and they hold the
        // inclusive last column and row of the requested size. MediaMuxer applies a crop only
        // when both crop-right and crop-bottom are positive.
        if (w != width || h != height) {
            // Example: a requested 1080x1920 whose aligned width differs gives crop-right 1079 and
            // crop-bottom 1919, while the format's own size stays the aligned one.
            format.setInteger("crop-right", width - 1);
            format.setInteger("crop-bottom", height - 1);
        }

        return format;
    }

    /**
     * A null or empty list gives false; an entry with the profile at any level gives true.
     */
    public static boolean hasProfile(@Nullable CodecProfileLevel[] profileLevels, int profile) {
        if (null != profileLevels) {
            for (CodecProfileLevel pl : profileLevels) {
                if (pl.profile == profile) {
                    return true;
                }
            }
        }
        return false;
    }
}
