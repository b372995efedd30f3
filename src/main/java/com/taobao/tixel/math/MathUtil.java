/*
 * Alignment and radian-to-degree helpers.
 */
package com.taobao.tixel.math;

public class MathUtil
{
  /**
   * alignment must be a power of two: alignUp(10, 8) gives 16.
   */
  public static int alignUp(int size, int alignment)
  {
    return (size + alignment - 1) & ~(alignment - 1);
  }

  public static float toDegrees(float radians) {
    return (float)(radians / Math.PI * 180);
  }
}
