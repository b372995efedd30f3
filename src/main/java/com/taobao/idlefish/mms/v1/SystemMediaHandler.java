package com.taobao.idlefish.mms.v1;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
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

    static Intent intentFor(MultiMediaManager.SelectorType type) {
        switch (type) {
            case Camera:
                return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            case CameraVideo:
                return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            case Video:
                return new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
            case AlbumCamera:
                return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            case AlbumCameraVideo:
                return Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"}), null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {
                                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new Intent(MediaStore.ACTION_VIDEO_CAPTURE)});
            case Album:
            default:
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
    }

    public void start(Activity activity, MultiMediaManager.SelectorType type, Map params, final Handler.Callback callback) {
        boolean started = activity instanceof FragmentActivity
                && MediaResultFragment.start((FragmentActivity) activity, intentFor(type), new MediaResultFragment.ResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        deliver(callback, resultCode == Activity.RESULT_OK ? PMultiMediaSelector.RLT_DONE : PMultiMediaSelector.RLT_CANCEL,
                                uris(data));
                    }
                });
        if (!started) {
            deliver(callback, PMultiMediaSelector.RLT_EXCEPT, new ArrayList<String>());
        }
    }

    private static List<String> uris(Intent data) {
        List<String> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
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
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = uris;
        callback.handleMessage(msg);
    }
}
