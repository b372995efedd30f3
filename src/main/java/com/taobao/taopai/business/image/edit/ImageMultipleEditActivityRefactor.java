/*
 * Hosts a full-screen editor for one or more images and returns the edited results to its caller.
 * Launch data is first normalized by isParamsAvailable, which rewrites the intent's extras so that
 * onCreate can read the params and the image list the same way. It then builds a session, a Dagger
 * component, a pager with one page per image, and a MediaEditorManager with its plugins. When the
 * merge plugin fires, mergeImages checks aspect ratios, saves crop drafts and merges the pages.
 * The result then goes either through syncUpload or straight to finishSession, which returns JSON
 * through the biz router or as an activity result.
 */
package com.taobao.taopai.business.image.edit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.DaggerEditorComponent;
import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.ICheckParamsAvailable;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.record.VideoRatio;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.ImageConfig;
import com.taobao.taopai.business.image.edit.entities.Elements;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.view.CompatViewPager;
import com.taobao.taopai.business.image.edit.view.ProgressDialog;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.ui.common.OnActivityResult;
import com.taobao.taopai.business.ut.ImageEditPageTracker;
import com.taobao.taopai.business.ut.PublishModuleTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.container.edit.MediaEditorManager;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.edit.comprovider.DefaultImageSupply;
import com.taobao.taopai.container.image.EditorImageModuleManager;
import com.taobao.taopai.container.plugin.imp.editPlugin.IEExtraMsgPlugin;
import com.taobao.taopai.container.plugin.imp.editPlugin.IEMergePlugin;
import com.taobao.taopai.container.plugin.imp.editPlugin.IEModulePlugin;
import com.taobao.taopai.container.plugin.imp.editPlugin.IEViewPagerLockPlugin;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.IntentSupport;
import com.taobao.tixel.api.session.SessionUsage;
import com.uploader.export.ITaskResult;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as an ObjectLocator, so collaborators holding this activity can look up the session,
 * the bootstrap and the editor component it created.
 */
public class ImageMultipleEditActivityRefactor extends AppCompatActivity implements ICheckParamsAvailable, ObjectLocator<Activity>, OnActivityResult {

    /**
     * Request code for the aspect-ratio warning dialog; onActivityResult takes no action for it.
     */
    public static final int REQUEST_CODE_NO_MORE = 2;

    /**
     * Shared by index with ImageEditCompat, the page adapter's page count, the merge, and
     * finishSession's draftId lookup, so its order must match the pager's order.
     */
    public List<MediaImage> mMediaImageList = new ArrayList<>();
    /**
     * Filled by syncUpload and paired by position with uploadImageList: entry i of each list
     * belongs to the same kept image.
     */
    private List<String> localImageList;
    private List<String> uploadImageList;
    /**
     * hideProgress sets this to null, and mergeImages returns early when it is null, so a
     * successful finish disables any later merge.
     */
    private ProgressDialog mProgressDialog;
    private TaopaiParams taopaiParams;
    public ImageEditCompat mImageEditCompat;
    private CompatViewPager mViewPager;
    private ImagePageAdapter mPageAdapter;
    private ImageMergeMananger mImageMergeMananger;

    private SessionClient session;
    private SessionBootstrap bootstrap;
    private EditorComponent component;
    private MediaEditorManager mMediaEditorManager;
    public EditorImageModuleManager mModuleManager;
    private IEExtraMsgPlugin mExtraMsgPlugin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Full-screen flags are set before super.onCreate and setContentView, so the window is
        // created full-screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_image_edit_container);
        // 检查参数是否符合规范
        if (!isParamsAvailable(getIntent())) {
            // Returning here leaves the managers null; onDestroy checks for that.
            finish();
            return;
        }
        // Read only after isParamsAvailable, which may have built these params from the intent's
        // data URI and stored them under this key.
        this.taopaiParams = IntentSupport.getSerializableExtra(getIntent(), "pissaro_taopai_param", TaopaiParams.class);
        CustomManager.getInstance().setTaopaiParameters(taopaiParams);
        this.bootstrap = Sessions.createBootstrap(this, savedInstanceState);
        this.session = this.bootstrap.createSessionClient();
        session.setSubMission(SubMission.IMAGEEDIT);
        session.setUsageHint(SessionUsage.IMAGE_EDIT);
        // Tags the params with the session id so later consumers can match the output to this
        // session.
        taopaiParams.missionId = session.getId();

