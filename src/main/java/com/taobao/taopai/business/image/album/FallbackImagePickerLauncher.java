/*
 * Launches the system image picker after a storage-permission check, turns its result into
 * MediaImage entries and forwards them to an image edit page. The calls run in order:
 * checkPermissionThenPick starts the picker with a request code, the host activity passes that
 * result to onPickResult, and onPickResult collects the images, trims them to maxCount and calls
 * openPreview. If nothing usable was picked, onPickResult finishes the activity instead. Three
 * flags fixed at construction decide whether a file path is queried, whether image bounds are
 * decoded, and which picker action is used. Errors while resolving a path or decoding a size go to
 * the tracker instead of propagating.
 */
package com.taobao.taopai.business.image.album;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.util.permission.PermissionGainer;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 用Android系统图片选择器选择图片后进入编辑页
 */
public class FallbackImagePickerLauncher {

    private final Activity activity;

    private Tracker tracker;

    private final int maxCount;
    private final boolean readImageSize;
    private final boolean resolveFilePath;
    private final boolean useGetContent;

    /**
     * Takes the tracker from Trackers.TRACKER and the three behaviour flags from OrangeUtil, so
     * they are read once per launcher.
     */
    public FallbackImagePickerLauncher(Activity activity, int maxCount) {
        this(activity,
                Trackers.TRACKER,
                maxCount,
                OrangeUtil.isImageGalleryFallbackRequireImageSize(),
                OrangeUtil.isImageGalleryFallbackPreferFilePath(),
                OrangeUtil.isImageGalleryFallbackUseActionGetContent()
        );
    }

    public FallbackImagePickerLauncher(
            Activity activity,
            Tracker tracker,
            int maxCount,
            boolean readImageSize,
            boolean resolveFilePath,
            boolean useGetContent
    ) {
        this.activity = activity;
        this.tracker = tracker;
        this.maxCount = maxCount;
        this.readImageSize = readImageSize;
        this.resolveFilePath = resolveFilePath;
        this.useGetContent = useGetContent;
    }

