package com.taobao.tixel.io;

import android.support.annotation.NonNull;

public class FileContent
{
  /**
   * reads a single signed long from the specified path.
   *
   * @param path file to read
   * @param defaultValue default value
   * @return value or default value
   */
  public static long readLong(@NonNull String path, long defaultValue)
  {
    // Null is rejected here, before the path is handed to native code.
    if (null == path) {
      throw new NullPointerException();
    }

    // Returns defaultValue when the native read yields no value.
    return nReadLong(path, defaultValue);
  }

  private static native long nReadLong(String path, long defaultValue);
}