        // Each query parameter of the params URI becomes a biz-info entry; for example "?a=1&b=2"
        // yields {a=1, b=2}, and a repeated key keeps the value that getQueryParameter returns.
        if (!TextUtils.isEmpty(taopaiParams.uri)) {
            Uri bizUri = Uri.parse(taopaiParams.uri);
            Map<String, String> bizInfo = new HashMap<>();
            for (String key : bizUri.getQueryParameterNames()) {
                bizInfo.put(key, bizUri.getQueryParameter(key));
            }
            session.setBizInfo(bizInfo);
        }
        // Built after the session exists, because the component is given that session; locate
        // returns this same instance.
        this.component = DaggerEditorComponent.builder()
                .setActivity(this)
                .setParams(taopaiParams)
                .setSessionClient(session)
                .get();
        setTheme(taopaiParams.theme);
        // 初始化数据
        initData();
        initView();
        // Needs the adapter that initView created, so this order is fixed; the first image starts
        // as the current page.
        mImageEditCompat = new ImageEditCompat(mMediaImageList, mPageAdapter);
        mImageEditCompat.setCurrentImagePage(0);

        mModuleManager = new EditorImageModuleManager(getSupportFragmentManager(), mPageAdapter);

        DefaultImageSupply supply = new DefaultImageSupply(mImageEditCompat);
        CompositorContext cc = new CompositorContext();
        cc.setDelegate(supply);
        // The compositor context pulls images through DefaultImageSupply, which reads them from
        // mImageEditCompat.
        mMediaEditorManager = new MediaEditorManager(session, session.getProject(), cc);
        mModuleManager.bindEditor(mMediaEditorManager, taopaiParams);
        mModuleManager.showCustomizerHub();

