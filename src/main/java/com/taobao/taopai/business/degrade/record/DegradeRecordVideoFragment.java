/*
 * Runs a camera screen with two modes. In photo mode it takes a picture, corrects it using the
 * JPEG's EXIF orientation and the camera facing, caches it to disk and opens the image edit page.
 * In video mode the shutter button, the recorder's max-duration event and onPause move a string
 * state machine in setRecordState, which starts or stops a MediaRecorder and opens the video edit
 * page. The gallery import button shows an async-loaded thumbnail of the first gallery image or
 * video, depending on mCurMode, which callbacks check before updating the icon. onViewCreated must
 * run initData and then initView before any other member is used.
 */
package com.taobao.taopai.business.degrade.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.degrade.camera.CameraView;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.album.loader.ImageCursorHelper;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.image.util.permission.Manifest;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.record.videopicker.LocalVideoScanner;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.util.CustomClickListener;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.social.SocialRecordTracker;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.taopai.workspace.DirectoryLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements MediaRecorder info events for the duration limit, clicks for the toolbar buttons and
 * mode-selector changes.
 */
public class DegradeRecordVideoFragment extends Fragment
        implements MediaRecorder.OnInfoListener, View.OnClickListener, RecordModeSelector.ModeSelectorListener {


    private static final String TAG = "DegradeRecordFragment";
    /**
     * Request code for the quit dialog; onActivityResult finishes the activity only for this code
     * with RESULT_OK.
     */
    private final static int REQUEST_QUIT = 0x102;

    /**
     * 取消录制
     */
    private static final String RECORD_CANCEL = "record_cap_cancel";

    /**
     * 开始录制
     */
    private static final String STATE_RECORD_READY = "record_cap_start";
    /**
     * Either "record_mode_pic" or "record_mode_video"; the shutter listener, back dialog, import
     * button and thumbnail callbacks all branch on it.
     */
    private String mCurMode = "record_mode_pic";

    private ImageView mFrontImageView;
    private ImageView mFlashImageView;
    private CheckedTextView mRecordImg;
    private TextView mRecordTimeTv;
    private RecordModeSelector mModeSelector;
    /**
     * Saved by startRecord and restored by stopRecord, so a selector that initMode never showed
     * stays hidden after a recording.
     */
    private int mModeSelectorVisibility = View.GONE;
    private ImageView viewImportedIcon;

    /**
     * Seconds shown by the timer runnable; reset to 0 in startRecord.
     */
    private int mCurDuration;
    /**
     * Limit in seconds from mTaopaiParams; if 0 or less no limit is set on the recorder, though
     * the timer still prints it.
     */
    private int mMaxDuration;
    private View viewImported;
    private MediaRecorder mRecorder;
    private CameraView mCameraView;
    /**
     * STATE_RECORD_READY while recording, "record_cap_complate" or RECORD_CANCEL afterwards, null
     * before the first recording.
     */
    private String mRecordState;
    private String mVideoDir;
    /**
     * Once set, updateImportIcon reuses this URI and mVideoThumbnailUri instead of querying the
     * gallery again.
     */
    private Uri mImagePathFromGallery;
    private ImageCursorHelper mImageCursorHelper;
    private Uri mVideoThumbnailUri;
    private LocalVideoScanner mVideoScanner;
    /**
     * Output file of the current recording; stopRecord sets it to null when MediaRecorder.stop
     * throws, which stops setRecordState from opening the edit page.
     */
    private String mVideoPath;
    public TaopaiParams mTaopaiParams;

    private CameraView.Callback mCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            // Flash value 2 counts as on, matching onClick's toggle between 2 and 0; the flash
            // button is enabled only for facing 0, the facing that the picture code does not
            // mirror.
            mFlashImageView.setSelected(mCameraView.getFlash() == 2);
            mFlashImageView.setEnabled(mCameraView.getFacing() == 0);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            try {
                // EXIF is read from the in-memory JPEG; on IOException nothing further happens and
                // no page opens.
                ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(data));
                int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Every tagged orientation, and any unknown value through default, is decoded and
                // transformed; only undefined or normal orientation with facing 0 skips decoding
                // and caches the raw bytes. With facing 1 and normal orientation the picture is
                // still mirrored at 0 degrees.
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_180:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    default:
                        //旋转
                        rotatePictureAndGoNext(data, rotation);
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    case ExifInterface.ORIENTATION_NORMAL:
                        if (mCameraView.getFacing() == 0) {
                            //不需要旋转
                            cacheByteBufferAndGoNext(data);
                        } else {
                            rotatePictureAndGoNext(data, rotation);
                        }
                        break;
                }
            } catch (IOException e) {
            }
        }
    };

    private void cacheByteBufferAndGoNext(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        // The key is built by numeric addition before string concatenation: millis 1000 plus
        // hashCode 42 gives "1042". The returned cache path goes to goNext.
        goNext(DiskLruCacheHelper.cacheBuffer(getContext(), byteBuffer, System.currentTimeMillis() + hashCode() + ""));
    }

    /**
     * Video mode asks for the full media permission set and other modes only for storage and
     * camera; initMode passes video for photo-prefixed media types because the selector can switch
     * to video later.
     */
    private void checkPermissions(String mode) {
        if (mode.equals("record_mode_video")) {
            PermissionUtil.requestFullMediaPermissions(getActivity());
        } else {
            PermissionUtil.requestStorageCameraPermissions(getActivity());
        }
    }

    private void goNext(String path) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_record_page", true);
        bundle.putString("IMAGE_PATH", path);
        bundle.putSerializable("pissaro_taopai_param", mTaopaiParams);
        // The path is the disk-cache file written by cacheByteBufferAndGoNext or
        // rotatePictureAndGoNext.
        TPControllerManager.getInstance(getActivity()).nextTo(PageUrlConstants.degradeImageEditUrl, bundle);
    }

    /**
     * On M and above it checks the runtime grant; from JELLY_BEAN_MR2 it asks the Manifest helper;
     * older versions return true.
     */
    private boolean hasReadExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return Manifest.Permission.isPermissionGranted(getContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taopai_degrade_recorder_video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData may finish the activity when the video directory is unusable, but initView
        // still runs afterwards in this call.
        initData();
        initView(view);
    }

    private void initData() {
        File videoDir = DirectoryLayout.getDirectory(getContext(), "video");
        // The mkdirs result is ignored; ensureDirectory below decides whether the directory is
        // usable.
        videoDir.mkdirs();
        mVideoDir = videoDir.getAbsolutePath();

        if (!TPFileUtils.ensureDirectory(mVideoDir)) {
            ToastUtil.toastShow(getActivity(), getResources().getString(R.string.taopai_recorder_create_videodir_fail));
            getActivity().finish();
        }
    }

    private void initView(View view) {
        // The arguments must carry TaopaiParams under this key, because initMode reads mediaType
        // from it without a null check.
        mTaopaiParams = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCameraView = (CameraView) view.findViewById(R.id.camera);
        mCameraView.addCallback(mCallback);

        //录制按钮
        mRecordImg = (CheckedTextView) view.findViewById(R.id.btn_record);
        mRecordImg.setOnClickListener(recordOnClickListener);
        mModeSelector = (RecordModeSelector) view.findViewById(R.id.mode_selector);

        //相册导入控件
        viewImported = view.findViewById(R.id.v_add_local_video);
        viewImported.setOnClickListener(this);
        viewImportedIcon = view.findViewById(R.id.v_add_local_video_icon);

        mFlashImageView = view.findViewById(R.id.btn_toggle_flash);
        mFlashImageView.setOnClickListener(this);
        //前后置摄像头切换
        mFrontImageView = view.findViewById(R.id.taopai_record_video_camera_rotate_img);
        mFrontImageView.setOnClickListener(this);
        mRecordTimeTv = (TextView) view.findViewById(R.id.record_time);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        DegradeCameraOverlayBinding cameraOverlayBinding = new DegradeCameraOverlayBinding(view.findViewById(R.id.camera_overlay), mCameraView);
        // Runs last because updateMode uses mRecordImg and viewImportedIcon, which are looked up
        // above.
        initMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_QUIT:
                if (Activity.RESULT_OK == resultCode) {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_add_local_video) {
            startLocalUploadActivity();
        } else if (v.getId() == R.id.taopai_record_video_camera_rotate_img) {
            // Facing alternates between 0 and 1.
            mCameraView.setFacing(1 - mCameraView.getFacing());
        } else if (v.getId() == R.id.btn_toggle_flash) {
            // Flips the button's selected state and maps it to flash 2 for on and 0 for off.
            boolean selected = !mFlashImageView.isSelected();
            mFlashImageView.setSelected(selected);
            mCameraView.setFlash(selected ? 2 : 0);
        } else if (v.getId() == R.id.btn_back) {
            processBack();
        }
    }

    /**
     * Null or unrecognised types use video without a selector. Exact "photo" or "video" fixes that
     * mode. A prefix such as "photo_video" starts in that mode and shows the selector. The exact
     * checks must come before the prefix checks, or "photo" would also show the selector.
     */
    private void initMode() {
        if (mTaopaiParams.mediaType == null) {
            initMode("record_mode_video", true);
            checkPermissions("record_mode_video");
        } else {
            if ("photo".equals(mTaopaiParams.mediaType)) {
                initMode("record_mode_pic", true);
                checkPermissions("record_mode_pic");
            } else if ("video".equals(mTaopaiParams.mediaType)) {
                initMode("record_mode_video", true);
                checkPermissions("record_mode_video");
            } else if (mTaopaiParams.mediaType.startsWith("photo")) {
                initMode("record_mode_pic", false);
                checkPermissions("record_mode_video");
            } else if (mTaopaiParams.mediaType.startsWith("video")) {
                initMode("record_mode_video", false);
                checkPermissions("record_mode_video");
            } else {
                initMode("record_mode_video", true);
                checkPermissions("record_mode_video");
            }
        }
    }

    private void initMode(String mode, boolean resetMode) {
        updateMode(mode);
        // Only the non-reset path initialises and shows the selector; otherwise its visibility
        // comes from the layout.
        if (!resetMode) {
            mModeSelector.init(this, mode, false);
            mModeSelector.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onModeSelected(String mode) {
        updateMode(mode);
    }

    @Override
    public void onPause() {
        // Leaving the screen while recording cancels the recording, which stops the recorder
        // without opening the edit page, before the camera is stopped.
        if (STATE_RECORD_READY.equals(mRecordState)) {
            setRecordState(RECORD_CANCEL);
        }
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.start();
    }

    /**
     * 切换拍照/录像模式
     */
    private void updateMode(String mode) {
        this.mCurMode = mode;
        if ("record_mode_pic".equals(mCurMode)) {
            // The activated state tells the record button to draw as a photo shutter rather than a
            // video button.
            mRecordImg.setActivated(true);
        } else {
            mRecordImg.setActivated(false);
        }
        updateImportIcon(mode);
    }

    /**
     * 模式切换时更新相册导入icon
     */
    private void updateImportIcon(String mode) {
        // Thumbnails load only on the first switch into a mode; unknown modes show the
        // placeholder.
        if (mode.equals("record_mode_pic")) {
            if (mImagePathFromGallery == null) {
                loadFirstImageFromGallery();
            } else {
                updateImportedIcon(mImagePathFromGallery);
            }
        } else if (mode.equals("record_mode_video")) {
            if (mVideoThumbnailUri == null) {
                loadFirstVideoThumbnailFromGallery();
            } else {
                updateImportedIcon(mVideoThumbnailUri);
            }
        } else {
            updateImportedIcon(null);
        }
    }

    //返回时弹出退出确认框
    public void processBack() {
        // The message depends on the mode; the confirm result returns to onActivityResult through
        // the target fragment and REQUEST_QUIT.
        new AlertDialogFragment.Builder()
                .setMessage("record_mode_pic".equals(mCurMode) ? R.string.taopai_recorder_dlg_record_quit_image_message : R.string
                        .taopai_recorder_dlg_record_quit_message)
                .setPositiveText(R.string.taopai_recorder_dlg_record_quit_confirm)
                .setNegativeText(R.string.taopai_cancel)
                .setCancelable(false)
                .setStyle(1)
                .setTargetFragment(this, REQUEST_QUIT)
                .showAllowingStateLoss(getFragmentManager(), null);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadFirstVideoThumbnailFromGallery() {
        // Without read permission the placeholder is shown and no scan starts, so a later mode
        // switch tries again.
        boolean hasReadPermission = hasReadExternalStoragePermission();
        if (!hasReadPermission) {
            updateImportedIcon(null);
            return;
        }
        mVideoScanner = new LocalVideoScanner(getContext()) {
            @Override
            protected void onProgressUpdate(VideoInfo... values) {
            }

            @Override
            protected void onPostExecute(List<VideoInfo> infos) {
                // onPostExecute runs on the main thread, so the icon can be updated directly from
                // here.
                super.onPostExecute(infos);
                onVideoScannerFinish(infos, getAddedCount());
            }
        };
        int videoImportMinDurationS = mTaopaiParams.getVideoImportMinDurationS();
        mVideoScanner.setLimit(1);
        // The minimum duration is converted from seconds to milliseconds; for example, 3 becomes
        // 3000.
        mVideoScanner.setMinDuration(TimeUnit.SECONDS.toMillis(videoImportMinDurationS));
        mVideoScanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onVideoScannerFinish(List<VideoInfo> infos, int addedCount) {
        // An empty result leaves mVideoThumbnailUri null, so the next switch to video scans again.
        if (null == infos || infos.isEmpty()) {
            if (mCurMode.equals("record_mode_video")) {
                updateImportedIcon(null);
            }
            return;
        } else {
            VideoInfo info = infos.get(0);
            mVideoThumbnailUri = ImageSupport.getDefaultVideoThumbnailUri(getContext(), info.videoId);
            // The URI is cached even if the user left video mode during the scan, but the icon
            // changes only while video mode is still current.
            if (mCurMode.equals("record_mode_video")) {
                updateImportedIcon(mVideoThumbnailUri);
            }
        }
    }

    private void loadFirstImageFromGallery() {
        boolean hasReadPermission = hasReadExternalStoragePermission();
        if (!hasReadPermission) {
            updateImportedIcon(null);
            return;
        }
        // The context is cast to FragmentActivity, so the host activity must be one.
        mImageCursorHelper = new ImageCursorHelper((FragmentActivity) getContext(), new ImageCursorHelper.LoaderCallback() {
            @Override
            public void onLoadFinished(List<MediaImage> data) {
                // With no images the icon keeps whatever it showed before.
                if (null == data || data.size() <= 0) {
                    return;
                }
                mImagePathFromGallery = ImageSupport.getDefaultImageThumbnailUri(getContext(), data.get(0).getId());
                if (mCurMode.equals("record_mode_pic")) {
                    updateImportedIcon(mImagePathFromGallery);
                }

            }

            @Override
            public void onLoaderReset() {
                if (mCurMode.equals("record_mode_pic")) {
                    updateImportedIcon(null);
                }
            }
        });
        // Only the first image is needed for the thumbnail.
        mImageCursorHelper.setMaxImageSize(1);
        mImageCursorHelper.loadImages(null);
    }

    private void updateImportedIcon(@Nullable Uri uri) {
        Context context = getContext();
        // Async loader callbacks can arrive after the fragment is detached, when getContext
        // returns null.
        if (context == null || viewImportedIcon == null) {
            return;
        }
        // The options are built only to read placeholderResId for the null-URI case.
        ImageOptions option = new ImageOptions.Builder().setScaleToFit().setMaxSizeCompat(Utils.dp2px(context, 30), Utils
                .dp2px(context, 30)).build();
        if (uri != null) {
            ImageSupport.setImageUri(viewImportedIcon, uri);
        } else {
            ImageSupport.setImageResource(viewImportedIcon, option.placeholderResId);
        }
    }


    /**
     * @param data 原始图片
     */
    private void rotatePictureAndGoNext(byte[] data, int rotation) {
        // Facing 0 keeps the x scale at 1; any other facing mirrors horizontally.
        boolean callBackCamera = mCameraView.getFacing() == 0;
        int degrees = 0;
        switch (rotation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                degrees = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            // Flip and transpose orientations map to 0 degrees, so only the facing-based mirror
            // applies to them.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            default:
                degrees = 0;
                break;
        }

        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix tMatrix = new android.graphics.Matrix();
        tMatrix.setRotate(degrees);
        //前置摄像头需要镜像翻转
        tMatrix.postScale(callBackCamera ? 1 : -1, 1);
        // With a matrix, createBitmap sizes the result to the transformed bounds, so a 4000x3000
        // photo rotated 90 degrees becomes 3000x4000.
        Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), tMatrix, true);
        goNext(DiskLruCacheHelper.cacheBitmap(getContext(), bitmap, System.currentTimeMillis() + hashCode() + ""));
    }

    private final CustomClickListener recordOnClickListener = new CustomClickListener() {
        @Override
        protected void onValidClick() {
            if ("record_mode_pic".equals(mCurMode)) {
                // The captured JPEG arrives later in mCallback.onPictureTaken.
                mCameraView.takePicture();
                return;
            }

            // In video mode each tap alternates between starting a recording and completing it.
            if (STATE_RECORD_READY.equals(mRecordState)) {
                setRecordState("record_cap_complate");
            } else {
                setRecordState(STATE_RECORD_READY);
            }
        }

        @Override
        protected void onIgnoredClick() {
        }
    };

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                // Reaching the limit set in startRecord takes the same path as a second tap: stop
                // and open the video edit page.
                setRecordState("record_cap_complate");
                break;
        }
    }

    private Runnable mUpdateRecordTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable displays first and then increments, so the first frame shows 00:00;
            // with 65 elapsed and 300 max it shows "01:05 / 05:00". It reposts itself every 1000
            // ms until stopRecord removes it.
            mRecordTimeTv.setText(String.format(Locale.ROOT, "%02d:%02d / %02d:%02d", mCurDuration / 60, mCurDuration % 60, mMaxDuration / 60, mMaxDuration % 60));
            mCurDuration++;
            mRecordTimeTv.postDelayed(mUpdateRecordTimeRunnable, 1000);
        }
    };


    private void setRecordState(String newState) {
        // Repeating the current state does nothing, so a cancel from onPause after a completed
        // recording is ignored.
        if (newState.equals(mRecordState)) {
            return;
        }

        if (STATE_RECORD_READY.equals(newState)) {
            startRecord();
            // If startRecord failed it has already released and nulled the recorder; returning
            // leaves mRecordState unchanged, so the next tap tries to start again.
            if (mRecorder == null) {
                return;
            }
        } else if ("record_cap_complate".equals(newState)) {
            stopRecord();
            // mVideoPath is null here if MediaRecorder.stop threw, and then no page is opened,
            // though the state still becomes complete.
            if (mVideoPath != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_record_page", true);
                bundle.putString("VIDEO_PATH", mVideoPath);
                bundle.putSerializable("taopai_enter_param", mTaopaiParams);
                TPControllerManager.getInstance(getActivity()).nextTo(PageUrlConstants.degradeVideoEditUrl, bundle);
            }
        } else if (RECORD_CANCEL.equals(newState)) {
            stopRecord();
        }
        mRecordState = newState;
    }

    @SuppressLint("PrivateResource")
    private void startLocalUploadActivity() {
        // The import is tracked before navigation, whatever the mode.
        SocialRecordTracker.trackImport(mTaopaiParams);
        // Photo mode opens the image gallery; any other mode opens the video select page with the
        // from-record flag.
        if (mCurMode.equals("record_mode_pic")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("pissaro_taopai_param", mTaopaiParams);
            TPControllerManager.getInstance(getActivity()).nextTo(PageUrlConstants.imageGalleryUrl, bundle);
            getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_record_page", true);
            bundle.putSerializable("taopai_enter_param", mTaopaiParams);

            TPControllerManager.getInstance(getActivity()).nextTo(PageUrlConstants.selectUrl, bundle);
            getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }
    }

    private void startRecord() {
        try {
            // Every recording uses the same file name, so each one overwrites the previous
            // temporary file.
            mVideoPath = TPFileUtils.buildFilePath(mVideoDir, "temp_merge");
            mRecorder = new MediaRecorder();
            // MediaRecorder requires sources and format before setOutputFile and prepare, so
            // whatever setup bindRecorder does must come before those calls.
            mCameraView.bindRecorder(mRecorder);
            mRecorder.setOutputFile(mVideoPath);
            mCurDuration = 0;

            mMaxDuration = mTaopaiParams.getMaxDurationS();
            if (mMaxDuration > 0) {
                // Seconds to milliseconds; for example, 15 becomes 15000. On reaching the limit
                // the recorder calls onInfo.
                mRecorder.setMaxDuration(mMaxDuration * 1000);
            }

            mRecorder.setOnInfoListener(this);
            mRecorder.prepare();
            mRecorder.start();
            mRecordImg.setChecked(true);
            //更新录制时间显示
            mRecordTimeTv.post(mUpdateRecordTimeRunnable);
            mRecordTimeTv.setVisibility(View.VISIBLE);
            viewImported.setVisibility(View.GONE);
            //录制过程中其他按钮不可见
            mFlashImageView.setVisibility(View.GONE);
            mFrontImageView.setVisibility(View.GONE);
            mModeSelectorVisibility = mModeSelector.getVisibility();
            mModeSelector.setVisibility(View.GONE);
        } catch (Exception e) {
            releaseRecorder();
        }

    }

    private void stopRecord() {
        try {
            // The controls are restored before stop, so they come back even when stop throws.
            mRecordImg.setChecked(false);
            mRecordTimeTv.setVisibility(View.GONE);
            mRecordTimeTv.removeCallbacks(mUpdateRecordTimeRunnable);
            viewImported.setVisibility(View.VISIBLE);
            mFlashImageView.setVisibility(View.VISIBLE);
            mFrontImageView.setVisibility(View.VISIBLE);
            mModeSelector.setVisibility(mModeSelectorVisibility);

            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example on an immediate stop; the catch then clears mVideoPath.
            mRecorder.stop();
        } catch (Exception e) {
            mVideoPath = null;
        } finally {
            // The recorder is released whether or not stop succeeded.
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // The camera view is unbound even when no recorder exists.
        mCameraView.bindRecorder(null);
    }

}
