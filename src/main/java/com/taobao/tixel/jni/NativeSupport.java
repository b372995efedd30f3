package com.taobao.tixel.jni;

public class NativeSupport
{
  /**
   * i1 goes in the high 32 bits and i2 in the low 32 bits. The mask stops a negative i2 from
   * sign-extending over the high half: packInts(1, -1) gives 0x00000001_FFFFFFFF.
   */
  public static long packInts(int i1, int i2)
  {
    return ((long)i1) << Integer.SIZE | ((long)i2) & 0xFFFF_FFFFL;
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
