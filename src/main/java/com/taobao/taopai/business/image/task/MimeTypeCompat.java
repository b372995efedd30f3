package com.taobao.taopai.business.image.task;

import android.text.TextUtils;

public class MimeTypeCompat {

    /**
     * A case-insensitive substring match, so "image/png" and "IMAGE/JPEG" match but "image/jpg"
     * does not. Null or empty gives false.
     */
    public static boolean isStaticImage(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            for (String subtype : imageSubtypes) {
                if (mimeType.toLowerCase().contains(subtype)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String gifSubtype = "gif";

    public static boolean isGif(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().contains(gifSubtype);
    }


    public static String imageSubtypes[] = {"png", "jpeg"};

    /** Types handed back as they are when the original format is to be kept. */
    public static boolean isOriginalFormatType(String mimeType) {
        return isStaticImage(mimeType) || isGif(mimeType);
    }

    /** Types a small upright image may be copied in without re-encoding. */
    public static boolean isCopyableType(String mimeType) {
        return isStaticImage(mimeType);
    }
}
