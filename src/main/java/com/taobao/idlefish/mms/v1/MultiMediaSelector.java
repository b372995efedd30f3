/*
 * Starts media picking, capture and editing screens. The older entry points pass straight to one
 * static CoreImpl, so every instance shares the same selector state. The startTo* methods each map
 * to a MultiMediaManager.SelectorType and go through startWithType. startWithType reads a remote
 * config flag and sends the request either to MultiMediaManager or to SystemMediaHandler with the
 * current foreground activity. startToEdit builds an edit request through the CoreImpl builder
 * instead.
 */
package com.taobao.idlefish.mms.v1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.mms.FishVideoOrangeConfig;
import com.taobao.idlefish.mms.Transaction;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.mms.ActionDone;
import com.taobao.idlefish.protocol.mms.MmsImg;
import com.taobao.idlefish.protocol.mms.MmsVideo;
import com.taobao.idlefish.protocol.mms.PMultiMediaSelector;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.multimedia.MultiMediaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.mms.PMultiMediaSelector")
public class MultiMediaSelector implements PMultiMediaSelector {

    /**
     * Created on the first getInstance call and then reused. Because coreImpl is static, it makes
     * no difference which instance a caller holds.
     */
    private static MultiMediaSelector instance = null;

    public static final String COLLECTOR = "相册";
    public static final String STUDIO = "拍视频";
    public static final String STUDIO_PIC = "拍照";

    /**
     * Static and created when the class loads, so config and selector calls act on one shared
     * object in this process.
     */
    private static final CoreImpl coreImpl = new CoreImpl();

    public static MultiMediaSelector getInstance() {
        if (instance == null) {
            instance = new MultiMediaSelector();
        }
        return instance;
    }

    /**
     * Returns the CoreImpl configuration object.
     */
    public Config getConfig() {
        return coreImpl.getConfig();
    }

    public void startSelector(Activity activity, Transaction transaction) {
        coreImpl.startSelector(activity, transaction);
    }

    public void startSelectorWithMedia(Activity activity, Transaction transaction, int viewMode, List<MmsImg> imgs, List<MmsVideo> videos) {
        coreImpl.startSelectorWithMedia(activity, transaction, viewMode, imgs, videos);
    }

    public void startSelectorWithDone(Activity activity, Transaction transaction, ActionDone actionDone) {
        coreImpl.startSelectorWithDone(activity, transaction, actionDone);
    }

    public void startSelectorFromContext(Context ctx, Transaction transaction) {
        coreImpl.startSelectorFromContext(ctx, transaction);
    }

    /**
     * Lets a selection that is already running go on, seeded with the images and videos picked
     * before.
     */
    public void continueSelector(Transaction transaction, int viewMode, List<MmsImg> preImgs, List<MmsVideo> preVideos) {
        coreImpl.continueSelector(transaction, viewMode, preImgs, preVideos);
    }

    public void startWithType(MultiMediaManager.SelectorType type, Map params, Handler.Callback callback) {
        // The flag is a nullable Boolean. A null value counts as disabled, so only an explicit
        // true sends the request to the system handler.
        Boolean systemMediaEnabled = FishVideoOrangeConfig.getInstance().isSystemMediaEnabled();
        // the remote config decides between the multimedia manager and the system media handler
        if (systemMediaEnabled == null || !systemMediaEnabled) {
            MultiMediaManager.getInstance().start(type, params, callback);
        } else {
            // SystemMediaHandler needs an activity to start from, so it is given the one the
            // lifecycle module reports as current. The other path needs no activity.
            Activity currentActivity = XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).getCurrentActivity();
            SystemMediaHandler.getInstance().start(currentActivity, type, params, callback);
        }
    }

    @Override
    public void startToAlbum(Map params, Handler.Callback callback) {
        // The six startTo* methods differ only in the SelectorType they pass, so both handler
        // paths receive the same params and callback unchanged.
        startWithType(MultiMediaManager.SelectorType.Album, params, callback);
    }

    @Override
    public void startToAlbumCamera(Map params, Handler.Callback callback) {
        startWithType(MultiMediaManager.SelectorType.AlbumCamera, params, callback);
    }

    @Override
    public void startToAlbumCameraVideo(Map params, Handler.Callback callback) {
        startWithType(MultiMediaManager.SelectorType.AlbumCameraVideo, params, callback);
    }

    @Override
    public void startToCamera(Map params, Handler.Callback callback) {
        startWithType(MultiMediaManager.SelectorType.Camera, params, callback);
    }

    @Override
    public void startToCameraVideo(Map params, Handler.Callback callback) {
        startWithType(MultiMediaManager.SelectorType.CameraVideo, params, callback);
    }

    @Override
    public void startToVideo(Map params, Handler.Callback callback) {
        startWithType(MultiMediaManager.SelectorType.Video, params, callback);
    }

    @Override
    public void startToEdit(Context context, ArrayList<MmsImg> imgs, ArrayList<MmsVideo> videos, boolean editMainItem, String auctionType, ActionDone actionDone) {
        // Goes around startWithType and the remote config check. The builder carries the images,
        // videos, main-item edit flag and auction type, and start passes actionDone in.
        coreImpl.builder(context, 3).imgs(imgs).videos(videos).editMainItem(editMainItem).auctionType(auctionType).start(actionDone);
    }
}
