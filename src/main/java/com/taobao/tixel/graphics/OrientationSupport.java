package com.taobao.tixel.graphics;

/**
 * EXIF orientations (1 to 8): an image is mirrored (2, 4, 5, 7) or not, then turned clockwise by
 * 0 (1, 2), 90 (6, 7), 180 (3, 4) or 270 (5, 8) degrees.
 */
public class OrientationSupport {

    /**
     * EXIF orientation by clockwise quarter turns, not mirrored then mirrored.
     */
    private static final int[][] ORIENTATIONS = {{1, 2}, {6, 7}, {3, 4}, {8, 5}};

    /**
     * Orientations 5 to 8 swap width and height.
     */
    public static boolean isTransposed(int orientation) {
        return orientation >= 5 && orientation <= 8;
    }

    /**
     * @return the orientation turned a further degrees clockwise (a multiple of 90)
     */
    public static int rotate(int orientation, int degrees) {
        for (int turns = 0; turns < 4; turns++) {
            for (int mirrored = 0; mirrored < 2; mirrored++) {
                if (ORIENTATIONS[turns][mirrored] == orientation) {
                    final int rotated = ((turns + degrees / 90) % 4 + 4) % 4;
                    return ORIENTATIONS[rotated][mirrored];
                }
            }
        }
        return orientation;
    }

    public static boolean isMirrored(int orientation) {
        return orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7;
    }

    /**
     * @return the clockwise turn of the orientation in degrees: 0, 90, 180 or 270
     */
    public static int toDegrees(int orientation) {
        for (int turns = 0; turns < 4; turns++) {
            if (ORIENTATIONS[turns][0] == orientation || ORIENTATIONS[turns][1] == orientation) {
                return turns * 90;
            }
        }
        return 0;
    }

    /**
     * @return the orientation turned clockwise by degrees (a multiple of 90, any sign), not
     * mirrored
     */
    public static int fromDegrees(int degrees) {
        return ORIENTATIONS[((degrees / 90) % 4 + 4) % 4][0];
    }

    /**
     * @return the orientation doing second after first
     */
    public static int concat(int second, int first) {
        final boolean secondMirrored = isMirrored(second);
        // a mirror turns the following rotation the other way round
        final int degrees = toDegrees(second) + (secondMirrored ? -toDegrees(first) : toDegrees(first));
        final int mirrored = (secondMirrored != isMirrored(first)) ? 1 : 0;
        return ORIENTATIONS[((degrees / 90) % 4 + 4) % 4][mirrored];
    }
}
