/*
 * Shares to the Weibo app by launching WeiboShareActivity with the ShareInfo. share requires an
 * Activity context and an installed Weibo package. When data.image is set, it first fetches that
 * image through the PImageLoader module, saves it to the cache with ShareUtil and passes the
 * cached path; otherwise it passes data.imagePath directly. shareByActivity reports start and
 * success around the launch, so success means the activity was started, not that anything was
 * posted.
 */
package com.taobao.idlefish.share.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.taobao.idlefish.WeiboShareActivity;
import com.taobao.idlefish.protocol.image.ImageLoaderListener;
import com.taobao.idlefish.protocol.image.ImageSize;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.share.ShareUtil;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

public class WeiboPlugin implements ISharePlugin {

    public static final String PARAMS_BUSINESS_ID = "businessid";

    public static final String PARAMS_POOL_ID     = "fishpoolId";

    public static final String PARAMS_LINK         = "link";
    public static final String PARAMS_TEXT         = "text";
    public static final String PARAMS_IMAGE_PATH   = "imagepath";

    public static final String PARAMS_TITLE        = "title";

    /**
     * Package probed by isAppSupport to decide whether Weibo is installed.
     */
    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";

    /**
     * Mutates the caller's ShareInfo: imagePath is replaced by localImagePath, which may be null,
     * before the activity reads it. Success is reported right after startActivity returns, without
     * waiting on the started screen.
     */
    private void shareByActivity(Context context, ShareInfo data, String localImagePath, IShareCallback callback) {
        if (callback != null) {
            callback.onShareStart();
        }
        data.imagePath = localImagePath;
        WeiboShareActivity.startActivity(context, data);
        if (callback != null) {
            callback.onShareSuccess();
        }
    }

    /**
     * API 19 及以上使用 getAllocationByteCount
     */
    private int getBitmapByteCount(Bitmap bitmap) {
        // getAllocationByteCount exists from API 19; older versions fall back to getByteCount,
        // which counts only the pixels in use rather than the whole allocation.
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        } else {
            return bitmap.getByteCount();
        }
    }

    @Override
    public SharePluginInfo getSharePluginInfo() {
        return new SharePluginInfo(SharePlatform.Weibo, "微博", R.drawable.share_comui_share_weibo);
    }

    @Override
    public boolean isAppSupport(Context context) {
        // A null context and a NameNotFoundException (package absent) both give false; flag 0
        // requests no extra package details.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(WEIBO_PACKAGE_NAME, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return info != null ? true : false;
        }
        return false;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isExclusively() {
        return false;
    }

    @Override
    public void share(final ShareInfo data, final Context context, final IShareCallback callback) {
        // The checks run in order: the Activity context first, then the Weibo install. Each
        // failure ends in onShareFailure without onShareStart being called.
        if (context instanceof Activity) {
            if (isAppSupport(context)) {
                // 不需要下载原图就分享
                if (StringUtil.isBlank(data.image)) {
                    // isBlank treats a whitespace-only URL as absent, so imagePath, possibly null,
                    // is shared without any download.
                    shareByActivity(context, data, data.imagePath, callback);
                } else {
                    // The share finishes inside these callbacks rather than in share itself, which
                    // returns after calling fetch.
                    ImageLoaderListener listener = new ImageLoaderListener() {
                        @Override
                        public void onLoadingStart() {
                            ShareUtil.showLoading(context);
                        }

                        @Override
                        public void onLoadingComplete(int width, int height, Drawable drawable) {

                            ShareUtil.dismissLoading(context);

                            Bitmap bitmap = null;
                            // Only a BitmapDrawable yields a bitmap for the byte-count log line;
                            // other drawables skip the logging but are still converted below.
                            if (drawable instanceof BitmapDrawable) {
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                            }

                            if (bitmap != null) {
                                int bytecount = getBitmapByteCount(bitmap);
                                Log.e("share_dev", "rowBytes=" + bytecount);
                            }

                            // drawableToBitmap accepts any drawable, and the cached file path
                            // becomes the image handed to the activity.
                            Bitmap image = ShareUtil.drawableToBitmap(drawable);
                            String localImagePath = ShareUtil.saveImageToCache(context, image);
                            shareByActivity(context, data, localImagePath, callback);
                        }

                        @Override
                        public void onLoadingFailed(Throwable t) {
                            // On failure the loading indicator is dismissed and a retry message is
                            // reported; the activity is not launched.
                            ShareUtil.dismissLoading(context);
                            if (callback != null) {
                                callback.onShareFailure("分享出错，请稍候重试");
                            }
                        }
                    };

                    // Fetches data.image at the JPG_DIP_100 size through the image loader resolved
                    // from XModuleCenter, with the listener above receiving the result.
                    XModuleCenter.moduleForProtocol(PImageLoader.class)
                            .with(context)
                            .source(data.image)
                            .imageSize(ImageSize.JPG_DIP_100)
                            .listener(listener)
                            .fetch();
                }
            } else {
                if (callback != null) {
                    callback.onShareFailure("您未安装微博或微博版本过低，试试其他途径分享吧~");
                }
            }
        } else {
            if (callback != null) {
                callback.onShareFailure("context needs instanceof Activity!");
            }
        }
    }
}
