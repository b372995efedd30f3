/*
 * Video encoder built on EncoderContext, created either from a numeric codec id or from an encoder
 * name such as libx264. It adds encodeImage, which takes an Android Image, encodeVideo, which
 * takes only a Packet, and width and height getters that AVSupport reads when building
 * MediaFormats. The string constants are x264 option names and values. Each call checks this
 * context first, then passes the Packet's native pointer through without checking it, so the
 * Packet must still be open.
 */
package com.taobao.taopai.media.ff;

import android.media.Image;

public class VideoEncoderContext extends EncoderContext {
    public final static    String ENCODER_X264 = "libx264";

    public final static String OPT_S_X264_PROFILE            = "profile";
    public final static String OPT_S_X264_PRESET             = "preset";
    public final static String OPT_S_X264_TUNE               = "tune";
    public final static String OPT_S_X264_CODER              = "coder";
    public final static String OPT_B_X264_MBTREE             = "mbtree";
    public final static String OPT_I_X264_CRF                = "crf";
    public final static String OPT_I_X264_SCENECUT_THRESHOLD = "sc_threshold";
    public final static String OPT_I_X264_RC_LOOKAHEAD      = "rc-lookahead";
    public final static String OPT_I_X264_WEIGHTP            = "weightp";

    public final static String X264_PRESET_VERYFAST = "veryfast";
    public final static String X264_PRESET_ULTRAFAST = "ultrafast";
    public final static String X264_PRESET_FAST = "fast";
    public final static String X264_PRESET_MEDIUM = "medium";

    public final static String X264_TUNE_ZEROLATENCY = "zerolatency";

    public final static String X264_PROFILE_BASELINE = "baseline";
    public final static String X264_PROFILE_HIGH = "high";

    public final static String X264_CODER_CAVLC = "cavlc";
    public final static String X264_CODER_CABAC = "cabac";

    public final static String X264_WEIGHTP_NONE = "none";

    public VideoEncoderContext(int libavcodecId) {
        super(0/*AVMEDIA_TYPE_VIDEO*/, libavcodecId, null);
    }

    public VideoEncoderContext(String name) {
        // The id is -1 and only the name is given.
        super(0/*AVMEDIA_TYPE_VIDEO*/, -1, name);
    }

    public int encodeImage(Image image, Packet packet) {
        checkAlive();
        // Null arguments fail here with NullPointerException instead of reaching native code.
        if (image == null) throw new NullPointerException();
        if (packet == null) throw new NullPointerException();
        // The native result code is returned unchanged.
        return nEncodeImage(nPtr, image, packet.nPtr);
    }

    public int encodeVideo(Packet packet) {
        checkAlive();
        if (packet == null) throw new NullPointerException();
        return nEncodeVideo(nPtr, packet.nPtr);
    }

    /**
     * Read from the native context through INDEX_HEIGHT; INDEX_WIDTH works the same way below.
     */
    public int getHeight() {
        checkAlive();
        return nGetI(nPtr, INDEX_HEIGHT);
    }

    public int getWidth() {
        checkAlive();
        return nGetI(nPtr, INDEX_WIDTH);
    }
}
