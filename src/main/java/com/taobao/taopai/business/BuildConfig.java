package com.taobao.taopai.business;

import android.app.Activity;

import com.taobao.taopai.business.module.upload.UploadManagerActivity;

/**
 * Build constants of the media module's business library.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taobao.taopai.business";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "6.21.0.1-live";
  // Fields from default config.
  public static final String DEFAULT_BIZ_CODE = "taopai";
  public static final Class<? extends Activity> USER_HOME_PAGE_ACTIVITY = UploadManagerActivity.class;
  // this build has no goods list page
  public static final Class<? extends Activity> GOODS_LIST_ACTIVITY = null;
}
