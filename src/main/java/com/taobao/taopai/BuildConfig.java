package com.taobao.taopai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.taobao.taopai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "6.21.0.1-live";
    // Fields from default config.
  public static final boolean RACE_DEFAULT = false;
  public static final String DRAW_2D_ASSET_BUNDLE = "tixel/draw2d.txl1";
  public static final String FFMPEG_LIBRARY_NAME = "tbffmpeg";
}
