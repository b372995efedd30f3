/*
 * Maps sticker part and action names to integer codes and back, checks bone indices and file
 * suffixes, and sorts a size into an aspect class. The name-to-code and code-to-name methods use
 * the same numbers, so for any name that matches, getPartName(parsePartType(s), d) returns the
 * prefix that matched.
 */
package com.taobao.taopai.stage.content;

public abstract class StickerUtils {
    public static boolean isValidBoneIndex(int boneIndex) {
        // Accepts 0 through 31, inclusive.
        return boneIndex >= 0 && boneIndex <= 31;
    }

    public static int parsePartType(String partName) {
        // Matches by prefix in this order, so "eyebrow" gives 1 and "earring" gives 3; null or no
        // match gives -1.
        if (partName != null) {
            if (partName.startsWith("head")) return 0;
            if (partName.startsWith("eye")) return 1;
            if (partName.startsWith("nose")) return 2;
            if (partName.startsWith("ear")) return 3;
            if (partName.startsWith("mouth")) return 4;
            if (partName.startsWith("chin")) return 5;
            if (partName.startsWith("shoulder")) return 6;
            if (partName.startsWith("frame")) return 16;
            if (partName.startsWith("foreground")) return 17;
            if (partName.startsWith("3D")) return 32;
            if (partName.startsWith("face")) return 49;
        }
        return -1;
    }

    public static String getPartName(int bindingType, String defaultName) {
        switch(bindingType) {
            case 0: return "head";
            case 1: return "eye";
            case 2: return "nose";
            case 4: return "mouth";
            case 5: return "chin";
            case 3: return "ear";
            case 6: return "shoulder";
            case 16: return "frame";
            case 17: return "foreground";
            case 49: return "face";
            case 32: return "3D";
        }
        // Codes not listed, such as 7 or -1, fall back to defaultName.
        return defaultName;
    }

    public static String getActionName(int actionType) {
        switch (actionType) {
            case 0:
                return "openmouth";
            case 1:
                return "eyebrow";
            case 2:
                return "blink";
            case 3:
                return "nod";
        }
        return "";
    }

    public static int parseActionType(String name) {
        if (name == null) {
            return -1;
        }
        // Exact, case-sensitive match, unlike the prefix test in parsePartType.
        switch (name) {
            case "openmouth":
                return 0;
            case "eyebrow":
                return 1;
            case "blink":
                return 2;
            case "nod":
                return 3;
        }
        return -1;
    }

    public static boolean isJsonFile(String href) {
        // Case-sensitive suffix test; a null href throws NullPointerException.
        return href.endsWith(".json");
    }

    public static boolean isImageFile(String href) {
        return href.endsWith(".png") || href.endsWith(".jpg");
    }

    public static int classifyAspect(int width, int height) {
        // The ratio checks run from widest down: 1920x1080 (1.78) gives 8, 3000x1000 gives 32,
        // 1200x1000 gives 2, 1080x1920 (0.56) gives 0, and 100x500 (0.2) gives 4. Because of float
        // division, height 0 yields Infinity (32) for a positive width, and NaN (4) when width is
        // also 0.
        final float r = (float)width / (float)height;
        if (r > 2.0f) {
            return 32;
        }
        if (r > 25.0f / 18.0f) {
            return 8;
        }
        if (r > 1.5f) {
            return 1;
        }
        if (r > 1.0f) {
            return 2;
        }
        if (r > 0.225f) { // 18/80
            return 0;
        }
        return 4;
    }
}
