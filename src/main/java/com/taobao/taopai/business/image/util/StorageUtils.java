/*
 * Picks a cache directory, using the app's external cache when storage is mounted and writable,
 * and the internal cache directory otherwise.
 */
package com.taobao.taopai.business.image.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {
  private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

  private StorageUtils() {
  }

  private static boolean hasWriteExternalPermission(Context context) {
    int perm = context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION);
    return perm == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasStoragePermission(Context context) {
    // From KitKat on, the app's own external directories need no write permission, so the check is
    // skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      return true;
    } else {
      return hasWriteExternalPermission(context);
    }
  }

  public static File getDefaultCacheDirectory(Context context){
    return getCacheDirectory(context, true);
  }

  public static File getCacheDirectory(Context context, boolean preferExternal){
    File appCacheDir = null;
    if(preferExternal && isExternalStorageMounted() && hasStoragePermission(context
    )) {
      appCacheDir = getExternalCacheDir(context);
    }
    // The external branch can yield null, for example when storage is not available, so this makes
    // sure a directory is always returned.
    if(appCacheDir == null) {
      appCacheDir = context.getCacheDir();
    }
    return appCacheDir;
  }

  public static File getExternalCacheDir(Context context) {
    File dataDir;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      dataDir = context.getExternalCacheDir();
    } else {
      // Before Gingerbread the path is built by hand and created if it is missing.
      dataDir = new File(context.getExternalFilesDir(null) + context.getPackageName() + "/cache");
      if (!dataDir.exists()) {
        dataDir.mkdirs();
      }
    }

    return dataDir;
  }

  public static boolean isExternalStorageMounted() {
    String storageState;
    try {
      storageState = Environment.getExternalStorageState();
    } catch (NullPointerException ignored) {
      storageState = "";
    }
    return Environment.MEDIA_MOUNTED.equals(storageState);
  }
}
