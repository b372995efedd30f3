/*
 * Static helpers for projecting a point onto a 2D line and for building 4x4 rotation matrices from
 * Euler angles in radians and reading the angles back. Each setter writes 16 floats starting at
 * offset, and each extractor reads the same positions (0-2, 4-6, 8-10) that its matching setter
 * writes.
 */
package com.taobao.taopai.stage;

public class GeometryUtil {

    /**
     * Returns t such that origin + t*(end - origin) is the point's projection onto the line, with
     * t 0 at origin and 1 at end. Example: origin (0,0), end (2,0), point (1,5) gives us = 2, ld =
     * 4, t = 0.5. If origin equals end, ld is 0 and the float division yields NaN or infinity.
     */
    public static float projectParameter(float originX, float originY, float endX, float endY, float pointX, float pointY)
    {
        float dx = endX - originX;
        float dy = endY - originY;
        float us = dx * (pointX - originX) + dy * (pointY - originY);
        float ld = dx * dx + dy * dy;
        return us / ld;
    }

    /**
     * Rotation terms fill positions 0-2, 4-6 and 8-10 with 0 in each fourth slot, and 12-15 get
     * 0,0,0,1, so there is no translation. Example: z = π/2 with x = y = 0 puts 1 at position 1
     * and -1 at position 4.
     */
    public static void setRotationMatrixZyx(float [] a, int offset, double x, double y, double z)
    {
        double sx = Math.sin(x);
        double cx = Math.cos(x);

        double sy = Math.sin(y);
        double cy = Math.cos(y);

        double sz = Math.sin(z);
        double cz = Math.cos(z);

        a[  0+offset] = (float)(cy*cz);
        a[  1+offset] = (float)(cy*sz);
        a[  2+offset] = (float)-sy;
        a[  3+offset] = 0;

        a[  4+offset] = (float)(sx*sy*cz - cx*sz);
        a[  5+offset] = (float)(sx*sy*sz + cx*cz);
        a[  6+offset] = (float)(sx*cy);
        a[  7+offset] = 0;

        a[  8+offset] = (float)(cx*sy*cz + sx*sz);
        a[  9+offset] = (float)(cx*sy*sz - sx*cz);
        a[ 10+offset] = (float)(cx*cy);
        a[ 11+offset] = 0;

        a[ 12+offset] = 0;
        a[ 13+offset] = 0;
        a[ 14+offset] = 0;
        a[ 15+offset] = 1;
    }

    public static void setRotationMatrixXyz(float [] a, int offset, double x, double y, double z)
    {
        double sx = Math.sin(x);
        double cx = Math.cos(x);

        double sy = Math.sin(y);
        double cy = Math.cos(y);

        double sz = Math.sin(z);
        double cz = Math.cos(z);

        a[  0+offset] = (float)(cy*cz - sx*sy*sz);
        a[  1+offset] = (float)(cy*sz + sx*sy*cz);
        a[  2+offset] = (float)(-cx*sy);
        a[  3+offset] = 0;

        a[  4+offset] = (float)(-cx*sz);
        a[  5+offset] = (float)(cx*cz);
        a[  6+offset] = (float)sx;
        a[  7+offset] = 0;

        a[  8+offset] = (float)(sy*cz + sx*cy*sz);
        a[  9+offset] = (float)(sy*sz - sx*cy*cz);
        a[ 10+offset] = (float)(cx*cy);
        a[ 11+offset] = 0;

        a[ 12+offset] = 0;
        a[ 13+offset] = 0;
        a[ 14+offset] = 0;
        a[ 15+offset] = 1;
    }

    /**
     * Extracts Euler angles according to Z-Y'-X'' system.
     */
    public static void extractEulerAnglesZyx(float[] orientationMatrix, float[] eulerAngles)
    {
        float r00 = orientationMatrix[0], r01 = orientationMatrix[1], r02 = orientationMatrix[2];
        float r10 = orientationMatrix[4], r11 = orientationMatrix[5], r12 = orientationMatrix[6];
        float r20 = orientationMatrix[8], r21 = orientationMatrix[9], r22 = orientationMatrix[10];

        // For a matrix from setRotationMatrixZyx with cos y > 0, this atan2 returns x, the next
        // returns y within [-π/2, π/2], and the z term reduces to atan2(sin z, cos z). The π/2
        // example above comes back as (0, 0, π/2).
        double rotationX = Math.atan2(r12, r22);
        double rotationY = Math.atan2(-r02, Math.hypot(r00, r01));
        double sinX = Math.sin(rotationX);
        double cosX = Math.cos(rotationX);
        double rotationZ = Math.atan2(r20 * sinX - r10 * cosX, r11 * cosX - r21 * sinX);

        eulerAngles[0] = (float)rotationX;
        eulerAngles[1] = (float)rotationY;
        eulerAngles[2] = (float)rotationZ;
    }

    /**
     * Extracts Euler angles according to X-Y'-Z'' system.
     */
    public static void extractEulerAnglesXyz(float[] orientationMatrix, float[] eulerAngles)
    {
        float r00 = orientationMatrix[0], r01 = orientationMatrix[1], r02 = orientationMatrix[2];
        float r10 = orientationMatrix[4], r11 = orientationMatrix[5], r12 = orientationMatrix[6];
        float r20 = orientationMatrix[8], r21 = orientationMatrix[9], r22 = orientationMatrix[10];

        double rotationY = Math.atan2(-r02, r22);
        // Because the second argument is a non-negative hypot, the X angle stays within [-π/2,
        // π/2].
        double rotationX = Math.atan2(r12, Math.hypot(r10, r11));
        double sinX = Math.sin(rotationX);
        double cosX = Math.cos(rotationX);
        double sinY = Math.sin(rotationY);
        double cosY = Math.cos(rotationY);
        double rotationZ = Math.atan2(r01 * cosY + r21 * sinY, r11 * cosX - (r21 * cosY - r01 * sinY) * sinX);

        eulerAngles[0] = (float)rotationX;
        eulerAngles[1] = (float)rotationY;
        eulerAngles[2] = (float)rotationZ;
    }
}