        IEModulePlugin moduleplugin = new IEModulePlugin(mModuleManager);
        mMediaEditorManager.addPlugin(moduleplugin);
        IEViewPagerLockPlugin mlockplugin = new IEViewPagerLockPlugin(mViewPager);
        mMediaEditorManager.addPlugin(mlockplugin);
        // The merge plugin is how editor modules trigger mergeImages.
        IEMergePlugin mergeplugin = new IEMergePlugin(() -> mergeImages());
        mMediaEditorManager.addPlugin(mergeplugin);
        // Kept as a field because finishSession reads per-image extra messages from this plugin.
        mExtraMsgPlugin = new IEExtraMsgPlugin();
        mMediaEditorManager.addPlugin(mExtraMsgPlugin);
        //合并器
        mImageMergeMananger = new ImageMergeMananger(this, taopaiParams, mModuleManager);
        mImageEditCompat.setMergeManager(mImageMergeMananger);
        // Sends a one-off custom analytics hit for each creation that passes parameter validation.
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("imageedit-new");
        builder.setEventPage("taopai");
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }


    /**
     * A single IMAGE_PATH extra takes precedence over the PREVIEW_CHECKED list; if both are
     * missing the list stays empty and the pager gets zero pages.
     */
    private void initData() {
        String localPath = getIntent().getStringExtra("IMAGE_PATH");
        if (!TextUtils.isEmpty(localPath)) {
            MediaImage mediaImage = new MediaImage();
            mediaImage.setPath(localPath);
            mMediaImageList.add(mediaImage);
        } else {
            ArrayList<MediaImage> mediaImages = getIntent().getParcelableArrayListExtra("PREVIEW_CHECKED");
            if (mediaImages != null) {
                mMediaImageList.addAll(mediaImages);
                return;
            }

        }

    }

    private void initView() {
        mViewPager = (CompatViewPager) findViewById(R.id.ly_image_edit_viewpager);
        // Up to three pages on each side of the visible one stay alive, so their fragments keep
        // edit state while the user swipes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps ImageEditCompat's current page in step with the pager, which the editor
                // modules rely on to target the right image.
                mImageEditCompat.setCurrentImagePage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPageAdapter = new ImagePageAdapter(getSupportFragmentManager(), taopaiParams, mMediaImageList.size());
        mViewPager.setAdapter(mPageAdapter);
        mProgressDialog = new ProgressDialog(this);
    }


    /**
     * Runs when the merge plugin fires; it does nothing once hideProgress has set the dialog to
     * null after a finished session.
     */
    private void mergeImages() {
        if (mProgressDialog == null) {
            return;
        }
        ArrayList wrongRatioList = new ArrayList(16);
        // An image is flagged when checkRationValid returns anything but -1 (a suggested ratio
        // flag or -2) and its state is STATE_LOADED; any flagged image stops the merge and shows
        // the dialog instead.
        if (taopaiParams.enableCutRatio) {
            for (int i = 0; i < mMediaImageList.size(); i++) {
                MediaImage mediaImage = mMediaImageList.get(i);
                if (-1 != checkRationValid(mediaImage)
                        && mediaImage.getState() == ImageEditCompat.STATE_LOADED) {
                    wrongRatioList.add(i);
                }
            }
            if (wrongRatioList.size() > 0) {
                showCheckRatioDialog(wrongRatioList);
                return;
            }
        }

        mProgressDialog.show();
        // Cropped pages save their drafts before merging, with the shared module manager and image
        // list passed in.
        for (int j = 0; j < mMediaImageList.size(); j++) {
            if (mMediaImageList.get(j).isCropped()) {
                ((ImagePageFragment) mPageAdapter.getItem(j)).saveSyncDraft(mModuleManager, mMediaImageList, true);
            }
        }
        // Captured for the export-time log line written when the merge callback runs.
        final long startTime = System.currentTimeMillis();

        // The callback receives the merged images and either uploads them first or finishes right
        // away, depending on syncUpload in the params.
        mImageMergeMananger.mergeImages(mMediaImageList, images -> {
            if (taopaiParams.syncUpload) {
                syncUpload(images);
            } else {
                finishSession(images);
            }
            Log.d("Taopai", "export cost:" + (System.currentTimeMillis() - startTime));
        });
    }

    /**
     * Uploads each merged image that has a non-empty path, then writes the CDN URLs back onto
     * those images before finishing.
     */
    private void syncUpload(List<Image> images) {
        localImageList = new ArrayList<>();
        uploadImageList = new ArrayList<>();
        List<SingleSource<? extends ITaskResult>> didlist = new ArrayList<>(8);
        DataService dataService = DataService.getInstance(null);
        List<Image> keptImages = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            Image image = images.get(i);
            // Null or pathless images are skipped but stay in the images list, so finishSession
            // still serializes them, without a CDN URL.
            if (image == null || image.getPath() == null || image.getPath().equals("")) {
                continue;
            }
            localImageList.add(image.getPath());
            keptImages.add(image);
            // Copied into a local so the tracker lambdas below can capture it.
            String filePath = images.get(i).getPath();
            Single<? extends ITaskResult> single = dataService.uploadImage(image.getPath(), null)
                    .doOnError(throwable -> PublishModuleTracker.TRACKER.onUploadError(throwable, filePath))
                    .doOnSuccess(iTaskResult -> PublishModuleTracker.TRACKER.onUploadSuccess(filePath));
            didlist.add(single);
        }
        // With nothing to upload, finishing happens immediately with the original list.
        if (didlist.isEmpty()) {
            finishSession(images);
            return;
        }
        // zip emits results in didlist order. If any upload fails, the error callback runs and
        // finishSession is not reached.
        Single.zip(didlist,
                objects -> {
                    ITaskResult[] arr = new ITaskResult[objects.length];
                    for (int j = 0; j < objects.length; j++) {
                        arr[j] = (ITaskResult) objects[j];
                    }
                    return arr;
                })
                .subscribe(
                        results -> {
                            for (ITaskResult iTaskResult : results) {
                                String fileId = iTaskResult.getFileUrl();
                                uploadImageList.add(fileId);
                            }
                            // Pairing is by position: the i-th upload URL and the i-th kept local
                            // path are written to the i-th kept image.
                            for (int i = 0; i < uploadImageList.size() && i < keptImages.size(); i++) {
                                keptImages.get(i).setCdnURL(uploadImageList.get(i));
                                keptImages.get(i).setPath(localImageList.get(i));
                            }
                            // keptImages holds the same objects as images, so the URLs set above
                            // appear in the full list passed here.
                            finishSession(images);
                        },
                        throwable -> {
                            Log.d("Taopai", "sync upload failed: " + throwable);
                            if (mProgressDialog != null && !isDestroyed() && !isFinishing()) {
                                mProgressDialog.dismiss();
                            }
                        });
    }

    /**
     * Returns -1 when the image already matches an allowed ratio within 0.023, or when its size is
     * unknown and it is not local; returns -2 when the size is unknown and it is local; otherwise
     * returns the allowed ratio flag that keeps the most area. Going by the comparisons below,
     * flag 1 pairs with 9:16, 2 with 1:1, 4 with 16:9 and 8 with 3:4.
     */
    public int checkRationValid(MediaImage mediaImage) {
        int width = (int) mediaImage.getWidth();
        int height = (int) mediaImage.getHeight();
        // A zero stored width or height makes the code read the bounds from the file at the load
        // path, without decoding pixels.
        if (width == 0 || height == 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // 不加载bitmap到内存中
            BitmapFactory.decodeFile(mediaImage.getLoadPath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
        int result;
        if (width != 0 && height != 0) {
            // Example: 1080x1920 gives 0.5625, which equals 9/16, so the result is -1 if flag 1 is
            // allowed; if flag 1 is not allowed, the code falls through to the suggestion branch.
            double ratio = width * 1.0 / height;
            if (Math.abs(ratio - 1) < 0.023 && taopaiParams.hasAspectRatio(2)) {
                result = -1;
            } else if (Math.abs(ratio - 9D / 16) < 0.023 && taopaiParams.hasAspectRatio(1)) {
                result = -1;
            } else if (Math.abs(ratio - 16D / 9) < 0.023 && taopaiParams.hasAspectRatio(4)) {
                result = -1;
            } else if (Math.abs(ratio - 3D / 4) < 0.023 && taopaiParams.hasAspectRatio(8)) {
                result = -1;
            } else {
                float sizePercent = -1;
                int curRate = 1;
                // Buckets the ratio to its nearest shape: above 25/18 (about 1.389) is 16:9, above
                // 7/8 is 1:1, above 25/32 (about 0.781) is 3:4, and anything lower is 9:16. For
                // example, 1000x800 gives 1.25, which selects flag 2.
                if (ratio > 25D / 18) {
                    curRate = 4;
                } else if (ratio > 7D / 8) {
                    curRate = 2;
                } else if (ratio > 25D / 32) {
                    curRate = 8;
                }
                // If no ratio passes hasAspectRatio in the loop, the bucketed flag is returned as
                // the suggestion even though it is not allowed.
                result = curRate;
                int[] ratia = VideoRatio.getRatios();

                // Pick the allowed ratio that keeps the largest area
                for (int rate : ratia) {
                    float checkSize = getTargetSize(curRate, rate);
                    // The comparison is strict, so among equal areas the first ratio in getRatios
                    // order wins; a -1 from getTargetSize never beats the starting value of -1.
                    if (checkSize > sizePercent && taopaiParams.hasAspectRatio(rate)) {
                        sizePercent = checkSize;
                        result = rate;
                    }
                }

            }
        } else {
            if (mediaImage.isLocal()) {
                result = -2;
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Returns the area left after reshaping the curRate frame to the rate's proportions, or -1 if
     * either size is unknown. The same rate returns the full area. For a 720x1280 source and a
     * 1280x720 target, the width is kept and the height becomes 720*720/1280 = 405, giving an area
     * of 291600.
     */
    private float getTargetSize(int curRate, int rate) {
        int[] videoSize = VideoRatio.getVideoSize(curRate);
        int[] targetSize = VideoRatio.getVideoSize(rate);
        if (videoSize != null && targetSize != null) {
            float[] finalSize = {videoSize[0], videoSize[1]};
            if (curRate == rate) {
                return finalSize[0] * finalSize[1];
            }
            // Orientation: 0 means taller than wide, 1 means wide or square.
            int type = videoSize[0] < videoSize[1] ? 0 : 1;
            int targetType = targetSize[0] < targetSize[1] ? 0 : 1;
            // With the same orientation, a wider target keeps the width and a narrower one the
            // height, so the reshaped frame stays inside the source.
            if (type == targetType && targetSize[0] * videoSize[1] > videoSize[0] * targetSize[1]) {
                finalSize[1] = finalSize[0] * targetSize[1] / targetSize[0];
            } else if (type == targetType) {
                finalSize[0] = finalSize[1] * targetSize[0] / targetSize[1];
            } else if (type == 0 && targetType == 1) {
                finalSize[1] = finalSize[0] * targetSize[1] / targetSize[0];
            } else if (type == 1 && targetType == 0) {
                finalSize[0] = finalSize[1] * targetSize[0] / targetSize[1];
            }

            return finalSize[0] * finalSize[1];
        }
        return -1;
    }

    /**
     * Skips the work if the activity is already going away; otherwise it hides the progress
     * dialog, which also disables further merges.
     */
    private void finishSession(List<Image> images) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        hideProgress();
        // A fastjson round trip turns the Image objects into a mutable JSONArray, so per-index
        // fields can be added.
        JSONArray imageJson = JSONObject
                .parseArray(JSON.toJSONString(images));
        // Extra messages per image index
        Map<Integer, Map<String, Object>> extraMsgMap = mExtraMsgPlugin.getExtraMessages();
        for (int i = 0; i < imageJson.size(); i++) {
            JSONObject object = imageJson.getJSONObject(i);
            if (object != null) {
                if (taopaiParams.isOpenDraftAutoSave()) {
                    // Assumes merged image i corresponds to mMediaImageList entry i.
                    object.put("draftId", mMediaImageList.get(i).getDraftId());
                }
                if (extraMsgMap.get(i) != null) {
                    Map<String, Object> msgMap = extraMsgMap.get(i);
                    // Extra-message keys are written last, so a key that matches an existing field
                    // replaces that field's value.
                    for (String key : msgMap.keySet()) {
                        object.put(key, msgMap.get(key));
                    }
                }
            }
        }
        SessionResult.Builder builder = new SessionResult.Builder();
        builder.setParams(taopaiParams);
        ObjectLocator<Activity> objectLocator = this;
        // Resolved through this activity's own locate, which returns the session created in
        // onCreate.
        SessionClient session = objectLocator.locate(null, SessionClient.class);
        builder.setSession(session);
        // With the biz router enabled for this scene, the result bundle goes to the controller
        // adapter's next step, and no activity result is set.
        if (OrangeUtil.isBizRouterEnabled(taopaiParams.bizScene, getApplicationContext())) {
            Bundle bundle = new Bundle();
            bundle.putAll(builder.build());
            bundle.putString("IMAGE_PATH", JSON.toJSONString(imageJson));
            TPControllerInstance.getAdapter(this).next(bundle, "");
            return;
        }
        Intent data = new Intent();
        data.putExtras(builder.build());
        data.putExtra("IMAGE_PATH", JSON.toJSONString(imageJson));
        // Without the router, the result is set and, if a controller adapter exists, popAll
        // receives the same intent.
        setResult(RESULT_OK, data);
        ITPControllerAdapter adapter = TPControllerInstance.getAdapter(this);
        if (adapter != null) {
            adapter.popAll(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Lists the flagged pages with 1-based numbers, so indices [0, 2] become "第1、3" followed by
     * the localized warning text.
     */
    private void showCheckRatioDialog(ArrayList<Integer> wrongRatioList) {
        StringBuilder sb = new StringBuilder("第");
        boolean isFirst = true;
        for (int wrongIndex : wrongRatioList) {
            if (isFirst) {
                sb.append(wrongIndex + 1);
                isFirst = false;
            } else {
                sb.append("、" + (wrongIndex + 1));
            }
        }
        sb.append(getResources().getString(R.string.taopai_ratio_not_valid_query));
        new AlertDialogFragment.Builder()
                .setMessage(sb.toString())
                .setConfirmText(R.string.taopai_confirm)
                .setCancelable(true)
                .setType(1)
                .create(this, REQUEST_CODE_NO_MORE)
                .showAllowingStateLoss(getSupportFragmentManager(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking gets the params on resume, and the pause event is sent before
        // super.onPause.
        ImageEditPageTracker.TRACKER.onActivityResume(this, taopaiParams);
    }


    @Override
    protected void onPause() {
        ImageEditPageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the case where onCreate finished early, before these managers
        // existed.
        super.onDestroy();
        if (mMediaEditorManager != null) {
            mMediaEditorManager.destroy();
        }
        if (mModuleManager != null) {
            mModuleManager.destroy();
        }
        // Releases what CustomManager holds for this editor; onCreate set its parameters.
        CustomManager.getInstance().releaseProvider();
    }

    /**
     * Dismisses the dialog only while its owning activity is alive, then always drops the
     * reference. The cast assumes the dialog's context is a ContextWrapper.
     */
    public void hideProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                Context context = ((ContextWrapper) mProgressDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        mProgressDialog.dismiss();
                    }
                } else {
                    mProgressDialog.dismiss();
                }
            }
            mProgressDialog = null;
        }
    }


    @Override
    public boolean isParamsAvailable(Intent caller) {
        if (caller != null) {
            TaopaiParams taopaiParams = null;
            // This branch reads getIntent() rather than caller, and it returns true even when
            // elements is empty.
            if (getIntent().getSerializableExtra("pissaro_taopai_param") != null) {
                taopaiParams = (TaopaiParams) getIntent().getSerializableExtra("pissaro_taopai_param");
                if (taopaiParams.elements != null && !taopaiParams.elements.equals("")) {
                    List<MediaImage> mediaImages = new ArrayList<>();
                    List<Elements> elementsList = JSONObject.parseArray(taopaiParams.elements, Elements.class);
                    for (Elements elements : elementsList) {
                        MediaImage mediaImage = new MediaImage();
                        mediaImage.setDraftId(elements.getDraftId());
                        // In the serialized form, only fileUrl is used as the path and the local
                        // flag is left unchanged.
                        mediaImage.setPath(elements.getFileUrl());
                        mediaImages.add(mediaImage);
                    }
                    getIntent().putParcelableArrayListExtra("PREVIEW_CHECKED", (ArrayList<? extends Parcelable>) mediaImages);
                }
                return true;
            } else {
                taopaiParams = TaopaiParams.from(caller.getData());
                if (taopaiParams != null) {
                    List<MediaImage> mediaImages = new ArrayList<>();
                    if (taopaiParams.elements == null || taopaiParams.elements.equals("")) {
                        return false;
                    }
                    List<Elements> elementsList = JSONObject.parseArray(taopaiParams.elements, Elements.class);
                    for (Elements elements : elementsList) {
                        MediaImage mediaImage = new MediaImage();
                        String path = elements.getFileUrl();
                        if (TextUtils.isEmpty(path)) {
                            // In the URI form, the path falls back to the CDN URL when the file
                            // URL is empty.
                            path = elements.getCdnUrl();
                        }
                        mediaImage.setPath(path);
                        // Elements without a draft id are marked non-local, so checkRationValid
                        // returns -1 for them when their size cannot be read.
                        if (elements.getDraftId() == null || "".equals(elements.getDraftId())) {
                            mediaImage.setLocal(false);
                        }
                        mediaImage.setDraftId(elements.getDraftId());
                        mediaImages.add(mediaImage);
                    }
                    ImageConfig.applyConfig(taopaiParams, 0);
                    // Writing the params and list back into the intent lets onCreate and initData
                    // read both launch forms the same way.
                    getIntent().putExtra("pissaro_taopai_param", taopaiParams);
                    getIntent().putParcelableArrayListExtra("PREVIEW_CHECKED", (ArrayList<? extends Parcelable>) mediaImages);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public <T> T locate(Activity activity, Class<T> type) {
        if (SessionClient.class == type) {
            return type.cast(this.session);
        } else if (SessionBootstrap.class == type) {
            return type.cast(this.bootstrap);
        } else if (EditorComponent.class == type) {
            return type.cast(this.component);
        }

        return null;
    }

    public interface ActivityCallback {
        void mearge();
    }
}