    private static void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Decodes only the image header from the content-resolver stream (inJustDecodeBounds), so no
     * pixels are allocated. It returns the options only when both dimensions are positive, and
     * returns null otherwise or after reporting any error. The try-with-resources closes the
     * stream on every path.
     */
    private BitmapFactory.Options readBounds(Context context, Uri uri) {
        try {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                if (options.outWidth > 0
                        && options.outHeight > 0) {
                    return options;
                } else {
                    return null;
                }
            }
        } catch (Throwable ex) {
            tracker.reportThrowable(ex);
        }
        return null;
    }

    /**
     * Does the same header-only decode as readBounds, but reads the file directly from a
     * filesystem path.
     */
    private BitmapFactory.Options readBoundsFromPath(String path) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0
                    && options.outHeight > 0) {
                return options;
            } else {
                return null;
            }
        } catch (Throwable ex) {
            tracker.reportThrowable(ex);
        }
        return null;
    }

    @Nullable
    private MediaImage toMediaImage(@NonNull Context context, @Nullable Uri uri, @Nullable String mimeType) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if (resolveFilePath) {
            // A failure here, such as a provider without a data column, leaves path null and only
            // costs the file-path lookup.
            try {
                path = queryFilePath(context, uri);
            } catch (Throwable ex) {
                tracker.reportThrowable(ex);
            }
        }

        int width = 0;
        int height = 0;
        if (readImageSize) {
            // try read size from file first
            BitmapFactory.Options options = null;
            // Decoding by file path is tried first, and the uri stream is used only when that
            // gives nothing.
            if (path != null) {
                options = readBoundsFromPath(path);
            }
            // fallback to uri-based size reading
            if (options == null) {
                options = readBounds(context, uri);
            }
            if (options == null) {
                return null;
            }
            width = options.outWidth;
            height = options.outHeight;
        }

        // ClipData items arrive with a null type, so multi-select results are always labelled
        // image/jpeg.
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }

        // When no file path was resolved, getPath() of the result holds the uri string, and
        // openPreview passes that string along as the picture path.
        if (path == null) {
            path = uri.toString();
        }

        return new MediaImage(
                Long.MIN_VALUE,
                path,
                0,
                "",
                mimeType,
                width,
                height
        );
    }

    @NonNull
    private ArrayList<MediaImage> collectImages(Context context, Intent intent) {
        MediaImage item;
        final ArrayList<MediaImage> list = new ArrayList<MediaImage>();
        if (intent != null) {
            final ClipData clipData = intent.getClipData();
            if (clipData != null) {
                final int count = clipData.getItemCount();
                for (int i = 0; i < count; ++i) {
                    final ClipData.Item clipItem = clipData.getItemAt(i);
                    if (clipItem == null) {
                        continue;
                    }
                    final Uri uri = clipItem.getUri();
                    if (null == uri) {
                        continue;
                    }
                    item = toMediaImage(context, uri, null);
                    if (null != item) {
                        list.add(item);
                    }
                }
            }
            if (list.isEmpty()) {
                item = toMediaImage(context, intent.getData(), intent.getType());
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Queries the MediaStore DATA column and keeps the first row's value only if it names an
     * existing regular file. A null cursor or a missing column throws to the caller. An empty,
     * null or non-file path is reported as CONTENT_URI_FILE_PATH and null is returned.
     */
    private String queryFilePath(Context context, Uri uri) throws Throwable {
        final String path;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                path = cursor.getString(columnIndex);
            } else {
                path = null;
            }
        }
        if (path != null && new File(path).isFile()) {
            return path;
        }
        //获取到的路径为空或不是文件，打点
        tracker.reportDetail("CONTENT_URI_FILE_PATH", "", "uri=" + uri + " path=" + path);
        return null;
    }

    private void launchSystemPicker(int requestCode) {
        Intent pickIntent;
        // EXTRA_ALLOW_MULTIPLE is added only when maxCount > 1, so a limit of 1 asks for a single
        // pick. onPickResult still trims in case a picker ignores this.
        if (useGetContent) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            if (maxCount > 1) {
                pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        } else {
            pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (maxCount > 1) {
                pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        pickIntent.setType("image/*");
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // The chooser is started with requestCode, so the result comes back through the activity's
        // onActivityResult.
        pickIntent = Intent.createChooser(pickIntent, activity.getString(R.string.taopai_label_pick_image));
        activity.startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Sends the configured limit and the actual count to the tracker, then shows a toast with the
     * limit. A failing toast is reported and does not abort the trim that follows.
     */
    private void reportLimitExceeded(int count) {
        tracker.dispatchReport("IMAGE_COUNT_LIMIT_EXCEEDED", "", null, "limit=" + maxCount + " actual=" + count);
        try {
            ToastUtil.toastShowFormatted(activity, R.string.taopai_toast_image_count_limit_exceeded, maxCount);
        } catch (Throwable t) {
            tracker.reportThrowable(t);
        }
    }

    @NonNull
    private Bundle getArguments() {
        Intent intent = activity.getIntent();
        Bundle bundle = null;
        if (intent != null) {
            try {
                bundle = intent.getExtras();
            } catch (Throwable t) {
                bundle = null;
            }
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    /**
     * @see FallbackImagePickerLauncher#checkPermissionThenPick(int)
     */
    public void onPickResult(int resultCode, Intent data, int previewRequestCode) {
        // Only RESULT_OK with at least one usable image opens the preview. A cancel, or a result
        // where every item was rejected, finishes the activity.
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<MediaImage> list = collectImages(activity, data);
            if (!list.isEmpty()) {
                // For example, with maxCount 3 and 5 picked, the report says limit=3 actual=5, and
                // the last two are removed so the first three stay in picker order.
                if (list.size() > maxCount) {
                    reportLimitExceeded(list.size());
                    while (list.size() > maxCount) {
                        list.remove(list.size() - 1);
                    }
                }
                openPreview(list, previewRequestCode);
                return;
            }
        }
        finishActivity(activity);
    }

    /**
     * The edit-page URL is chosen in order of priority: the degrade flag first, then the
     * fitting-room scene, then uniSence "puzzle", then bizScene. The fallback URL is used only
     * when the host intent carries no TaopaiParams.
     */
    public void openPreview(ArrayList<MediaImage> list, int requestCode) {
        Bundle arguments = getArguments();
        String url = PageUrlConstants.imageEditFallbackUrl;
        TaopaiParams taopaiParams = (TaopaiParams) arguments.getSerializable("pissaro_taopai_param");
        if (taopaiParams != null) {
            if (taopaiParams.isDegradeTaopai) {
                url = PageUrlConstants.degradeImageEditUrl;
            } else if (taopaiParams.isOnionFittingRoomBizScene()) {
                url = PageUrlConstants.posePhotoEditUrl;
            } else if ("puzzle".equals(taopaiParams.uniSence)) {
                url = PageUrlConstants.puzzleUrl;
            } else {
                url = PageUrlConstants.chooseImageEditUrl(taopaiParams.bizScene, activity);
            }
        }

        Bundle bundle = new Bundle();
        // TaopaiParams is forwarded even when null, so the next page reads the same key.
        bundle.putSerializable("pissaro_taopai_param", taopaiParams);

        String[] paths = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            paths[i] = list.get(i).getPath();
        }

        bundle.putStringArray("pic_path", paths);

        // The full MediaImage list is attached only when there are no params or toOtherBundle() is
        // false. Otherwise the receiver gets only the path array.
        if (taopaiParams == null || !taopaiParams.toOtherBundle()) {
            bundle.putParcelableArrayList("PREVIEW_CHECKED", list);
        }
        // requestCode is the code whose result returns to the host activity's onActivityResult.
        TPControllerManager.getInstance(activity).nextTo(url, bundle, requestCode);
    }

    /**
     * On denial the activity finishes after the toast, so no picker result will arrive for this
     * requestCode.
     */
    public void checkPermissionThenPick(final int requestCode) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        String rationale = activity.getString(R.string.taopai_pissarro_album_rational_str);
        PermissionGainer.with(activity, permissions).rationale(rationale).onGranted(new Runnable() {
            @Override
            public void run() {
                launchSystemPicker(requestCode);
            }
        }).onDenied(new Runnable() {
            @Override
            public void run() {
                ToastUtil.toastShow(activity, R.string.taopai_pissarro_album_rational_str);
                activity.finish();
            }
        }).execute();
    }
}
