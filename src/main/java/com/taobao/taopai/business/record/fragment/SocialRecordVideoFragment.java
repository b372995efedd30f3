/*
 * Drives a camera capture screen that records video clips or takes photos, then hands the result
 * to an edit page. onCreate builds the session bootstrap and session client, and onViewCreated
 * runs init, which creates the compositor and camera client, injects the recorder model, clip
 * manager and music manager, and wires plugins and observers. Camera callbacks (onOpen,
 * onConfigure, onPreviewStart, onStop) move the model through its camera states and trigger layout
 * through onVideoSizeChanged. Record completion either merges the saved clips into one file and
 * opens the video editor, or, for photos, caches the captured bitmap to disk and opens an image
 * editor through goNext.
 */
package com.taobao.taopai.business.record.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.Observable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taobao.taopai.android.widget.DelegateLayout;
import com.taobao.taopai.business.DaggerRecorderComponent4;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.RecorderComponent4;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.image.ImageConfig;
import com.taobao.taopai.business.image.task.ExporterFactory;
import com.taobao.taopai.business.image.task.ImageExporter;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.ViewfinderBinding;
import com.taobao.taopai.business.session.DefaultTrackerFactory;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.business.util.SizeUtils;
import com.taobao.taopai.business.util.TPScreenOrientationListenerImpl;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.view.ContentAreaLayoutBinding;
import com.taobao.taopai.business.view.share.LoadingView;
import com.taobao.taopai.camera.DefaultVideoStrategy;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.taopai.container.base.interceptor.CIntercepterEngine;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorManager;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.edit.comprovider.DefaultRecordSupply;
import com.taobao.taopai.container.plugin.imp.CurtainPlugin;
import com.taobao.taopai.container.plugin.imp.SessionClientPlugin;
import com.taobao.taopai.container.record.CustomModuleManager;
import com.taobao.taopai.container.record.RecordActionCallback;
import com.taobao.taopai.container.record.RecorderModelCompat;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.MediaSegment;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.media.task.MediaTasks;
import com.taobao.taopai.media.task.SequenceBuilder;
import com.taobao.taopai.social.SocialRecordTracker;
import com.taobao.taopai.stage.BitmapOutputExtension;
import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.stage.SurfaceOutputExtension;
import com.taobao.taopai.stage.SurfaceTextureExtension;
import com.taobao.taopai.thread.UIPoster;
import com.taobao.taopai.utils.TPAppMonitorUtil;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.taopai.utils.TPLogUtils;
import com.taobao.taopai.utils.TPVideoUtil;
import com.taobao.tixel.android.camera.StreamConfiguration;
import com.taobao.tixel.android.camera.StreamConfigurationMapCompat;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.media.CompositionRecorder;
import com.taobao.tixel.api.media.ImageCaptureObserver;
import com.taobao.tixel.api.stage.VisionExtension;

import io.reactivex.Single;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Acts as the object locator for its recorder component and params, as the recorder model's
 * callback, and as the camera client's callback. Most fields are filled in init, so callbacks that
 * arrive before onViewCreated would see nulls.
 */
public class SocialRecordVideoFragment extends Fragment implements ObjectLocator<Void>, RecorderModel.Callback, CameraClient.Callback {
    private final String TAG = "SocialRecordVideoFragment";
    /**
     * Message code the handler uses to re-run tryFreedomRecordComplete while the model is still
     * recording or paused.
     */
    private static final int TRYRECORDCOMPLETE = 1000;
    protected SessionBootstrap bootstrap;
    private RecorderComponent4 component;
    @Inject
    RecorderModel modelRecorder;
    @Inject
    MusicPlayerManager mMusicManager;
    @Inject
    TPClipManager mClipManager;
    private MediaEditorManager mediaEditorManager;
    private MediaEditorSession editorSession;
    private RecorderModelCompat modelCompat;

    private CameraClient mTPCameraInstance;

    private SurfaceView cameraPreviewView;
    private ContentAreaLayoutBinding bindingCameraArea;
    private VisionExtension visionExtension;


    /**
     * Broadcast action and extra sent through LocalBroadcastManager from onError, carrying one of
     * the two error type codes below.
     */
    public static final String BROADCAST_ACTION_OPEN_CAMERA_ERROR = "CameraController.BROADCAST_ACTION_OPEN_CAMERA_ERROR";
    public static final int TYPE_OPEN_CAMERA_ERROR_UNKNOWN = 0x0;
    public static final int TYPE_OPEN_CAMERA_ERROR_PERMISSION_DISABLE = 0x01;
    public static final String TYPE_OPEN_CAMERA_ERROR_TYPE = "CameraController.TYPE_OPEN_CAMERA_ERROR_TYPE";

    private CompositionRecorder mTPMediaRecorder;

    /**
     * Stays null unless the params request a face detector; init then reads it from a string
     * resource and passes it to the compositor, and photo export passes it to the exporter.
     */
    String authCode = null;
    /**
     * Seconds value captured in toggleRecorder just before a high-resolution picture is taken,
     * later handed to the image exporter for that picture.
     */
    private float renderTimestamp = 0.0F;

    /**
     * Runs on the thread that created the fragment; it only reacts to TRYRECORDCOMPLETE, which
     * gives the 200 ms polling loop of tryFreedomRecordComplete. onDestroy clears pending messages
     * and nulls this field.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TRYRECORDCOMPLETE:
                    tryFreedomRecordComplete();
                    break;
            }
            return false;
        }
    });

    private LoadingView mLoadingView;
    private Compositor compositor;

    private CustomModuleManager mCustomModuleManager;
    private TPScreenOrientationListenerImpl screenOrientationListener;
    /**
     * Four padding values taken from the curtain plugin's ratio array, indexed by aspect ratio in
     * onVideoSizeChanged (ratio 8 uses [0], 2 uses [1], 4 uses [2], 1 uses [3]). The same array
     * object is passed to the component builder in init, and onCommandResponse changes its
     * contents in place instead of replacing it.
     */
    private int[] mRatioPadding = new int[4];
    /**
     * Lets RecorderModelCompat trigger the fragment's own shutter and completion logic: its two
     * callbacks forward to toggleRecorder and recorderComplete.
     */
    private RecorderModelCompat.RecorderModelOperation recorderModelOperation = new RecorderModelCompat.RecorderModelOperation() {
        @Override
        public void onrecorderComplete() {
            recorderComplete();
        }

        @Override
        public void ontoggleRecorder() {
            toggleRecorder();
        }
    };

    protected SessionClient session;

    public void showProgress() {
        showProgress(R.string.taopai_recorder_loading);
    }

