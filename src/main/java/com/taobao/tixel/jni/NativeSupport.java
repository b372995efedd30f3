package com.taobao.tixel.jni;

public class NativeSupport
{
  /**
   * high goes in the high 32 bits and low in the low 32 bits. The mask stops a negative low from
   * sign-extending over the high half: packInts(1, -1) gives 0x00000001_FFFFFFFF.
   */
  public static long packInts(int high, int low)
  {
    return ((long)high) << Integer.SIZE | ((long)low) & 0xFFFF_FFFFL;
  }

  public static int lowInt(long value)
  {
    return (int)(value);
  }

  public static int highInt(long value)
  {
    return (int)(value >> Integer.SIZE);
  }
}
