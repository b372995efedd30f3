/*
 * Maps each selector type to a system intent, starts it through MediaResultFragment, and reports
 * the chosen content URIs to a Handler.Callback as a Message. For the photo-capable types it first
 * inserts an empty MediaStore image row and passes that row's URI as the camera output. After the
 * result, the row is either reported as the photo or deleted. If the page cannot be started, the
 * row is deleted and RLT_EXCEPT is reported with an empty list.
 */
package com.taobao.idlefish.mms.v1;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.taobao.idlefish.protocol.mms.PMultiMediaSelector;
import com.taobao.multimedia.MultiMediaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用系统的相册和相机选图、拍照、选视频、拍视频；结果以Message交给回调：
 * what为PMultiMediaSelector.RLT_*，obj为选中内容的地址列表
 */
public class SystemMediaHandler {

    private static final SystemMediaHandler sInstance = new SystemMediaHandler();

    public static SystemMediaHandler getInstance() {
        return sInstance;
    }

    /**
     * Camera and both chooser types pass the given URI as EXTRA_OUTPUT, which is null when no row
     * could be made; video capture never gets one, so the recorder picks its own location and
     * returns it in the result data.
     */
    static Intent intentFor(MultiMediaManager.SelectorType type, Uri output) {
        switch (type) {
            case Camera:
                return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
            case CameraVideo:
                return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            case Video:
                return new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            case AlbumCamera:
                // The chooser lists image pickers for GET_CONTENT and adds the camera as an extra
                // first choice.
                return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)});
            case AlbumCameraVideo:
                return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"}), null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output),
                                new Intent(MediaStore.ACTION_VIDEO_CAPTURE)});
            case Album:
            default:
                // Album and any type not listed pick images, several at once where the picker
                // honours EXTRA_ALLOW_MULTIPLE.
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
    }

    public void start(final Activity activity, MultiMediaManager.SelectorType type, Map params, final Handler.Callback callback) {
        // 拍照时相机只在结果里放一张缩略图，照片要写进给它的地址：先在媒体库里建一行
        Uri row = null;
        // The row is made only for photo-capable types and only when the activity can host the
        // result fragment, so a non-FragmentActivity never leaves a row behind.
        if (activity instanceof FragmentActivity && (type == MultiMediaManager.SelectorType.Camera
                || type == MultiMediaManager.SelectorType.AlbumCamera || type == MultiMediaManager.SelectorType.AlbumCameraVideo)) {
            try {
                row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            } catch (SecurityException e) {
                // Android 9 and older without the storage permission: the camera gets no address, as before
            }
        }
        final Uri output = row;
        boolean started = activity instanceof FragmentActivity
                && MediaResultFragment.start((FragmentActivity) activity, intentFor(type, output), new MediaResultFragment.ResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        List<String> list = uris(data);
                        // A camera that wrote to EXTRA_OUTPUT returns no data URI, so an OK result
                        // with no URIs is taken to be the photo in the row; for example, camera OK
                        // with null data gives a list holding only the row's URI.
                        if (output != null && resultCode == Activity.RESULT_OK && list.isEmpty()) {
                            list.add(output.toString());
                        } else if (output != null && !list.contains(output.toString())) {
                            activity.getContentResolver().delete(output, null, null);
                        }
                        // A cancel still passes along whatever URIs were found in the data.
                        deliver(callback, resultCode == Activity.RESULT_OK ? PMultiMediaSelector.RLT_DONE : PMultiMediaSelector.RLT_CANCEL,
                                list);
                    }
                });
        // No result will come back, so the row is removed here and the caller hears RLT_EXCEPT at
        // once.
        if (!started) {
            if (output != null) {
                activity.getContentResolver().delete(output, null, null);
            }
            deliver(callback, PMultiMediaSelector.RLT_EXCEPT, new ArrayList<String>());
        }
    }

    private static List<String> uris(Intent data) {
        List<String> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        // ClipData wins over getData when both are present; multi-select pickers fill ClipData,
        // and items without a URI are skipped.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    list.add(clip.getItemAt(i).getUri().toString());
                }
            }
        } else if (data.getData() != null) {
            list.add(data.getData().toString());
        }
        return list;
    }

    private static void deliver(Handler.Callback callback, int what, List<String> uris) {
        // With no callback the result is dropped; otherwise the Message comes from the pool and is
        // handed straight to the callback, not sent through a Handler.
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = uris;
        callback.handleMessage(msg);
    }
}