    /**
     * Returns without showing anything when the host activity is finishing or destroyed. The
     * loading view is created on first use and reused afterwards; the message is only set when the
     * resource string is non-empty.
     */
    public void showProgress(@StringRes int messageId) {
        if (getActivity().isDestroyed() || getActivity().isFinishing()) return;
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(getContext());
        }
        mLoadingView.show();
        String s = getString(messageId);
        if (!TextUtils.isEmpty(s)) {
            mLoadingView.showMessage(s);
        }
    }

    /**
     * Does nothing if progress was never shown; any Throwable from dismiss is caught so callers on
     * error paths can call this freely.
     */
    public void dismissProgress() {
        if (null == mLoadingView) return;
        try {
            mLoadingView.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * Guards against overlapping merges: set before the merge sequence is subscribed, and cleared
     * on merge success, merge error, or when a clip file fails validation.
     */
    private volatile boolean mMergeVideoing;//合并中

    /**
     * Receives pictures from the camera client's takePicture path (high-resolution photo mode).
     * The JPEG bytes are decoded here, and exporting plus all bitmap handling then continue on the
     * UI thread.
     */
    private final ImageCaptureObserver pictureCaptureObserver = new ImageCaptureObserver() {
        @Override
        final public void onImageCaptured(@NonNull TimedImage<?> image, @Nullable Object token) {
            byte[] result = null;
            // A ByteBuffer is read through its backing array, while an android.media.Image has its
            // first plane copied into a new array and is closed right after, which returns the
            // image to its producer. Any other payload leaves result null and the capture is
            // dropped.
            if (image.get() instanceof ByteBuffer) {
                result = ((ByteBuffer)image.get()).array();
            } else if (image.get() instanceof Image) {
                Image img = (Image)image.get();
                ByteBuffer buffer = img.getPlanes()[0].getBuffer();
                result = new byte[buffer.remaining()];
                buffer.get(result);
                img.close();
            }
            if(result == null) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(result, /*offset*/0, result.length);

            // The decoded bitmap and the TimedImage are captured by the lambda;
            // exportCapturedImage builds and starts an exporter, which touches the editor session
            // and views.
            getActivity().runOnUiThread(() -> {
                exportCapturedImage(image, bitmap);
            });
        }

        @Override
        public void onImageDescription(@NonNull ImageDescription desc, @Nullable Object token) {
        }

        // Width and height are taken from the decoded bitmap but swapped for rotated EXIF
        // orientations, so the exporter gets display-oriented dimensions; a 4000x3000 bitmap
        // tagged ROTATE_90 is exported as 3000x4000.
        final void exportCapturedImage(TimedImage<?> image, Bitmap bitmap) {
            int imageWidth;
            int imageHeight;
            // orientations 5..8 swap width and height
            if (image.getOrientation() == ExifInterface.ORIENTATION_TRANSPOSE ||
                    image.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 ||
                    image.getOrientation() == ExifInterface.ORIENTATION_TRANSVERSE ||
                    image.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
                imageWidth = bitmap.getHeight();
                imageHeight = bitmap.getWidth();
            } else {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            }

            // Video size and output size are both set to the oriented image size, so the exporter
            // renders at full photo resolution; shard mask -1 and the render timestamp captured in
            // toggleRecorder are passed along with the session.
            ImageExporter exporter = ExporterFactory.createBuilder(editorSession)
                    .setOrientation(image.getOrientation())
                    .setAuthCode(authCode)
                    .setVideoSize(imageWidth, imageHeight)
                    .setOutputSize(imageWidth, imageHeight)
                    .setBitmap(bitmap)
                    .setShardMask(-1)
                    .setRenderTimestamp(renderTimestamp)
                    .buildWithSession(bootstrap, session);

            // The callback owns both bitmaps: it recycles the decoded source first, then either
            // crops the exported result, caches it and moves on, or releases the exporter when the
            // export produced nothing.
            exporter.setCallback(
                    (final Bitmap result) -> {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }

                                if (result == null) {
                                    exporter.release();
                                    return;
                                }
                                // Cropping happens only when the photo's oriented size does not
                                // match the selected output aspect ratio, as decided by
                                // isCropNeeded.
                                if (isCropNeeded(image)) {
                                    Rect rect = new Rect();
                                    rect.left = 0;
                                    rect.top = 0;
                                    rect.right = imageWidth;
                                    // The crop keeps the full width and derives the height from
                                    // the aspect ratio code: 1 keeps the image height, 2 gives a
                                    // square, 4 gives width*9/16 and 8 gives width*4/3. For a
                                    // 3000-wide image, code 4 gives 1687 (5062.5*... truncated
                                    // from 1687.5) and code 8 gives 4000.
                                    switch (modelRecorder.getAspectRatio()) {
                                        case 1:
                                            rect.bottom = imageHeight;
                                            break;
                                        case 2:
                                            rect.bottom = imageWidth;
                                            break;
                                        case 4:
                                            rect.bottom = (int)(imageWidth * 9.0f / 16);
                                            break;
                                        case 8:
                                            rect.bottom = (int)(imageWidth * 4.0f / 3);
                                            break;

                                        default:
                                            break;
                                    }

                                    // The computed bottom is clamped to the exported bitmap's
                                    // height so createBitmap never reads past the source; with a
                                    // 3000x3000 result and code 8, 4000 becomes 3000.
                                    int height = result.getHeight();
                                    if (rect.bottom > height) {
                                        rect.bottom  = height;
                                    }

                                    // The crop starts at the top-left corner, so any excess height
                                    // is cut from the bottom of the image.
                                    Bitmap croppedBitmap = Bitmap.createBitmap(
                                            result,
                                            0,
                                            0,
                                            rect.right,
                                            rect.bottom,
                                            null,
                                            false);

                                    if (result != null) {
                                        result.recycle();
                                    }
                                    // Once the cropped copy exists the uncropped result is
                                    // recycled, and the copy is written to the disk cache before
                                    // navigating to the image editor.
                                    cahceBitmapAndGoNext(croppedBitmap);

                                } else {
                                    cahceBitmapAndGoNext(result);
                                }
                                exporter.release();
                            }
            );
            exporter.start();
        }
    };
    /**
     * Reports whether the oriented camera image differs from the output aspect ratio: codes 1, 2,
     * 4 and 8 map to 9/16, 1, 16/9 and 3/4. A 3000x4000 image is 0.75, which matches code 8 and
     * needs no crop, but does not match code 1.
     */
    private boolean isCropNeeded(TimedImage<?> image) {
        int imageWidth;
        int imageHeight;
        if (image.getOrientation() == ExifInterface.ORIENTATION_TRANSPOSE ||
                image.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 ||
                image.getOrientation() == ExifInterface.ORIENTATION_TRANSVERSE ||
                image.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
            imageWidth = image.getHeight();
            imageHeight = image.getWidth();
        } else {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
        float videoOutputRatio = 0;
        switch (modelRecorder.getAspectRatio()) {
            case 1:
                videoOutputRatio = 9.0f / 16;
                break;
            case 2:
                videoOutputRatio = 1.0f;
                break;
            case 4:
                videoOutputRatio = 16.0f / 9;
                break;
            case 8:
                videoOutputRatio = 3.0f / 4;
                break;

            default:
                break;
        }

        // The comparison itself, including any tolerance, is done by SizeUtils.isRatioMatch on the
        // [width, height] pair.
        boolean notMatch = !SizeUtils.isRatioMatch(new int[]{imageWidth, imageHeight}, videoOutputRatio);
        return notMatch;
    }

    /**
     * Saves the bitmap to the disk LRU cache, recycles it and continues to goNext with the
     * returned path. Called both from the high-resolution export callback and from the bitmap
     * output capture callback registered in initMediaRecorder.
     */
    @SuppressLint("WrongThreadInterprocedural")
    private void cahceBitmapAndGoNext(Bitmap bitmap) {
        // The long timestamp and the int hash code are added numerically before the empty string
        // turns the sum into text, so 1000 plus 7 gives the name "1007".
        String fileName = System.currentTimeMillis() + this.hashCode() + "";
        String path = DiskLruCacheHelper.saveBitmap(getContext(), bitmap, fileName);
        if (bitmap != null) {
            bitmap.recycle();
        }
        goNext(path);
    }

    public TaopaiParams mTaopaiParams;

    public SocialRecordVideoFragment() {
    }

    /**
     * Runs once from onViewCreated, after onCreate has created bootstrap and session and after the
     * view is inflated. The order matters: the session is initialized before the compositor is
     * made from it, the camera client exists before the Dagger component receives it, and
     * injection must finish before modelRecorder, mClipManager or mMusicManager are used by
     * initData and the rest of setup.
     */
    protected void init() {
        // Params are read again from the same "pissaro_taopai_param" argument key that onCreate
        // used.
        mTaopaiParams = (TaopaiParams)getArguments().getSerializable("pissaro_taopai_param");
        Log.e("Taopai", "SocialRecordVideoActivity_Module");
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Every query parameter of the params URI is copied into a map of business info for the
        // session; a URI without a query gives an empty set and an empty map.
        if (!TextUtils.isEmpty(mTaopaiParams.uri)) {
            Uri uri = Uri.parse(mTaopaiParams.uri);
            Map<String, String> bizInfo = new HashMap<>();
            Set<String> params = uri.getQueryParameterNames();
            for (String key : params) {
                bizInfo.put(key, uri.getQueryParameter(key));
            }
            this.session.setBizInfo(bizInfo);
        }
        this.session.initialize();
        ProjectCompat.initProject(session.getProject());
        session.setSubMission(SubMission.RECORE);
        // The mission id in the params is replaced by the session id, so bundles built later carry
        // the same id as the session.
        mTaopaiParams.missionId = session.getId();

        if (mTaopaiParams.hasFaceDetector()) {
            authCode = getString(R.string.taopai_alinn_face_auth_code);
        }
        // The compositor is created with the face auth code, and its vision and surface texture
        // extensions are looked up right after; the surface holder from the texture extension
        // becomes the camera's output target.
        compositor = bootstrap.createCameraCompositor(session, authCode);
        visionExtension = (VisionExtension)this.compositor.getExtension(VisionExtension.class);
        SurfaceTextureExtension surfaceTextureExtension =
                (SurfaceTextureExtension)this.compositor.getExtension(SurfaceTextureExtension.class);
        SurfaceHolder surfaceHolder = surfaceTextureExtension.getSurfaceHolder();

        // The boolean from the params selects the degraded camera path inside
        // Sessions.newCameraClient; this fragment registers itself as the camera callback.
        mTPCameraInstance = Sessions.newCameraClient(getContext(), this, mTaopaiParams.isDegradationCamera1());
        mTPCameraInstance.addOutputTarget(surfaceHolder);
        mTPCameraInstance.setPictureCaptureObserver(pictureCaptureObserver);

        // Camera preview buffers feed the vision extension only when the compositor provides one.
        if (visionExtension != null) {
            mTPCameraInstance.addCameraPreviewReceiver(visionExtension.getBufferConsumer());
        }
        // The new Handler is bound to the calling thread's looper, which here is the main thread
        // because init runs from onViewCreated.
        AudioCaptureDevice audioCaptureDevice = bootstrap.createAudioCaptureDevice(session, new Handler());
        mTPMediaRecorder = bootstrap.createRecorder(session);
        Project project = session.getProject();
        // The component receives the camera client, compositor, recorder, project, audio device,
        // record action callback and the shared padding array, and component.inject then fills the
        // @Inject fields.
        component = DaggerRecorderComponent4.builder().setRecordActionCallback(recordActionCallback).setActivity(this)
                .setAudioCaptureDevice(audioCaptureDevice).setCameraClient(mTPCameraInstance).setProject(project)
                .setViewfinderMarginTop(mRatioPadding).setCompositor(compositor).setMediaRecorder(mTPMediaRecorder).get();

        component.inject(this);

        // The property callback relays out the viewfinder whenever the model's aspect ratio
        // property changes.
        modelRecorder.addOnPropertyChangedCallback(onModelPropertyChanged);
        modelRecorder.setFrontFacingCamera(mTPCameraInstance.hasFrontFacingCamera());
        initData();
        // For onion or rate params the music selection channel id is forced to 256 before any
        // music page opens.
        if(mTaopaiParams != null && mTaopaiParams.isOnionOrRate()) {
            mTaopaiParams.musicSelectPageChannelId = 256;
        }
        // Audio configuration failures show a toast and are tracked; successful configurations
        // report the new format to the recorder model through a local copy of the field.
        audioCaptureDevice.setOnConfigureFailed(
                (device, format, exception) -> onConfigureFailed(device, format, exception));
        final RecorderModel modelRecorder = this.modelRecorder;
        audioCaptureDevice.setOnConfigured(
                (device, format) -> modelRecorder.onAudioFormatChanged(device, format));

        // The supported aspect ratios come from the params bitmask; max duration converts seconds
        // to milliseconds (15 s becomes 15000 ms) and the model changes are committed before
        // permissions are refreshed.
        this.modelRecorder.setCycleModes(TaopaiParams.getRatioSupported(mTaopaiParams.aspectRatioBitmask));
        this.modelRecorder.setCameraFacing(mTaopaiParams.getDefaultLensFacing());

        this.modelRecorder.setMaxDurationMillis(mTaopaiParams.getMaxDurationS() * 1000);
        this.modelRecorder.setRawProgressMillis(1000);
        this.modelRecorder.commit();
        this.modelRecorder.refreshRecordPermission(getContext());

        this.modelRecorder.setCallback(this);
        this.modelRecorder.setAutoRotate(mTaopaiParams.autoRotate);
        // The default aspect ratio is applied with save mode on, after the callback and
        // auto-rotate settings are in place.
        this.modelRecorder.setAspectRatioMode(mTaopaiParams.defaultAspectRatio, /*saveMode*/true);

        // The custom module manager uses the child fragment manager; the compat wrapper it shares
        // with the record supply gives plugins access to the model, camera, session, clips and
        // music.
        mCustomModuleManager = new CustomModuleManager(this.getChildFragmentManager());
        modelCompat = new RecorderModelCompat(mTaopaiParams, modelRecorder, mTPCameraInstance, session, mClipManager, mMusicManager, mCustomModuleManager);
        modelCompat.setRecorderModelOperation(recorderModelOperation);

        // The record supply becomes the delegate of the compositor context, and the editor manager
        // built on it creates the one editor session used by custom modules, the observer and the
        // photo exporter.
        DefaultRecordSupply supply = new DefaultRecordSupply(modelCompat, compositor, session.getProject());
        CompositorContext contex = new CompositorContext();
        contex.setDelegate(supply);
        mediaEditorManager = new MediaEditorManager(session, session.getProject(), contex);
        editorSession = mediaEditorManager.createSession();
        mCustomModuleManager.onModelChanged(modelRecorder);
        mCustomModuleManager.dispatchSession(editorSession);
        mCustomModuleManager.openHub();
        mCustomModuleManager.initPlugins(getContext(), mediaEditorManager,
                                                        modelRecorder, mTaopaiParams, session);

        // The curtain plugin's ratio and gravity drive mRatioPadding and the gravity choice in
        // onVideoSizeChanged; the session client plugin links the session, clips and custom
        // modules.
        curtainPlugin = new CurtainPlugin();
        mediaEditorManager.addPlugin(curtainPlugin);
        sessionClientPlugin = new SessionClientPlugin(session, mClipManager, mCustomModuleManager);
        mediaEditorManager.addPlugin(sessionClientPlugin);
        // The observer is attached after both plugins are registered so curtain command responses
        // reach it.
        editorSession.addObserver(mObserver);
        // The external callback is notified only if it was set before onViewCreated ran.
        if(recordCallBack != null) {
            recordCallBack.sessionInit(editorSession,modelRecorder);
        }
        // initView needs the compositor created above and the inflated view, so it runs after
        // plugin setup.
        initView();
        // The listener is created here but enabled in onResume and disabled in onPause.
        screenOrientationListener = new TPScreenOrientationListenerImpl(getActivity(), new TPScreenOrientationListenerImpl.OrientationCustomListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // Orientation events are ignored until the model and the vision extension exist;
                // the viewfinder is relaid out only when the model reports that the orientation
                // actually changed, while the vision extension receives every value.
                if (null == modelRecorder || null == visionExtension) return;
                boolean updated = modelRecorder.setDeviceOrientation(orientation);
                if (updated) {
                    onVideoSizeChanged();
                }
                visionExtension.setDeviceOrientation(orientation);
            }
        });
        // Music download shows progress; mCustomModuleManager.onShow and the session usage update
        // follow as the last setup steps.
        downLoadMp3File();
        mCustomModuleManager.onShow();
        modelCompat.updateSessionUsage();
    }


    /**
     * Both plugins are created in init; curtainPlugin is read by the observer and by
     * onVideoSizeChanged, so those paths assume init has run.
     */
    CurtainPlugin curtainPlugin ;
    SessionClientPlugin sessionClientPlugin ;
    /**
     * Reacts to editor session events: record mode changes re-apply camera stream sizes when
     * high-resolution photos are on, and curtain plugin responses update the padding and layout.
     */
    IObserver mObserver = new IObserver() {
        @Override
        public void onEditorDataChanged(String key) {
            if (mTaopaiParams.highResPhoto && "state_data_recordModeChange".equals(key)) {
                setCameraStreamParams();
            }
        }

        @Override
        public void onPlayStateChanged(String state, Object content) {
        }

        @Override
        public void onCommandResponse(String command, Object data) {
            // The curtain ratio may have three or four entries; with three, the fourth padding is
            // treated as 0. When all four values equal the stored ones the method returns early,
            // so repeated responses cause no relayout.
            if (command.equals("plugin_curatain") && curtainPlugin.getRatio() != null) {
                if (mRatioPadding[0] != curtainPlugin.getRatio()[0] ||
                        mRatioPadding[1] != curtainPlugin.getRatio()[1] ||
                        mRatioPadding[2] != curtainPlugin.getRatio()[2] ||
                        mRatioPadding[3] != (curtainPlugin.getRatio().length == 3 ? 0 : curtainPlugin.getRatio()[3])) {
                    mRatioPadding[0] = curtainPlugin.getRatio()[0];
                    mRatioPadding[1] = curtainPlugin.getRatio()[1];
                    mRatioPadding[2] = curtainPlugin.getRatio()[2];
                    mRatioPadding[3] = curtainPlugin.getRatio().length == 3 ? 0 : curtainPlugin.getRatio()[3];
                } else {
                    return;
                }
                // The model gets the new padding, but the viewfinder is relaid out only once the
                // camera is configured or previewing; before that onConfigure performs the first
                // layout itself.
                modelRecorder.setRatioPadding(mRatioPadding);
                if (modelRecorder.getCameraState() != null && (modelRecorder.getCameraState().equals("camera_state_configure")
                        || modelRecorder.getCameraState().equals("camera_state_previewStart"))) {
                    onVideoSizeChanged();
                }
            }
        }
    } ;

    /**
     * Chooses preview and picture sizes for the active camera from its stream configuration map.
     * It is called from onOpen and again from the observer when the record mode changes with
     * high-resolution photos enabled; it returns quietly when there is no active stream
     * configuration, and any exception is caught and dropped so those callers continue.
     */
    private void setCameraStreamParams() {
        try {
            String recordModel = editorSession.getRecordEditor().getRecordMode();
            StreamConfigurationMapCompat streamConfigurationMapCompat =
                    (StreamConfigurationMapCompat)mTPCameraInstance.getActiveCameraCharacteristicSet().getObject(5);

            StreamConfiguration streamConfiguration = mTPCameraInstance.getActiveStreamConfiguration();
            if (null == streamConfiguration) return;
            int[][] previewSizes = streamConfigurationMapCompat.getOutputSizes(SurfaceTexture.class);

            // High-resolution photo path: candidate sizes are the high-resolution JPEG sizes
            // followed by the regular output sizes for the JPEG format, and the picture size is
            // the one closest to the requested camera picture size and its ratio.
            if(mTaopaiParams.highResPhoto && "record_mode_pic".equals(recordModel)) {
                List<int[]> optimalSizes = new ArrayList<>();
                int[][] jpegSizes = streamConfigurationMapCompat.getHighResolutionOutputSizes(ImageFormat.JPEG);
                if(jpegSizes != null) {
                    for(int[] size : jpegSizes) {
                        optimalSizes.add(new int[]{size[0], size[1]});
                    }
                }
                int[][] yuvSizes = streamConfigurationMapCompat.getOutputSizesForFormat(ImageFormat.JPEG);
                if(yuvSizes != null) {
                    for(int[] size : yuvSizes) {
                        optimalSizes.add(new int[]{size[0], size[1]});
                    }
                }

                int[][] pictureSizes = optimalSizes.toArray(new int[optimalSizes.size()][2]);
                int[] pictureSize = SizeUtils.pickClosestSize(pictureSizes,
                        mTaopaiParams.cameraPictureSize,
                        mTaopaiParams.cameraPictureSize[0] * 1.0f / mTaopaiParams.cameraPictureSize[1]);
                streamConfiguration.setPictureSize(pictureSize);

                // The recording hint is turned off for stills, and the preview size is chosen to
                // match the picture's aspect ratio, so a 4000x3000 picture pulls the preview
                // toward 4:3 candidates and the viewfinder frames the same area as the photo.
                streamConfiguration.setRecordingHint(false);
                int[] outputSize = SizeUtils.pickClosestSize(previewSizes, mTaopaiParams.cameraVideoSize, (pictureSize[0] * 1.0f / pictureSize[1]));
                streamConfiguration.setPreviewSize(outputSize);
            } else {
                // Video path: the recording hint is on and the preview is matched to the requested
                // video size and its ratio, e.g. 720x1280 gives a target ratio of 0.5625.
                streamConfiguration.setRecordingHint(true);
                int[] outputSize = SizeUtils.pickClosestSize(previewSizes, mTaopaiParams.cameraVideoSize, (mTaopaiParams.cameraVideoSize[0] * 1.0f / mTaopaiParams.cameraVideoSize[1]));
                streamConfiguration.setPreviewSize(outputSize);
            }
            // Changes made on the stream configuration take effect only with this commit.
            streamConfiguration.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Set through setRecordCallBack; it receives the editor session and model once init has built
     * them.
     */
    IRecordCallBack recordCallBack;
    public interface IRecordCallBack{
        void sessionInit(MediaEditorSession editSession,RecorderModel model);
    }

    public void setRecordCallBack(IRecordCallBack recordCallBack) {
        this.recordCallBack = recordCallBack;
    }

    /**
     * Public so the component builder can take it; every action is currently accepted without
     * effect.
     */
    public RecordActionCallback recordActionCallback = new RecordActionCallback() {
        @Override
        public void onAction(String action, Object data) {

        }
    };

    /**
     * Called from the audio device's configure-failed hook set in init: the user sees a toast and
     * the format and exception go to the tracker.
     */
    private void onConfigureFailed(AudioCaptureDevice device, MediaFormat format, Throwable exception) {
        ToastUtil.showToast(getContext(), R.string.taopai_recorder_audio_fail);
        SocialRecordTracker.TRACKER.onAudioConfigureFailed(format, exception);
    }

    /**
     * Called from init after injection. Returns early without configuring clips or directories
     * when params are missing.
     */
    protected void initData() {
        if (mTaopaiParams == null) {
            TPLogUtils.d("TP Recorder initData,param null");
            return;
        }
        // The video strategy is based on the requested video width from the params.
        mTPCameraInstance.setVideoStrategy(new DefaultVideoStrategy(mTaopaiParams.desiredVideoWidth));

        // The clip list is capped at 10 clips. Only deletions are handled: they push the new clip
        // count to custom modules and refresh the preview.
        mClipManager.setMaxClips(10);
        mClipManager.addListener(new TPClipManager.Listener() {
            @Override
            public void onClipCreate(TPClipManager clipManager, TPVideoBean videoBean) {
            }

            @Override
            public void onClipDelete(TPClipManager clipManager, TPVideoBean videoBean) {
                updateState("record_state_list_change", mClipManager.getClipCount());
                modelRecorder.notifyPreviewChanged();
            }
        });

        // If the video directory cannot be created the user is told and the activity finishes,
        // although the remaining steps of this method still run.
        mVideoDir = TPFileUtils.getVideoDir(getActivity());
        if (!TPFileUtils.ensureDir(mVideoDir)) {
            ToastUtil.toastShow(getActivity(), getResources().getString(R.string.taopai_recorder_create_videodir_fail));
            this.getActivity().finish();
        }
        TPFileUtils.prepareDir(mVideoDir);

        initPissaro();
    }
    /**
     * Reads photo_max from the host activity's intent URI, defaulting to 1; a value that fails to
     * parse also leaves 1. The result is capped at 9 ("12" becomes 9) and forced to 1 when pose
     * mode is active before being applied to the image config.
     */
    private void initPissaro() {
        int photoMax = 1;
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            try {
                String str = uri.getQueryParameter("photo_max");
                str = Uri.decode(str);
                if(str != null && !str.equals("")) {
                    photoMax = Integer.parseInt(str);
                }
            } catch (Throwable t) {
                t.toString();
            }
        }
        photoMax = Math.min(photoMax, 9);

        if(mTaopaiParams.isPoseActive()) {
            photoMax = 1;
        }

        ImageConfig.applyConfig(mTaopaiParams, photoMax);
    }


    /**
     * Binds the preview surface and viewfinder views to the compositor and camera. The preview
     * starts invisible and onConfigure makes it visible once the preview size is known.
     */
    protected void initView() {
        cameraPreviewView = (SurfaceView)getView().findViewById(R.id.camera_view);
        cameraPreviewView.setVisibility(View.INVISIBLE);
        SurfaceOutputExtension surfaceOutputExtension =
                (SurfaceOutputExtension)compositor.getExtension(SurfaceOutputExtension.class);
        surfaceOutputExtension.setMainHolder(cameraPreviewView.getHolder());

        // The content area binding lays out the viewfinder curtain, and every inset change is
        // forwarded to the editor session as the "plugin_bindArea" plugin call with the view and
        // its four insets.
        bindingCameraArea = new ContentAreaLayoutBinding((DelegateLayout)getView().findViewById(R.id.taopai_record_video_mask_view));

        ViewfinderBinding viewfinderBinding = new ViewfinderBinding(getView().findViewById(R.id.viewfinder_curtain));
        bindingCameraArea.addBinding(viewfinderBinding);
        bindingCameraArea.setOnInsetChangeListener(new ContentAreaLayoutBinding.OnInsetChangeListener() {
            @Override
            public void onInsetChange(View view, int l, int t, int r, int b) {
                Map args = new ArrayMap();
                args.put("view", view);
                args.put("left", l);
                args.put("top", t);
                args.put("right", r);
                args.put("bottom", b);
                editorSession.executePlugin("plugin_bindArea", args);

            }
        });
        // The model's camera facing is applied only on devices that report a front camera.
        if (mTPCameraInstance.hasFrontFacingCamera()) {
            mTPCameraInstance.setFacing(this.modelRecorder.getCameraFacing());
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taopai_social_recorder_video_activity_refector, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here instead of onCreate because initView looks up views through getView.
        init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bootstrap is created with the saved state, and the session client made from it is
        // what init later initializes and onDestroy closes.
        this.bootstrap = Sessions.createBootstrap(getActivity(), savedInstanceState);
        mTaopaiParams = (TaopaiParams)getArguments().getSerializable("pissaro_taopai_param");
        this.bootstrap.setTrackerFactory(new DefaultTrackerFactory(mTaopaiParams));
        this.session = this.bootstrap.createSessionClient();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Custom modules see activity results before the superclass does.
        mCustomModuleManager.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A display rotation change is passed to the camera client and then triggers a viewfinder
        // relayout.
        setDisplayRotation(this.getActivity().getWindowManager().getDefaultDisplay().getRotation());
    }

    private void setDisplayRotation(int displayRotation) {
        mTPCameraInstance.setDisplayRotation(displayRotation);
        onVideoSizeChanged();
    }

    /**
     * Shows progress and starts the completion attempt; the progress view is dismissed by
     * whichever path in onFreedomRecordComplete ends it.
     */
    private void freedomRecordComplete() {
        showProgress();
        tryFreedomRecordComplete();
    }

    /**
     * Waits for recording to settle: while the model is recording or paused, the same check is
     * retried through the handler every 200 ms.
     */
    private void tryFreedomRecordComplete() {
        if (!modelRecorder.isRecordingOrPaused()) {
            onFreedomRecordComplete();
        } else {
            Message msg = new Message();
            msg.what = TRYRECORDCOMPLETE;
            handler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Builds a merge sequence into "temp_merge" under the video directory, or under the params
     * output directory when one is given. When custom modules have already added segments, clip
     * validation is skipped and those segments are merged as they are.
     */
    private void onFreedomRecordComplete() {
        if (!TextUtils.isEmpty(mTaopaiParams.outPutDir)) {
            mVideoDir = mTaopaiParams.outPutDir;
        }
        String filePath = TPFileUtils.buildFilePath(mVideoDir, "temp_merge");
        Project project = session.getProject();
        SequenceBuilder seqBuilder = MediaTasks.beginSequence(filePath);
        mCustomModuleManager.applySequence(seqBuilder);
        // Without module segments the clip list is the source; empty clips or a merge already
        // running end the attempt with a tracked error.
        if (seqBuilder.getSegments().length == 0) {
            if (mClipManager != null && mClipManager.isEmpty() || mClipManager.getClips() == null ||
                    mClipManager.getClips().size() == 0 || mMergeVideoing) {
                TPAppMonitorUtil.trackError("", "4", "recordComplete but video info error");
                dismissProgress();
                return;
            }
            // minDuration is in seconds and clip duration in milliseconds, so a minDuration of 3
            // rejects anything under 3000 ms with a toast.
            if (mClipManager.getDuration() < mTaopaiParams.minDuration * 1000) {
                ToastUtil.showFormattedToast(getActivity(), R.string.taopai_social_recorder_min_duration, mTaopaiParams.minDuration);
                dismissProgress();
                return;
            }
            // Each clip file must be a valid video or lie inside the video directory; the first
            // invalid one stops the merge with a toast and a tracked error.
            for (TPVideoBean clip : mClipManager.getClips()) {
                if (verifyVideoFileValid(clip.videoPath)) {
                    seqBuilder.addClip(clip.videoPath, clip.getClipParams());
                } else {
                    TPAppMonitorUtil.trackError("", "5", "record cliplist has empty file");
                    ToastUtil.toastShow(getActivity(), this.getResources().getString(R.string.taopai_recorder_videofile_fail));
                    dismissProgress();
                    mMergeVideoing = false;
                    return;
                }
            }
            mMergeVideoing = true;
        } else {
            mMergeVideoing = true;
        }
        // Project clips are prepared before the merge is subscribed.
        ProjectCompat.prepareClips(project);
        if (mMergeVideoing) {
            // On success the merged path and a copy of the clip list go to custom modules as
            // "record_state_video_complate"; errors go to onMediaJoinError, which resets the merge
            // flag and dismisses progress.
            seqBuilder.toSingle().subscribe(
                    path -> {
                        mMergeVideoing = false;
                        dismissProgress();
                        Object data = path;
                        Map map = new ArrayMap();
                        map.put("path", path);
                        map.put("clip", mClipManager.getClipsCopy());
                        updateState("record_state_video_complate", map);
                        // Only when the interceptor allows video are the segments written into the
                        // project, indexed from 0 with duration outPoint minus inPoint (in 2000,
                        // out 7000 gives 5000), and the editor opened.
                        if (CIntercepterEngine.getInstance().isVideoAllowed()) {
                            int idx = 0;
                            long duration;
                            for (MediaSegment s : seqBuilder.getSegments()) {
                                duration = s.outPoint - s.inPoint;
                                ProjectCompat.setClip(project, idx, s.path, duration);
                                idx++;
                            }
                            onMediaJoinComplete((String)data);
                        }
                    },
                    error -> onMediaJoinError(error)
            );
        }
    }

    private void onMediaJoinComplete(String result) {
        openEditActivity(result);
    }

    /**
     * Ends a failed merge: tracks the error, hides progress and allows a new merge attempt.
     */
    private void onMediaJoinError(Throwable error) {
        SocialRecordTracker.TRACKER.onMediaJoinError(error);
        dismissProgress();
        mMergeVideoing = false;
    }

    /**
     * An empty or null path is rejected before either video check runs.
     */
    private boolean verifyVideoFileValid(String path) {
        return !TextUtils.isEmpty(path) && (TPVideoUtil.isVideoValid(path) || TPVideoUtil.isVideoInDir(mVideoDir, path));
    }

    /**
     * Resets the project on the model, then fills a bundle with session data, paster id, speed
     * level, params and the merged output path.
     */
    protected void openEditActivity(final String recordOutputPath) {
        Log.e(TAG, "openEditActivity");
        final Project project = session.getProject();

        modelRecorder.resetProject(project);

        Bundle bundle = new Bundle();
        session.fillSessionData(bundle);
        bundle.putString("PASTER_ID", modelCompat.getPasterId());
        bundle.putInt("SPEED_LEVEL", modelRecorder.getSpeedLevel());
        bundle.putSerializable("taopai_enter_param", mTaopaiParams);
        bundle.putString("record_output_path", recordOutputPath);


        // With direct navigation on, the "videoEdit" step is skipped and the post-recording page
        // URL is opened; otherwise that URL is the fallback when next returns false.
        boolean directNavigation = OrangeUtil.useDirectNavigation();
        boolean isNext = false;
        if(!directNavigation) {
            isNext = TPControllerInstance.getAdapter(getActivity()).next(bundle, "videoEdit");
        }
        if (!isNext || directNavigation) {
            TPControllerInstance.getAdapter(getActivity()).nextTo(mTaopaiParams.getPostRecordingPageUrl(), bundle);
        }
    }

    private String mVideoDir;

    /**
     * Forwards a named state and payload to custom modules, doing nothing once onDestroy has
     * cleared the manager.
     */
    @Deprecated
    private void updateState(String state, Object content) {
        if (mCustomModuleManager != null) {
            mCustomModuleManager.updateState(state, content);
        }
    }

    /**
     * Resumes the compositor, starts the camera, resumes the model and enables orientation
     * tracking if the device supports it. Any exception along the way shows the camera permission
     * toast instead of propagating.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.e("SocialRecordVideoFragment", "onResume");
            if (compositor != null) {
                compositor.onResume();
            }
            if (null != mTPCameraInstance) {
                mTPCameraInstance.start();
            }
            this.modelRecorder.onResume();
            SocialRecordTracker.TRACKER.onActivityResume(getActivity(), mTaopaiParams);
            if (screenOrientationListener != null && screenOrientationListener.canDetectOrientation()) {
                screenOrientationListener.enable();
            }
        } catch (Exception e) {
            ToastUtil.showToast(getActivity(), R.string.taopai_recorder_camera_permission_deny);
        }
    }

    @Override
    public void onPause() {
        // Orientation events stop first; stopRecord then saves any clip in progress before the
        // camera and model are paused.
        if (screenOrientationListener != null) {
            screenOrientationListener.disable();
        }

        super.onPause();
        stopRecord();

        if (null != mTPCameraInstance) {
            mTPCameraInstance.stop();
        }

        modelRecorder.onPause();
        if (null != compositor) {
            compositor.onPause();
        }
        SocialRecordTracker.TRACKER.onActivityPause(getActivity());
    }

    /**
     * Releases owned objects roughly in reverse of init: custom modules, the session, compositor,
     * editor manager, vision extension, model, recorder, pending handler messages and the music
     * manager; fields are nulled so the null checks above make repeated release steps harmless.
     */
    @Override
    public void onDestroy() {
        if (mCustomModuleManager != null) {
            mCustomModuleManager.destroy();
            mCustomModuleManager = null;
        }
        CustomManager.getInstance().releaseProvider();

        if (session != null) {
            session.close();
            session = null;
        }

        if (compositor != null) {
            compositor.close();
            compositor = null;
        }
        if(mediaEditorManager != null) {
            mediaEditorManager.destroy();
            mediaEditorManager = null;
        }
        if (visionExtension != null) {
            visionExtension.close();
            visionExtension = null;
        }
        if (modelRecorder != null) {
            modelRecorder.onDestroy();
        }
        if (null != mTPMediaRecorder) {
            mTPMediaRecorder.close();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        UIPoster.destory();
        if(mMusicManager != null) {
            mMusicManager.release();
        }
        super.onDestroy();
    }

    /**
     * Broadcasts camera errors locally. The type is the permission code only when the exception
     * message contains "permission" in lowercase; a null or empty message gives the unknown code.
     */
    @Override
    public void onError(final CameraClient cameraController, final int type, @NonNull final Exception exception) {
        Intent intent = new Intent(BROADCAST_ACTION_OPEN_CAMERA_ERROR);
        int errorType = TYPE_OPEN_CAMERA_ERROR_UNKNOWN;
        String message = exception.getMessage();
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("permission"))
                errorType = TYPE_OPEN_CAMERA_ERROR_PERMISSION_DISABLE;
        }
        intent.putExtra(TYPE_OPEN_CAMERA_ERROR_TYPE, errorType);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The stop state tells the rest of the screen that the camera is no longer available.
     */
    @Override
    public void onStop(CameraClient cameraController) {
        this.modelRecorder.setCameraState("camera_state_stop");
    }

    /**
     * Once the camera opens, the bitmap capture callback is installed, flash availability and the
     * open state go to the model, and stream sizes are chosen. For the "1500kb" video preset,
     * unless the remote flag turns it off, the capture parameter adapter is given the value 25.
     */
    @Override
    public void onOpen(CameraClient cameraController) {
        initMediaRecorder();
        this.modelRecorder.setFlashLightEnabled(cameraController.hasFlashlight());
        this.modelRecorder.setCameraState("camera_state_open");
        setCameraStreamParams();
        if ("1500kb".equals(mTaopaiParams.videoPreset) && OrangeUtil.getBooleanOrDefault("adjustFPSByVideoPreset", true)) {
            mTPCameraInstance.getCaptureParameterSetAdapter().setInteger(1, 25);
        }

    }

    /**
     * Registers where non-high-resolution photo captures go: each bitmap from the compositor's
     * bitmap output is cached and leads to goNext.
     */
    @SuppressLint("WrongThreadInterprocedural")
    private void initMediaRecorder() {
        BitmapOutputExtension oe = compositor.getExtension(BitmapOutputExtension.class);
        oe.setCaptureCallback(new BitmapOutputExtension.CaptureCallback() {
            @Override
            public void captured(Bitmap bitmap) {
                cahceBitmapAndGoNext(bitmap);
            }
        });
    }

    /**
     * Applies the camera's preview size to the surface, the compositor frame and the model, relays
     * out the viewfinder, and only then sets the configure state, so listeners of that state see
     * final sizes.
     */
    @Override
    public void onConfigure(CameraClient cameraController) {
        int previewWidth = cameraController.getPreviewDisplayWidth();
        int previewHeight = cameraController.getPreviewDisplayHeight();

        cameraPreviewView.getHolder().setFixedSize(previewWidth, previewHeight);
        cameraPreviewView.setVisibility(View.VISIBLE);
        compositor.setVideoFrame(previewWidth, previewHeight);
        this.modelRecorder.setPreviewSize(previewWidth, previewHeight);
        onVideoSizeChanged();
        this.modelRecorder.setCameraState("camera_state_configure");
    }

    @Override
    public void onPreviewStart(CameraClient cameraController) {
        this.modelRecorder.setCameraState("camera_state_previewStart");
    }

    /**
     * Positions the preview inside the content area from the model's preview and output sizes, the
     * aspect ratio code and the curtain padding. Returns if the fragment is detached.
     */
    public void onVideoSizeChanged() {
        if (getActivity() == null) {
            return;
        }
        int previewWidth = this.modelRecorder.getPreviewDisplayWidth();
        int previewHeight = this.modelRecorder.getPreviewDisplayHeight();
        int outputWidth = this.modelRecorder.getOutputWidth();
        int outputHeight = this.modelRecorder.getOutputHeight();
        int padding = 0;
        // A screen whose width divided by height is exactly this float value gets its own gravity
        // and padding rules and returns right after laying out.
        if ((float)ScreenUtils.getScreenWidth(getActivity().getApplicationContext()) / ScreenUtils.getScreenHeight(getActivity().getApplicationContext()) == 0.88709676f) {
            switch (modelRecorder.getAspectRatio()) {
                case 1:
                case 8:
                    bindingCameraArea.setGravity(Gravity.FILL_VERTICAL);
                    break;
                case 2: {
                    // For ratio codes 2 and 4 a tall output fills the area and a shorter one is
                    // centered; 720x1280 gives 1.78, above 1.5, so it fills.
                    float ratio = (float)outputHeight / (float)outputWidth;
                    if (ratio > 1.5f) {
                        bindingCameraArea.setGravity(Gravity.FILL);
                    } else {
                        bindingCameraArea.setGravity(Gravity.CENTER);
                    }
                    padding = mRatioPadding[1];
                    break;
                }
                case 4: {
                    float ratio = (float)outputHeight / (float)outputWidth;
                    if (ratio > 1.5f) {
                        bindingCameraArea.setGravity(Gravity.FILL);
                    } else {
                        bindingCameraArea.setGravity(Gravity.CENTER);
                    }
                    padding = mRatioPadding[2];
                    break;
                }
            }
            bindingCameraArea.layoutContent(outputWidth, outputHeight, previewWidth, previewHeight, padding);
            return;
        }

        // In landscape the content fills vertically with no padding.
        if (ScreenUtils.getScreenWidth(getActivity().getApplicationContext()) > ScreenUtils.getScreenHeight(getActivity().getApplicationContext())) {
            bindingCameraArea.setGravity(Gravity.FILL_VERTICAL);
            bindingCameraArea.layoutContent(outputWidth, outputHeight, previewWidth, previewHeight, 0);
            return;
        }

        // Portrait padding comes from mRatioPadding by ratio code; other codes keep 0.
        switch (modelRecorder.getAspectRatio()) {
            case 1:
                padding = mRatioPadding[3];
                break;
            case 2:
                padding = mRatioPadding[1];
                break;
            case 4:
                padding = mRatioPadding[2];
                break;
            case 8:
                padding = mRatioPadding[0];
                break;
        }

        // Layout happens before gravity is chosen; a curtain plugin gravity other than -1
        // overrides the ratio rule below.
        bindingCameraArea.layoutContent(outputWidth, outputHeight, previewWidth, previewHeight, padding);
        //如果设置过  就不再走下面的逻辑 按照插件的gravity来
        if (-1 != curtainPlugin.getGravity()) {
            bindingCameraArea.setGravity(curtainPlugin.getGravity());
            return;
        }
        // Output taller than 1.5 times its width fills the area, otherwise it is centered:
        // 720x1280 (1.78) fills, 720x960 (1.33) is centered.
        float ratio = (float)outputHeight / (float)outputWidth;
        if (ratio > 1.5f) {
            bindingCameraArea.setGravity(Gravity.FILL);
        } else {
            bindingCameraArea.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Refreshes the model's permissions, lets PermissionUtil handle the result, then marks the
     * camera client as granted after each result before the superclass call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (null != modelRecorder) {
            modelRecorder.resetPermission(getActivity());
        }
        PermissionUtil.handlePermissionResult(getActivity(), requestCode, permissions, grantResults);
        if (null != mTPCameraInstance) {
            mTPCameraInstance.setPermissionGranted(true);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void tochangeQna() {
    }

    /**
     * Shutter entry point. In picture mode it takes a high-resolution camera picture or a
     * compositor bitmap capture depending on the params; otherwise it toggles video recording.
     */
    public void toggleRecorder() {
        if (this.modelRecorder.isPictureMode()) {
            if(mTaopaiParams.highResPhoto) {
                SurfaceTextureExtension surfaceTextureExtension =
                        (SurfaceTextureExtension)compositor.getExtension(SurfaceTextureExtension.class);
                long timeOffset = surfaceTextureExtension.getTimestampOffset();
                // Elapsed realtime is in milliseconds and the offset in nanoseconds, so the offset
                // is divided by 1000000 and the difference by 1000: 5000 ms with a 2000000000 ns
                // offset gives 3.0 seconds.
                renderTimestamp = (SystemClock.elapsedRealtime() - timeOffset / 1000000L) / 1000.0F;
                mTPCameraInstance.takePicture();
            } else {
                // The bitmap output is given the video size, the preview display size as target
                // and the preview matrix, then started with the "photo_capture" key; the result
                // arrives in the callback set by initMediaRecorder.
                BitmapOutputExtension oe = compositor.getExtension(BitmapOutputExtension.class);
                int videoWidth = modelRecorder.getVideoWidth();
                int videoHeight = modelRecorder.getVideoHeight();
                int width = modelRecorder.getPreviewDisplayWidth();
                int height = modelRecorder.getPreviewDisplayHeight();
                oe.postVideoSize(videoWidth, videoHeight);
                oe.setTargetSize(width, height);
                oe.setTransformMatrix(modelRecorder.getPreviewMatrix());
                oe.startCaptureWithKey("photo_capture");
                SocialRecordTracker.trackTakePicture(mTaopaiParams);
            }
        } else {
            toggleRecord();
        }
    }

    /**
     * Starting needs a media recorder. When already recording, a pending clip still within the
     * clip manager's limit is not stopped and a toast shows the limit in seconds (3000 ms shows
     * 3.0).
     */
    private void toggleRecord() {
        if (!this.modelRecorder.isRecording()) {
            if (null == mTPMediaRecorder) {
                return;
            }
            startRecord();
        } else {
            if (mClipManager != null && mClipManager.isPendingWithinLimit()) {
                final float durationLimitSeconds = mClipManager.getDurationLimitMs() / 1000f;
                ToastUtil.showFormattedToast(getContext(), R.string.taopai_recorder_video_time_limit, durationLimitSeconds);
            } else {
                stopRecord();
            }
        }
    }

    /**
     * Tracks the confirm action, then runs the same completion path used when the clip limits are
     * reached.
     */
    private void recorderComplete() {
        SocialRecordTracker.trackConfirm(mTaopaiParams);
        freedomRecordComplete();
    }

    /**
     * Progress is shown only when the model returns a download; the two-argument subscribe
     * dismisses it on both success and error.
     */
    private void downLoadMp3File() {
        Single single = this.modelRecorder.downloadMusic();
        if (single != null) {
            showProgress(R.string.taopai_recorder_loading_music);
            single.subscribe((file, throwable) -> this.dismissProgress());
        }
    }

    /**
     * Stores the image path in the project, builds a bundle with that path, params and session
     * data, and opens the image editor chosen for the business scene, or the pose photo edit page
     * for the fitting room scene.
     */
    private void goNext(String imagePath) {
        Project project = session.getProject();
        ProjectCompat.setImagePath(project, imagePath);
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_record_page",true);
        bundle.putString("IMAGE_PATH", imagePath);
        bundle.putSerializable("pissaro_taopai_param", mTaopaiParams);
        session.fillSessionData(bundle);
        String posePhotoEditUrl = PageUrlConstants.posePhotoEditUrl;
        if (!mTaopaiParams.isOnionFittingRoomBizScene()) {
            String next = PageUrlConstants.chooseImageEditUrl(mTaopaiParams.bizScene,getContext());
            TPControllerInstance.getAdapter(getActivity()).nextTo(next, bundle, "imageEdit");
        } else {
            TPControllerInstance.getAdapter(getActivity()).nextTo(posePhotoEditUrl,bundle);
        }

    }

    /**
     * Serves the recorder component and params to code that locates objects through this fragment;
     * any other class gives null.
     */
    @Override
    public <T> T locate(final Void arg, Class<T> klass) {
        if (klass == RecorderComponent4.class) {
            return klass.cast(component);
        }
        if (klass == TaopaiParams.class) {
            return klass.cast(mTaopaiParams);
        }
        return null;
    }

    /**
     * Starts a new clip when the model allows it. When the clip manager reports full, remaining
     * time short or the clip check, the matching toast is shown and the whole recording is
     * completed instead.
     */
    public void startRecord() {
        if (!this.modelRecorder.canStartRecording()) return;
        if (null == mTPMediaRecorder) {
            Log.e(TAG, "media recorder not initialized");
        }
        SocialRecordTracker.TRACKER.onRecordStart(mTaopaiParams);
        if (mClipManager.isFull() || mClipManager.isRemainingShort() || mClipManager.canAddClip()) {
            if (mClipManager.isRemainingShort()) {
                final float remainingDuration = mClipManager.getDurationLimitMs() / 1000f;
                ToastUtil.showFormattedToast(getActivity(), R.string.taopai_recorder_video_remain_time_limit, remainingDuration);
            }
            if (mClipManager.canAddClip()) {
                ToastUtil.toastShow(getActivity(), this.getResources().getString(R.string.taopai_recorder_video_clip_number_limit));
            }
            freedomRecordComplete();
            return;
        }

        if (!this.modelRecorder.startRecording()) {
            Log.e(TAG, "failed to start recording");
            return;
        }
        // Music is moved to the total duration of recorded clips, so a new clip continues the
        // soundtrack where the previous ones ended: after 4000 ms of clips it resumes at 4000.
        int seek = mClipManager.getDuration();
        mMusicManager.setSeekPosition(seek);
        mMusicManager.activateRate();
        this.modelRecorder.setRecordState("record_cap_start");
    }

    /**
     * Does nothing unless recording. The pending-clip check is read before saveClip, and a clip
     * still within that limit is removed again unless the manager is full, so such a clip is
     * neither kept nor tracked.
     */
    public void stopRecord() {
        if (!this.modelRecorder.isRecording()) return;
        boolean isLastClipMinTime = mClipManager.isPendingWithinLimit();
        mClipManager.saveClip();
        if (isLastClipMinTime && !mClipManager.isFull()) {
            deleteLastClip();
        }

        this.modelRecorder.stopRecording();
        this.modelRecorder.setRecordState("record_cap_pause");
        if (!isLastClipMinTime || mClipManager.isFull()) {
            SocialRecordTracker.TRACKER.onClipRecorded(mClipManager, mTaopaiParams);
        }
        if (null != mMusicManager) {
            mMusicManager.deactivateRate();
        }
        // After stopping, custom modules get the new clip count and the preview is refreshed, as
        // in the clip delete listener.
        updateState("record_state_list_change", mClipManager.getClipCount());
        modelRecorder.notifyPreviewChanged();
    }

    private void deleteLastClip() {
        mClipManager.removeLastClip();
    }

    /**
     * Only BR.videoAspectRatio triggers a relayout; other property changes are ignored here.
     */
    private Observable.OnPropertyChangedCallback onModelPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int propertyId) {
            switch (propertyId) {
                case BR.videoAspectRatio:
                    onVideoSizeChanged();
                    break;
            }
        }
    };
}
