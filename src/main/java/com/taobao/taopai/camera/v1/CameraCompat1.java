/*
 * Converts between the string-valued settings of the legacy android.hardware.Camera.Parameters API
 * and integer codes, and turns that API's list-based capability queries into int arrays. Each kind
 * of setting is a pair of parallel arrays: the mode string at index i maps to the integer code at
 * the same index, and indexOf searches the strings linearly. mapToValues applies one pair to a
 * whole list of supported modes, while the parse and format methods convert a single value in each
 * direction. The other helpers flatten sizes and formats into int arrays, drop duplicate sizes,
 * and return the shared empty arrays when input is null or a parameter query fails.
 */
package com.taobao.taopai.camera.v1;

import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraCompat1 {
    private static final String TAG = "CameraCompat1";
    /**
     * Shared zero-length results for null or empty input, so callers may get the same instance
     * back many times.
     */
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final int[][] EMPTY_INTV_ARRAY = new int[0][];

    /**
     * Parallel with antibandingValues. Both arrays must keep the same length and order, and
     * formatAntibanding must stay their exact inverse.
     */
    private static final String[] antibandingModes = {
        Parameters.ANTIBANDING_OFF,
        Parameters.ANTIBANDING_AUTO,
        Parameters.ANTIBANDING_50HZ,
        Parameters.ANTIBANDING_60HZ,
    };

    private static final int[] antibandingValues = {
        0,
        3,
        1,
        2,
    };

    private static final String[] focusModes = {
        Parameters.FOCUS_MODE_AUTO,
        Parameters.FOCUS_MODE_EDOF,
        Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
        Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
        Parameters.FOCUS_MODE_MACRO,
    };

    /**
     * Code for the focus mode at the same index of focusModes. formatFocusMode reverses each pair,
     * for example 4 back to FOCUS_MODE_CONTINUOUS_PICTURE.
     */
    private static final int[] focusValues = {
        1,
        5,
        4,
        3,
        2,
    };

    /**
     * Calls equals on the non-null table entry, so a null key matches nothing and gives -1 instead
     * of throwing.
     */
    static int indexOf(String[] values, String key) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the code paired with key, or defaultValue when key is not in the table, which
     * includes a null key.
     */
    static int lookupInt(String[] values, int[] mapping, String key, int defaultValue) {
        final int index = indexOf(values, key);
        if (index >= 0) {
            defaultValue = mapping[index];
        }
        return defaultValue;
    }

    @NonNull
    static int[] toIntArray(@Nullable List<Integer> list) {
        // Null and empty input both return the shared empty array rather than a new one.
        if (null == list || list.isEmpty()) {
            return EMPTY_INT_ARRAY;
        }
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; ++i) {
            // Each Integer is unboxed into the primitive slot, and list order is kept.
            array[i] = list.get(i);
        }
        return array;
    }

    @NonNull
    static int[][] toIntArrays(@Nullable List<int[]> list) {
        if (null == list || list.isEmpty()) {
            return EMPTY_INTV_ARRAY;
        }
        // The zero-length constant makes toArray allocate a new array of the list's size, so the
        // shared constant is never filled.
        return list.toArray(EMPTY_INTV_ARRAY);
    }

    @NonNull
    static int[] toAntibandingValues(@Nullable List<String> list) {
        return mapToValues(list, antibandingModes, antibandingValues);
    }

    @NonNull
    static int[] toFocusValues(List<String> list) {
        return mapToValues(list, focusModes, focusValues);
    }

    @NonNull
    static int[] toFlashValues(List<String> list) {
        // Built on each call and paired by index with cameraFlashValues. toFlashMode is the
        // reverse mapping for codes 0, 2, 3, 4 and 5.
        final String[] flashModes = {
                Parameters.FLASH_MODE_OFF,
                Parameters.FLASH_MODE_TORCH,
                Parameters.FLASH_MODE_ON,
                Parameters.FLASH_MODE_AUTO,
                Parameters.FLASH_MODE_RED_EYE,
        };

        final int[] cameraFlashValues = {
                0,
                2,
                3,
                4,
                5,
        };

        return mapToValues(list, flashModes, cameraFlashValues);
    }

    @NonNull
    static int[] toColorEffectValues(List<String> list) {
        // Paired by index with cameraColorEffectValues, where each code equals its index, so
        // formatColorEffect maps code n back to entry n.
        final String[] colorEffects = {
                Parameters.EFFECT_NONE,
                Parameters.EFFECT_MONO,
                Parameters.EFFECT_NEGATIVE,
                Parameters.EFFECT_SOLARIZE,
                Parameters.EFFECT_SEPIA,
                Parameters.EFFECT_POSTERIZE,
                Parameters.EFFECT_WHITEBOARD,
                Parameters.EFFECT_BLACKBOARD,
                Parameters.EFFECT_AQUA,
        };

        final int[] cameraColorEffectValues = {
                0,
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
        };

        return mapToValues(list, colorEffects, cameraColorEffectValues);
    }

    @NonNull
    static int[] toSceneValues(List<String> list) {
        // Paired by index with cameraSceneValues. The codes are not in table order, so
        // formatSceneMode lists every pair and must change together with these two arrays.
        final String[] sceneModes = {
                Parameters.SCENE_MODE_AUTO,
                Parameters.SCENE_MODE_ACTION,
                Parameters.SCENE_MODE_BARCODE,
                Parameters.SCENE_MODE_BEACH,
                Parameters.SCENE_MODE_CANDLELIGHT,
                Parameters.SCENE_MODE_FIREWORKS,
                Parameters.SCENE_MODE_HDR,
                Parameters.SCENE_MODE_LANDSCAPE,
                Parameters.SCENE_MODE_NIGHT,
                Parameters.SCENE_MODE_NIGHT_PORTRAIT,
                Parameters.SCENE_MODE_PARTY,
                Parameters.SCENE_MODE_PORTRAIT,
                Parameters.SCENE_MODE_SNOW,
                Parameters.SCENE_MODE_SPORTS,
                Parameters.SCENE_MODE_STEADYPHOTO,
                Parameters.SCENE_MODE_SUNSET,
                Parameters.SCENE_MODE_THEATRE,
        };

        final int[] cameraSceneValues = {
                0,
                2,
                16,
                8,
                15,
                12,
                18,
                4,
                5,
                6,
                14,
                3,
                9,
                13,
                11,
                10,
                7,
        };

        return mapToValues(list, sceneModes, cameraSceneValues);
    }

    @NonNull
    static int[] toWhiteBalanceValues(List<String> list) {
        // Paired by index with cameraModes, and formatWhiteBalance is the reverse lookup.
        final String[] whiteBalanceModes = {
                Parameters.WHITE_BALANCE_AUTO,
                Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
                Parameters.WHITE_BALANCE_DAYLIGHT,
                Parameters.WHITE_BALANCE_FLUORESCENT,
                Parameters.WHITE_BALANCE_INCANDESCENT,
                Parameters.WHITE_BALANCE_SHADE,
                Parameters.WHITE_BALANCE_TWILIGHT,
                Parameters.WHITE_BALANCE_WARM_FLUORESCENT,
        };

        final int[] cameraModes = {
                1,
                6,
                5,
                3,
                2,
                8,
                7,
                4,
        };

        return mapToValues(list, whiteBalanceModes, cameraModes);
    }

    /**
     * Keeps input order and duplicates, and drops any string not in mappedValues. For flash, a
     * list of FLASH_MODE_AUTO, an unknown string and FLASH_MODE_TORCH gives {4, 2}. mappedValues
     * and cameraValues must have the same length.
     */
    @NonNull
    static int[] mapToValues(@Nullable List<String> list, String[] mappedValues, int[] cameraValues) {
        if (null == list || list.isEmpty()) {
            return EMPTY_INT_ARRAY;
        }
        List<Integer> cameraModes = new ArrayList<>();
        for (String mode : list) {
            int index = indexOf(mappedValues, mode);
            if (index >= 0) {
                cameraModes.add(cameraValues[index]);
            }
        }
        return toIntArray(cameraModes);
    }

    /**
     * An unrecognised or null string falls back to 0, the code for ANTIBANDING_OFF.
     */
    static int parseAntibanding(String value) {
        return lookupInt(antibandingModes, antibandingValues, value, 0);
    }

    /**
     * Inverse of the antibanding table. Any code outside 0 to 3 gives null.
     */
    static String formatAntibanding(int value) {
        switch (value) {
        case 0:
            return Parameters.ANTIBANDING_OFF;
        case 1:
            return Parameters.ANTIBANDING_50HZ;
        case 2:
            return Parameters.ANTIBANDING_60HZ;
        case 3:
            return Parameters.ANTIBANDING_AUTO;
        default:
            return null;
        }
    }

    /**
     * Unrecognised strings give 0, which formatFocusMode has no case for, so an unknown mode
     * converted back ends as null.
     */
    static int parseFocusMode(String value) {
        return lookupInt(focusModes, focusValues, value, 0);
    }

    static String formatFocusMode(int value) {
        switch (value) {
        case 1:
            return Parameters.FOCUS_MODE_AUTO;
        case 2:
            return Parameters.FOCUS_MODE_MACRO;
        case 3:
            return Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        case 4:
            return Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        case 5:
            return Parameters.FOCUS_MODE_EDOF;
        default:
            return null;
        }
    }

    /**
     * Returns null when the camera reports no flash modes. Otherwise the mode comes from value
     * alone; the supported list is checked only for emptiness, not for whether it contains that
     * mode. Code 1 and any other unlisted code also give null.
     */
    static String toFlashMode(int value, Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        if (null == modes || modes.size() == 0) {
            return null;
        }
        switch (value) {
        case 0:
            return Parameters.FLASH_MODE_OFF;
        case 3:
            return Parameters.FLASH_MODE_ON;
        case 2:
            return Parameters.FLASH_MODE_TORCH;
        case 4:
            return Parameters.FLASH_MODE_AUTO;
        case 5:
            return Parameters.FLASH_MODE_RED_EYE;
        default:
            return null;
        }
    }

    static String formatColorEffect(int value) {
        switch (value) {
        case 0:
            return Parameters.EFFECT_NONE;
        case 1:
            return Parameters.EFFECT_MONO;
        case 2:
            return Parameters.EFFECT_NEGATIVE;
        case 3:
            return Parameters.EFFECT_SOLARIZE;
        case 4:
            return Parameters.EFFECT_SEPIA;
        case 5:
            return Parameters.EFFECT_POSTERIZE;
        case 6:
            return Parameters.EFFECT_WHITEBOARD;
        case 7:
            return Parameters.EFFECT_BLACKBOARD;
        case 8:
            return Parameters.EFFECT_AQUA;
        default:
            return null;
        }
    }

    /**
     * Reverse of the pairing used in toSceneValues. Codes 1 and 17, and any code above 18, give
     * null.
     */
    static String formatSceneMode(int value) {
        switch (value) {
        case 0:
            return Parameters.SCENE_MODE_AUTO;
        case 2:
            return Parameters.SCENE_MODE_ACTION;
        case 16:
            return Parameters.SCENE_MODE_BARCODE;
        case 8:
            return Parameters.SCENE_MODE_BEACH;
        case 15:
            return Parameters.SCENE_MODE_CANDLELIGHT;
        case 12:
            return Parameters.SCENE_MODE_FIREWORKS;
        case 18:
            return Parameters.SCENE_MODE_HDR;
        case 4:
            return Parameters.SCENE_MODE_LANDSCAPE;
        case 5:
            return Parameters.SCENE_MODE_NIGHT;
        case 6:
            return Parameters.SCENE_MODE_NIGHT_PORTRAIT;
        case 14:
            return Parameters.SCENE_MODE_PARTY;
        case 3:
            return Parameters.SCENE_MODE_PORTRAIT;
        case 9:
            return Parameters.SCENE_MODE_SNOW;
        case 13:
            return Parameters.SCENE_MODE_SPORTS;
        case 11:
            return Parameters.SCENE_MODE_STEADYPHOTO;
        case 10:
            return Parameters.SCENE_MODE_SUNSET;
        case 7:
            return Parameters.SCENE_MODE_THEATRE;
        default:
            return null;
        }
    }

    /**
     * Reverse of the white balance pairing. Codes 1 to 8 each map to one mode, and anything else,
     * including 0, gives null.
     */
    static String formatWhiteBalance(int value) {
        switch (value) {
        case 1:
            return Parameters.WHITE_BALANCE_AUTO;
        case 6:
            return Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
        case 5:
            return Parameters.WHITE_BALANCE_DAYLIGHT;
        case 3:
            return Parameters.WHITE_BALANCE_FLUORESCENT;
        case 2:
            return Parameters.WHITE_BALANCE_INCANDESCENT;
        case 8:
            return Parameters.WHITE_BALANCE_SHADE;
        case 7:
            return Parameters.WHITE_BALANCE_TWILIGHT;
        case 4:
            return Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
        default:
            return null;
        }
    }

    /**
     * Only 1 maps to 0; every other input, including 0 and negative numbers, maps to 1.
     */
    static int invertFlag(int flag) {
        switch (flag) {
        case 1:
            return 0;
        default:
            return 1;
        }
    }

    /**
     * When an entry matches, the array instance stored in sizes is returned, so reference
     * comparisons such as isPreviewSizeChanged in CameraDevice1 treat it as the same size.
     * Example: 1280x720 found in sizes returns that stored array. Otherwise a new two-element
     * array is built from the Size.
     */
    static int[] matchSize(Size size, int[][] sizes) {
        for (final int[] resolution : sizes) {
            if (size.width == resolution[0] && size.height == resolution[1]) {
                return resolution;
            }
        }
        return new int[] {size.width, size.height};
    }

    /**
     * An exception while reading the supported formats gives the shared empty array, and
     * toIntArray gives it too for a null or empty list.
     */
    static int[] getPictureFormats(Parameters parameters) {
        try {
            return toIntArray(parameters.getSupportedPictureFormats());
        } catch (Exception exception) {
            // ignore
        }
        return EMPTY_INT_ARRAY;
    }

    static int[] getPreviewFormats(Parameters parameters) {
        try {
            return toIntArray(parameters.getSupportedPreviewFormats());
        } catch (Exception exception) {
            // ignore
        }
        return EMPTY_INT_ARRAY;
    }

    /**
     * Compares contents with Arrays.equals but returns the stored instance, or null when nothing
     * matches.
     */
    static int[] findIntArray(int[][] values, int[] key) {
        for (int[] value : values) {
            if (Arrays.equals(value, key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A null list gives the empty array. Null entries are skipped with a warning, and a size equal
     * to an earlier one is reported in the log and skipped.
     */
    static int[][] toUniqueSizes(List<Size> sizeList) {
        if (sizeList == null) {
            return EMPTY_INTV_ARRAY;
        }
        ArrayList<int[]> values = new ArrayList<>();
        // The label lets the inner duplicate check jump straight to the next input size.
        outer:
        for (int i = 0, count = sizeList.size(); i < count; ++i) {
            Size size = sizeList.get(i);
            if (size == null) {
                Log.w(TAG, "size is null");
                continue;
            }
            // Checks each new size against every size already kept, so the first occurrence wins
            // and input order is kept.
            for (int[] exists : values) {
                if (exists[0] == size.width && exists[1] == size.height) {
                    Log.w(TAG, "found duplicated size " + size.width + "," + size.height);
                    continue outer;
                }
            }
            values.add(new int[] {size.width, size.height});
        }
        return values.toArray(new int[0][]);
    }
}
