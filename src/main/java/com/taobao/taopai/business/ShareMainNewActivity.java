/*
 * Runs the publish screen for an edited video. It previews the session's project in a SurfaceView
 * and gathers the title, description, tags, linked goods, cover and address, then either uploads
 * in place or hands off to the merge page. initView sets up the UI from TaopaiParams flags,
 * creates the compositing player, loads the project into it, fetches shop tags and queries the
 * Weitao quota. Child pages open through the router with request codes, and onActivityResult
 * stores what they return in the PublishModel or in the activity's fields. On publish,
 * hasPublishArguments checks the input, collectShareInfo builds a ShareVideoInfo and
 * gotoMergeActivity starts MUPManager or the merge page.
 */
package com.taobao.taopai.business;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.lifeservice.addrsearch.DeliverAddressProvider;
import com.taobao.taopai.business.bean.share.TagResultModel;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.AspectRatioBinding;
import com.taobao.taopai.business.module.smartR.GoodsDetailDialogFragment;
import com.taobao.taopai.business.module.upload.MUPManager;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.qianniu.ShareBindGoodsActivity;
import com.taobao.taopai.business.qianniu.view.ShopTagDialogFragment;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.base.MtopRequestListener;
import com.taobao.taopai.business.request.weitao.WeitaoRemainModel;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.share.MessageCenterSupport;
import com.taobao.taopai.business.share.PublishBindingAdapters;
import com.taobao.taopai.business.share.PublishModel;
import com.taobao.taopai.business.share.model.PublishInfoBuilder;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ui.common.OnActivityResult;
import com.taobao.taopai.business.ut.PublishPageTracker;
import com.taobao.taopai.business.util.FileUtil;
import com.taobao.taopai.business.util.NetworkUtils;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TPViewProvider;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.util.ViewWrapper;
import com.taobao.taopai.business.view.BadgeView;
import com.taobao.taopai.business.view.share.LoadingView;
import com.taobao.taopai.business.view.share.TagGroupView;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.PublishTracker;
import com.taobao.taopai.tracking.impl.PublishTrackerImpl;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.api.session.SessionUsage;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Listens for its own button clicks and checkbox changes, and also for upload progress from
 * MUPManager. The PublishModel created in initView holds the cover, goods and Weitao settings, and
 * most handlers read from or write to it.
 */
public class ShareMainNewActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, MUPManager.SyncPublishListener, OnActivityResult {

    private static final String TAG = "ShareNewActivity";

    /**
     * Caps the remaining-count display for the title. TextRemainTextWatcher also compares its
     * limit with this value to decide whether to show the title hint when the field is empty.
     */
    private final int MAX_VIDEO_TITLE_LENGTH = 16;

    private DataService dataService;
    private PublishModel model;

    private ImageView mImgBack;
    private EditText mEtVideoTitle;
    private EditText mEtVideoDesc;
    private LinearLayout mMupLayout;
    private LinearLayout mMupProgressLayout;
    private TextView mMupProgressTv;
    private TextView mMupTipTv;
    private Button mBtnShare;

    private CheckBox mTvVideoReSelectCover;

    private CheckBox mTvVideoLinkGoods;

    private CheckBox mTvVideoTags;
    private CheckBox mTvShopTags;
    private CheckBox mTvLocation;

    /**
     * These request codes are passed to the router's nextTo, and onActivityResult matches them to
     * decide how to read the returned Intent.
     */
    private final int ACTION_REQUEST_CODE_SELECT_COVER = 1;
    private final int ACTION_REQUEST_CODE_SELECT_TAGS = 2;
    private final int ACTION_REQUEST_CODE_LINK_GOODS = 4;
    private final int ACTION_REQUEST_CODE_LOCATION = 6;
    private final int ACTION_REQUEST_CODE_QN_BIND_GOODS = 7;
    private final int ACTION_REQUEST_CODE_SMARTR_GOODS = 8;
    private final static String EXTRA_KEY_SHARE_OLD_TAGS = "taopai_share_old_tags";
    /**
     * Video tags returned by the tags page. The list is sent back to that page on the next launch
     * and turned into "groupId:tagId" strings in collectShareInfo.
     */
    private ArrayList<TagGroupView.GroupTags> mSelectedGroupTags;

    /**
     * Set only when the shop-tag response has exactly one group with at least one tag. While it is
     * null, the shop-tag button shows an error toast instead of the dialog.
     */
    private ArrayList<TagResultModel.GroupBean.TagsBean> shopTagList;
    /**
     * The shop tag chosen in ShopTagDialogFragment. It is required in shop-tag mode unless video
     * tags are off, and it becomes the share's tagName in the Qianniu shop scene.
     */
    private String shopSelectedTag;

    private DeliverAddressProvider.ArriveAddressInfo mAddreesInfo;

    private CheckBox mSaveFileTextView;
    private CheckBox mPublishWTTextView;

    /**
     * Lets GoodsDetailDialogFragment reach this activity's PublishModel through its Context. The
     * Context is cast to ShareMainNewActivity, so it must be this activity. Any class other than
     * PublishModel yields null.
     */
    private static final ObjectLocator<Context> MODEL_LOCATOR = new ObjectLocator<Context>() {
        @Override
        public <T> T locate(Context obj, Class<T> klass) {
            ShareMainNewActivity activity = (ShareMainNewActivity)obj;
            if( klass == PublishModel.class ) {
                return klass.cast(activity.model);
            }
            return null;
        }
    };

    private static final String AI_GUANG_JIE = "aiguangjie";
    private static final String YX_TB = "yxtb";

    private BadgeView mBvTagsNum;

    private View llDescription;

    private int SMART_R_INTERVAL_TIME = 5;
    private int SMART_R_MAX_INTERVAL_TIME = 30;

    /**
     * Set by onNewIntent when the page is reopened from the editor. gotoMergeActivity then keeps
     * the extra params that the editor round trip added.
     */
    private boolean mIsFromEdit = false;
    private View viewContentRoot;

    private View viewMaterialSave;
    private View viewTitleRoot;
    private View viewQnaRoot;
    private TextView viewQnaTxt;
    private View viewQnaChange;
    private LoadingView loadingView;

    private long mVideoSliceStartTime = 0;
    private PublishTracker mUploadTracker;
    /**
     * Used for the goods detail dialog. onActivityResult handles it before the RESULT_OK check
     * because that dialog reports the codes 1 and 2.
     */
    private static final int REQUEST_CODE_GOODS_DETAIL_LIST = 10;

    private TextView mEditCutImageView, mEditFontImageView, mEditSelectMusicImageView, mEditEffectImageView, mEditFilterImageView;
    private CheckBox cbBottomVideoCoverButton;
    private CompositingPlayer compositingPlayer;
    private AspectRatioBinding bindingAspectRatio;
    private SurfaceView svPreview;
    private MUPManager mMUPManager;

    private CompositeDisposable disposable;
    /**
     * Subscription for the shop-tag request. onDestroy disposes it so the callback cannot reach a
     * destroyed activity.
     */
    private Disposable getTagJob;

    @Override
    protected Bundle createResult(){
        // Result bundle that the base class returns for the session, carrying the current params
        // and session.
        return new SessionResult.Builder()
                .setParams(mTaopaiParams)
                .setSession(session)
                .build();
    }

    @Override
    protected void init() {
        initView();
    }

    /**
     * The order matters here. The session is switched to the publish sub-mission before the
     * tracker and model are built from it, and the player is created before resetProjectAndPlayer
     * hands it the project.
     */
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.taopai_activity_share_new_new);

        session.setSubMission(SubMission.PUBLISH);
        session.setUsageHint(SessionUsage.VIDEO_PREVIEW);
        mUploadTracker = new PublishTrackerImpl(session);
        dataService = DataService.getInstance(this);
        model = new PublishModel(this, mTaopaiParams, dataService);
        // XXX force and fixed initial value
        model.setPushToWeitao(true);

        viewContentRoot = findViewById(R.id.ll_share_content_root);

        mBtnShare = findViewById(R.id.btn_share_publish);
        mBtnShare.setOnClickListener(this);
        viewMaterialSave = findViewById(R.id.btn_share_material_save);
        // In the material scene, the title, description and options area and the publish button
        // are hidden. The save button then calls goNext directly, without the validation and
        // network checks that publish uses.
        if (mTaopaiParams.isMaterialScene()) {
            // 素材模式
            viewContentRoot.setVisibility(View.GONE);
            mBtnShare.setVisibility(View.GONE);
            viewMaterialSave.setVisibility(View.VISIBLE);
            viewMaterialSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TPUTUtil.VideoShare.trackSaveVideo();
                    goNext();
                }
            });
        } else {
            viewContentRoot.setVisibility(View.VISIBLE);
            mBtnShare.setVisibility(View.VISIBLE);
            viewMaterialSave.setVisibility(View.GONE);
        }

        mImgBack = (ImageView) findViewById(R.id.img_share_back);
        mImgBack.setOnClickListener(this);
        viewTitleRoot = findViewById(R.id.fl_title_root);
        viewQnaRoot = findViewById(R.id.tp_share_qan_root);
        viewQnaTxt = findViewById(R.id.tv_qna_text);
        viewQnaChange = findViewById(R.id.tv_qna_change);
        viewQnaChange.setVisibility(View.GONE);
        // For a Q&A topic, the topic title replaces the title editor. hasPublishArguments skips
        // the empty-title check in this mode.
        if (mTaopaiParams.isQnaTopic()) {
            viewTitleRoot.setVisibility(View.GONE);
            viewQnaRoot.setVisibility(View.VISIBLE);
            viewQnaTxt.setText(mTaopaiParams.topicTitle);
        } else {
            viewTitleRoot.setVisibility(View.VISIBLE);
            viewQnaRoot.setVisibility(View.GONE);
        }

        mEtVideoTitle = (EditText) findViewById(R.id.et_share_title);
        String publishTitle = mTaopaiParams.publishTitle;
        if (!TextUtils.isEmpty(publishTitle)) {
            mEtVideoTitle.setText(publishTitle);
        }
        TextView titleRemainTextView = findViewById(R.id.tv_share_title_remain);
        // The title has no LengthFilter, so it can grow past 16 characters. The watcher then just
        // shows 0 remaining.
        mEtVideoTitle.addTextChangedListener(new TextRemainTextWatcher(mEtVideoTitle, titleRemainTextView, MAX_VIDEO_TITLE_LENGTH));

        mEtVideoDesc = (EditText) findViewById(R.id.et_share_desc);
        final int maxDescLength = mTaopaiParams.getPublishDescMaxLength();
        // The description is hard-limited by the filter, and its counter starts at the full limit
        // before any typing.
        mEtVideoDesc.setFilters(new InputFilter[]{new LengthFilter(maxDescLength)});
        if (mTaopaiParams.isQianniuShopScene()) {
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
        }
        TextView descRemainTextView = (TextView) findViewById(R.id.tv_share_desc_remain);
        descRemainTextView.setText("" + maxDescLength);
        mEtVideoDesc.addTextChangedListener(new TextRemainTextWatcher(mEtVideoDesc, descRemainTextView, maxDescLength));

        mTvVideoLinkGoods = (CheckBox) findViewById(R.id.tv_share_link_goods);
        if (mTaopaiParams.isLinkToGoodsOff()) {
            mTvVideoLinkGoods.setVisibility(View.GONE);
        }
        mTvVideoLinkGoods.setOnClickListener(this);

        mTvVideoReSelectCover = (CheckBox) findViewById(R.id.tv_share_re_select_cover);
        mTvVideoReSelectCover.setOnClickListener(this);

        cbBottomVideoCoverButton = findViewById(R.id.tv_share_re_select_cover_faceswap);
        cbBottomVideoCoverButton.setOnClickListener(this);

        mTvVideoTags = (CheckBox) findViewById(R.id.tv_share_add_tags);
        mTvVideoTags.setOnClickListener(this);

        if(mTaopaiParams.videoTagOff){
            mTvVideoTags.setVisibility(View.GONE);
        }
        mTvShopTags = (CheckBox) findViewById(R.id.tv_share_shop_tags);
        if (mTaopaiParams.shopTagOn) {
            mTvShopTags.setVisibility(View.VISIBLE);
            mTvShopTags.setOnClickListener(this);
        }

        mTvLocation = (CheckBox) findViewById(R.id.tv_share_location);
        mTvLocation.setOnClickListener(this);
        // location is disabled
        mTvLocation.setVisibility(View.GONE);

        mEditCutImageView = findViewById(R.id.share_to_edit_cut);
        mEditFontImageView = findViewById(R.id.share_to_edit_font);
        mEditSelectMusicImageView = findViewById(R.id.share_to_edit_selectmusic);
        mEditEffectImageView = findViewById(R.id.share_to_edit_effect);
        mEditFilterImageView = findViewById(R.id.share_to_edit_filter);
        mEditCutImageView.setOnClickListener(this);
        mEditFontImageView.setOnClickListener(this);
        mEditSelectMusicImageView.setOnClickListener(this);
        mEditEffectImageView.setOnClickListener(this);
        mEditFilterImageView.setOnClickListener(this);

        mSaveFileTextView = (CheckBox) findViewById(R.id.share_save_textview);
        mPublishWTTextView = (CheckBox) findViewById(R.id.share_publish_textview);

        llDescription = findViewById(R.id.ll_share_desc);

        if (mTaopaiParams.isShareUseBottomCoverButton()) {
            cbBottomVideoCoverButton.setVisibility(View.VISIBLE);
            mTvVideoReSelectCover.setVisibility(View.GONE);
        }

        if(mTaopaiParams.isLocationOff()) mTvLocation.setVisibility(View.GONE);
        if(mTaopaiParams.isEditorOff()){
            mEditCutImageView.setVisibility(View.GONE);
            mEditEffectImageView.setVisibility(View.GONE);
            mEditFilterImageView.setVisibility(View.GONE);
        }
        if(mTaopaiParams.isSharedDescOff()){
            llDescription.setVisibility(View.GONE);
        }

        // Only the save checkbox uses a checked-change listener. The Weitao checkbox uses a click
        // listener, and onClick forwards that click to onCheckedChanged.
        mSaveFileTextView.setChecked(model.isSaveEnabled());
        mSaveFileTextView.setOnCheckedChangeListener(this);

        mPublishWTTextView.setOnClickListener(this);

        if(!mTaopaiParams.hasFeatureBit(TaopaiParams.FEATURE_EDIT_UI_FILTER)){
            mEditFilterImageView.setVisibility(View.GONE);
        }
        if(mTaopaiParams.isVideoEffectOff()){
            mEditEffectImageView.setVisibility(View.GONE);
        }
        if(mTaopaiParams.isSubtitleOff()){
            mEditFontImageView.setVisibility(View.GONE);
        }

        final View surfaceParent = findViewById(R.id.taopai_share_surface_parent);
        this.bindingAspectRatio = new AspectRatioBinding(surfaceParent);
        this.bindingAspectRatio.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        this.svPreview = this.findViewById(R.id.taopai_share_surface);
        final Project proi = session.getProject();
        // The surface buffer is fixed to the project's pixel size, independent of how large the
        // view is drawn. AspectRatioBinding sizes the parent to match the ratio.
        this.svPreview.getHolder().setFixedSize(proi.getWidth(), proi.getHeight());
        // The surface stays GONE until the parent has been laid out. Each layout change posts a
        // task that makes it visible after the current layout pass, and repeating this on later
        // layouts has no further effect.
        this.svPreview.setVisibility(View.GONE);
        surfaceParent.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(
                    View v,
                    int left,
                    int top,
                    int right,
                    int bottom,
                    int oldLeft,
                    int oldTop,
                    int oldRight,
                    int oldBottom
            ) {
                surfaceParent.post(new Runnable() {
                    @Override
                    public void run() {
                        svPreview.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        this.compositingPlayer = this.bootstrap.createPlayer(session, this.svPreview.getHolder());
        this.compositingPlayer.setShardMask(-131073);

        // Loads the project into the player and, if no cover exists yet, starts making a
        // thumbnail.
        resetProjectAndPlayer();

        fetchData();

        // Shows the blocking loading view until the Weitao quota reply arrives in the listener.
        loadMessage();

        // Sets the link-goods label from the model's initial goods count.
        onLinkedGoodsCountChanged();

    }

    private void fetchData() {
        // Shop tags are fetched only in the Qianniu shop scene. Success and failure are both
        // delivered to this activity through getTagJob.
        if (mTaopaiParams.isQianniuShopScene()) {
            getTagJob = dataService.getShopTags()
                    .subscribe(new Consumer<TagResultModel>() {
                        @Override
                        public void accept(TagResultModel tagResultModel) {
                            onGetTagSuccess(tagResultModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            onGetTagFailure(throwable);
                        }
                    });
        }
    }

    private void onGetTagSuccess(TagResultModel result) {
        if (result != null) {
            // Only a response with exactly one group that has at least one tag is accepted. Any
            // other shape leaves shopTagList as it was, which can be null.
            if (result.getGroups() != null && result.getGroups().size() == 1 && result.getGroups().get(0).getTags() != null && result.getGroups()
                    .get(0)
                    .getTags()
                    .size() > 0) {
                shopTagList = result.getGroups().get(0).getTags();
            }
        }
    }

    private void onGetTagFailure(Throwable throwable) {
        Toast.makeText(this, R.string.tp_qn_share_shop_tag_fail, Toast.LENGTH_SHORT).show();
    }

    private void onThumbnailSuccess(final File file){
        model.setCoverImagePath(file.getAbsolutePath());
    }

    private void onThumbnailFailure(final Throwable throwable){
        Log.e(TAG, "no thumbnail", throwable);
        TPUTUtil.VideoShare.trackShareEmpty(TPUTUtil.VideoShare.ERROR_NULL_VIDEO_COVER_SOURCE_PATH);
    }

    /**
     * Hides the music button when either the params or the project disable music, and shows it
     * otherwise. It runs again after every project reset.
     */
    private void onProjectChanged() {
        final Project project = session.getProject();
        final boolean music;
        if(mTaopaiParams.isMusicOff() || ProjectCompat.isMusicDisabled(project)){
            music = true;
        }else{
            music = false;
        }
        this.mEditSelectMusicImageView.setVisibility(music ? View.GONE : View.VISIBLE);
    }

    private void prepareVideoCover(){

        final Project project = session.getProject();
        // The thumbnail is written to the project's cover file. On success, that path becomes the
        // model's cover. On failure, the error is logged and tracked, and the model keeps no
        // cover.
        final File file = ProjectCompat.getCoverFile(this, project, false);
        bootstrap.getThumbnail(session, file)
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        onThumbnailSuccess(file);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onThumbnailFailure(throwable);
                    }
                });
      }

    private void resetProjectAndPlayer()
    {
        final Project project = session.getProject();
        if (session.isBroken()) {
            finish();
        }

        // A cover already picked on the cover page or made earlier is kept. A new thumbnail is
        // made only when the model has none, for example after onNewIntent.
        if(!model.hasCoverImage()) prepareVideoCover();


        setAspectRatio(ProjectCompat.getAspectRatio(project));

        this.compositingPlayer.setProject(project);

        onProjectChanged();
    }

    /**
     * Returns early when the ratio is unchanged, so layout params are not reapplied. A ratio above
     * 1 adds a top margin from resources. A ratio at or below 1 leaves the margins as they were.
     */
    private void setAspectRatio(float aspectRatio) {

        if (this.bindingAspectRatio.getAspectRatio() == aspectRatio) {
            return;
        }

        final View view = this.bindingAspectRatio.getView();
        final ViewGroup.MarginLayoutParams params = ( ViewGroup.MarginLayoutParams ) view.getLayoutParams();
        if (aspectRatio > 1) {
            params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.taopai_share_video_margin_top), 0, 0);
        }
        view.setLayoutParams(params);

        this.bindingAspectRatio.setAspectRatio(aspectRatio);

    }

    /**
     * 分享信息抽取
     *
     * @return ShareInfo of tp_share
     */
    private ShareVideoInfo collectShareInfo() {
        // Gathers the state that exists when publishing starts: the params, session, model, the
        // current title and description text, and the chosen address.
        ShareVideoInfo share = new PublishInfoBuilder()
                .applyParams(this.mTaopaiParams)
                .applySession(this.session)
                .applyPublishModel(model)
                .setTitleFromParams(this.mTaopaiParams, mEtVideoTitle.getText())
                .setContent(mEtVideoDesc.getText())
                .setArriveAddress(mAddreesInfo)
                .build();

        if (mSelectedGroupTags != null) {
            for (final TagGroupView.GroupTags groupTag : mSelectedGroupTags) {
                // Each selected tag becomes "groupId:tagId". For example, group 3 and tag 17 give
                // "3:17".
                final String tag = groupTag.groupId + ":" + groupTag.tagId;
                share.mTags.add(tag);
            }
        }
        if(this.mTaopaiParams.isQianniuShopScene()){
            share.tagName = shopSelectedTag;
            share.rippleType = "shopTag";
        }
        return share;
    }

    /**
     * The MUP view comes from TPViewProvider and may be null. In that case the mMup* fields stay
     * null and no progress UI is attached.
     */
    private void loadMup() {
        ViewWrapper mupview = new TPViewProvider().getMupViewWrapper();
        if (mupview != null) {
            final View view = mupview.getView(this);
            FrameLayout layout = (FrameLayout) findViewById(R.id.share_mup_framelayout);
            layout.addView(view);
            mMupLayout = (LinearLayout) view.findViewById(R.id.share_mup_layout);
            mMupProgressLayout = view.findViewById(R.id.share_mup_progress_layout);
            mMupProgressTv = (TextView) view.findViewById(R.id.share_mup_progress_tv);
            mMupTipTv = (TextView) view.findViewById(R.id.share_mup_tip_tv);
        }
    }

    /**
     * Clears the extra params on a direct publish, but keeps them when the page came back from the
     * editor. Then it either uploads here or opens the merge page.
     */
    protected void gotoMergeActivity() {
        final Project project = session.getProject();

        if (!mIsFromEdit) {
            mTaopaiParams.clearExtraParam();
        }

        model.onLoad();

        loadMup();
        // 上传
        mMUPManager = MUPManager.create(mTaopaiParams, this.getClass(), getApplicationContext(), mUploadTracker);
        // The in-page upload path expects loadMup to have filled the mMup* views. This activity is
        // the listener, so onProgress, onComplete and onError drive the progress UI. Back is
        // ignored while the upload is running.
        if (mMUPManager != null) {
            mMUPManager.setParams(mTaopaiParams, collectShareInfo(), session.getProject());

            mMUPManager.setSessionBootstrap(bootstrap);
            mMUPManager.setSessionClient(session);
            mMUPManager.setListener(this);
            mMUPManager.start();
            mMupTipTv.setText(R.string.taopai_share_mup_upload);
            mMupProgressTv.setText("0");
            mMupLayout.setVisibility(View.VISIBLE);
            mMupProgressLayout.setVisibility(View.VISIBLE);
        } else {
            // Without MUPManager, the session data, share info and params go to the merge page in
            // one bundle. That page does the upload, and this activity does not finish.
            Bundle bundle = new Bundle();
            session.fillSessionData(bundle);
            bundle.putSerializable("tp_share_info", collectShareInfo());
            bundle.putSerializable("taopai_enter_param", mTaopaiParams);
            TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.mergeVideoUrl, bundle);
        }
    }

    @Override
    protected void goToNormalNext() {
        gotoMergeActivity();
    }

    /**
     * Returns the literal string "true" when input is valid, or a localized error message. onClick
     * compares the result with "true" and shows any other value as a toast.
     */
    private String hasPublishArguments() {
        // Shop-tag mode checks, in order: a non-empty title, then at least one goods item, then a
        // chosen shop tag unless video tags are turned off.
        if (mTaopaiParams.isShopTagMode()) {
            if (mEtVideoTitle.getText() == null || mEtVideoTitle.getText().length() <= 0) {
                return getResources().getString(R.string.tp_share_submitt_no_title);
            } else if (model.isGoodsItemsEmpty()) {
                return getResources().getString(R.string.tp_share_submitt_no_item);
            } else if (shopSelectedTag == null && !mTaopaiParams.videoTagOff) {
                return getResources().getString(R.string.tp_share_submitt_no_tag);
            } else {
                return "true";
            }
        } else {
            // In other modes, a missing tag blocks publishing only while the tags button is
            // visible and video tags are on. The title is required except for Q&A topics.
            if (mTvVideoTags.getVisibility() == View.VISIBLE && (mSelectedGroupTags == null || mSelectedGroupTags.size() <= 0) && !mTaopaiParams.videoTagOff) {
                return getResources().getString(R.string.tp_share_submitt_no_tag);
            } else if (!mTaopaiParams.isQnaTopic() && (mEtVideoTitle.getText() == null || mEtVideoTitle.getText().length() <= 0)) {
                return getResources().getString(R.string.tp_share_submitt_no_title);
            } else {
                return "true";
            }
        }
    }

    private void startSelectCoverIntent() {
        Bundle coverBundle = new Bundle();
        session.fillSessionData(coverBundle);
        TPControllerInstance.getAdapter(this)
                .nextTo(PageUrlConstants.shareVideoCoverUrl, coverBundle, ACTION_REQUEST_CODE_SELECT_COVER);
    }

    private void startAddTagsIntent() {
        Bundle shareVideoTagBundle = new Bundle();
        // The key matches EXTRA_KEY_SHARE_OLD_TAGS, so the tags page receives the current
        // selection and returns the updated list under "video_selected_tags".
        shareVideoTagBundle.putParcelableArrayList("taopai_share_old_tags", mSelectedGroupTags);
        shareVideoTagBundle.putString("URL", mTaopaiParams.uri);
        TPControllerInstance.getAdapter(this)
                .nextTo(PageUrlConstants.shareVideoTagsUrl, shareVideoTagBundle, ACTION_REQUEST_CODE_SELECT_TAGS);
    }

    /**
     * Handles three cases. If the model already holds sanitized goods, the detail dialog opens,
     * after loading the details if needed, and the method returns false. In link-item mode, the
     * bind-goods page opens with the current items and the maximum count. Otherwise the
     * message-center goods picker opens. Both launches return true.
     */
    private boolean startLinkGoodsIntent() {

        final Project project = session.getProject();

        if (model.hasSanitizedGoods()) {
            if (model.hasGoodsDetails()) {
                initGoodsDetailDialogFragment();
            } else {
                // The callback receives null on success. onLoadGoodsDetailList then opens the
                // dialog, or shows a toast when an error is passed.
                model.queryGoodsDetails(new Consumer<Throwable>() {

                    public void handleGoodsDetailResult(Throwable throwable) {
                        onLoadGoodsDetailList(throwable);
                    }

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleGoodsDetailResult(throwable);
                    }

                });
            }
            return false;
        } else if (model.isLinkItemMode()) {
            Bundle shareQNBindGoodsBundle = new Bundle();
            ArrayList oldItems = model.getGoodsItems();
            if (oldItems != null) {
                shareQNBindGoodsBundle.putSerializable("selected_items", oldItems);
            }
            shareQNBindGoodsBundle.putInt("tag_max_count", mTaopaiParams.getLinkGoodsCountMax());
            TPControllerInstance.getAdapter(this)
                    .nextTo(PageUrlConstants.bindGoodsUrl, shareQNBindGoodsBundle, ACTION_REQUEST_CODE_QN_BIND_GOODS);
        } else {
            startNormalGoodsLink();
        }
        return true;
    }

    private void startNormalGoodsLink() {

        Bundle shareGoodsBundle = new Bundle();
        // Asks the goods picker for up to the model's card limit, offering collected, cart, bought
        // and browsed goods. onActivityResult parses the result with MessageCenterSupport.
        shareGoodsBundle.putInt("msg_share_max_num", model.getMaxGoodCards());
        shareGoodsBundle.putString("msg_share_displayname", "宝贝分享");
        shareGoodsBundle.putBoolean("msg_is_share_collected", true);
        shareGoodsBundle.putBoolean("msg_is_share_cart", true);
        shareGoodsBundle.putBoolean("msg_is_share_buyed", true);
        shareGoodsBundle.putBoolean("msg_is_share_foot", true);
        TPControllerInstance.getAdapter(this).nextTo("http://app.example/n/im/chat/sharegoods", shareGoodsBundle, ACTION_REQUEST_CODE_LINK_GOODS);
    }

    private void selectShopTagDialog() {
        if (shopTagList == null) {
            Toast.makeText(this, getResources().getString(R.string.tp_qn_share_shop_tag_error), Toast.LENGTH_SHORT).show();
        } else {
            showShopTagDialog();
        }
    }

    /**
     * Builds the dialog from the tag names and marks the current choice as selected. Confirming
     * stores the new tag and marks the shop-tag button active again.
     */
    private void showShopTagDialog() {
        ArrayList<String> alumTags = new ArrayList<>();
        for (TagResultModel.GroupBean.TagsBean bean : shopTagList) {
            alumTags.add(bean.getName());
        }

        ShopTagDialogFragment dialogFragment = ShopTagDialogFragment.newInstance(alumTags, shopSelectedTag);
        dialogFragment.show(getSupportFragmentManager(), "qn_shop_alum_tag");
        dialogFragment.setOkCallback(new ShopTagDialogFragment.Callback() {
            @Override
            public void onSelectTagOk(String tag) {
                shopSelectedTag = tag;
                updateTagsUI(mTvShopTags, 1);
            }
        });
    }

    /**
     * Marks the given checkbox active. When video tags are selected, it also sets the label to the
     * first tag's name.
     */
    private void updateTagsUI(CheckBox checkBox, int type) {
        if (mSelectedGroupTags != null && mSelectedGroupTags.size() > 0) {
            checkBox.setText(mSelectedGroupTags.get(0).tagName);
        }
        checkBox.setActivated(true);
    }

    private void startLocationIntent() {
        Bundle locationBundle = new Bundle();
        locationBundle.putBoolean("search_address_intry", true);
        TPControllerInstance.getAdapter(this).
                nextTo(PageUrlConstants.locationSearchAddressUrl, locationBundle, ACTION_REQUEST_CODE_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goods-detail result codes are 1 and 2, and their Intent may be empty. They are handled
        // before the RESULT_OK and data check below, which would otherwise drop them.
        switch (requestCode) {
            case REQUEST_CODE_GOODS_DETAIL_LIST:
                onGoodsDetailListResponse(resultCode);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ACTION_REQUEST_CODE_SELECT_COVER: {   //来自分享首页-》设置封面页的返回结果
                String coverPath = data.getStringExtra("coverPath");
                // A cover counts only if the path is non-empty and the file can be read. Otherwise
                // the cover buttons stay inactive, because onClick cleared them before launching.
                if (!TextUtils.isEmpty(coverPath) && new File(coverPath).canRead()) {
                    mTvVideoReSelectCover.setActivated(true);
                    cbBottomVideoCoverButton.setActivated(true);
                    model.setCoverImagePath(coverPath);
                }
                break;
            }
            case ACTION_REQUEST_CODE_SELECT_TAGS: {   //来自视频贴标签页面的返回
                // Replaces the whole selection with what came back. The button is marked active
                // even if the list is empty, but the label changes only when there is at least one
                // tag.
                mSelectedGroupTags = data.getParcelableArrayListExtra("video_selected_tags");
                if (mSelectedGroupTags != null && mSelectedGroupTags.size() > 0) {
                    mTvVideoTags.setText(mSelectedGroupTags.get(0).tagName+"...");
                }
                mTvVideoTags.setActivated(true);
                break;
            }
            case ACTION_REQUEST_CODE_LINK_GOODS: {
                // Parsing failures are logged and dropped, so the model keeps its previous goods
                // and the count label does not change.
                try {
                    model.setGoodCards(MessageCenterSupport.parseGoodCards(data));
                    onLinkedGoodsCountChanged();
                } catch (Exception e) {
                    Log.e("ShareMainNewActivity ", "video share goods return error:" + e.getMessage());
                }

                break;
            }
            case ACTION_REQUEST_CODE_LOCATION: {
                Bundle selectAddressBundle = data.getExtras();
                if (selectAddressBundle != null) {
                    mAddreesInfo = (DeliverAddressProvider.ArriveAddressInfo) selectAddressBundle.get("deliverSearch");
                    if (mAddreesInfo != null) {
                        mTvLocation.setActivated(true);
                        String addressDisplayName = mAddreesInfo.name;
                        // Uses the place name as the label, or the street address when the name is
                        // empty.
                        if (TextUtils.isEmpty(addressDisplayName)) {
                            addressDisplayName = mAddreesInfo.address;
                        }
                        mTvLocation.setText(addressDisplayName);
                    }
                }
                break;
            }
            case ACTION_REQUEST_CODE_QN_BIND_GOODS: {
                try {
                    model.setGoodsItems(ShareBindGoodsActivity.getSelectedItems(data));
                    onLinkedGoodsCountChanged();
                } catch (Exception e) {
                    Log.e("ShareMainNewActivity ", "video share goods return error:" + e.getMessage());
                }
                break;
            }
        }
    }

    @Override
    public void onStart(MUPManager.TYPE type) {
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the loading view. It is then nulled, so
        // showKeyTouchLoadingView creates a new one next time. While the upload panel is visible,
        // back is ignored.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
            loadingView = null;
        } else if (mMupLayout == null || mMupLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int id = buttonView.getId();

        // The checkbox ids decide which model flag changes. The save flag starts from the model,
        // and the Weitao flag is set from the model after the quota loads.
        if (id == R.id.share_save_textview) {
            TPUTUtil.VideoShare.trackStorageClick();

            model.setSaveEnabled(isChecked);
        } else if (id == R.id.share_publish_textview) {
            TPUTUtil.VideoShare.trackShareWeitaoClick();

            model.setPushToWeitao(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The back button calls finish but does not return, so the id checks below still run. None
        // of them match this id.
        if (id == R.id.img_share_back) {
            finish();
        }
        if (id == R.id.tv_share_link_goods) {
            TPUTUtil.VideoShare.trackShareItemClick();

            startLinkGoodsIntent();
        } else if (id == R.id.tv_share_re_select_cover
                || id == R.id.tv_share_re_select_cover_faceswap) {
            // Each option button is marked inactive before its page opens. onActivityResult marks
            // it active again only on a valid result, so cancelling leaves it inactive.
            startSelectCoverIntent();
            mTvVideoReSelectCover.setActivated(false);
            cbBottomVideoCoverButton.setActivated(false);
        } else if (id == R.id.tv_share_add_tags) {
            TPUTUtil.VideoShare.trackLabelClick();

            startAddTagsIntent();
            mTvVideoTags.setActivated(false);
        } else if (id == R.id.tv_share_shop_tags) {
            selectShopTagDialog();
            mTvShopTags.setActivated(false);
        } else if (id == R.id.tv_share_location) {
            TPUTUtil.VideoShare.trackPositionClick();

            startLocationIntent();
            mTvLocation.setActivated(false);
        } else if (id == R.id.share_publish_textview) {
            // The Weitao checkbox has already toggled when the click arrives, so its current
            // checked state is passed on as the new value.
            onCheckedChanged(mPublishWTTextView, mPublishWTTextView.isChecked());
        }
        if (id == R.id.share_to_edit_cut) {
            TPUTUtil.VideoShare.trackShareCutClick();

            // Records which editor tool to open in the shared params. gotoEditPage then sends
            // those params to the editor, and they come back through onNewIntent.
            mTaopaiParams.put("to_edit_type", "cut");
            gotoEditPage();
        }
        if (id == R.id.share_to_edit_filter) {
            mTaopaiParams.put("to_edit_type", "filter");
            gotoEditPage();
        }
        if (id == R.id.share_to_edit_font) {
            TPUTUtil.VideoShare.trackShareSubtitleClick();

            mTaopaiParams.put("to_edit_type", "font");
            gotoEditPage();
        }
        if (id == R.id.share_to_edit_selectmusic) {
            mTaopaiParams.put("to_edit_type", "music");
            gotoEditPage();
        }
        if (id == R.id.share_to_edit_effect) {
            mTaopaiParams.put("to_edit_type", "effect");
            gotoEditPage();
        }
        if (id == R.id.btn_share_publish) {
            // Validation runs first. An empty Weitao quota only shows a warning while Weitao push
            // is on, and publishing still goes ahead.
            String message = hasPublishArguments();
            if ("true".equals(message)) {
                if (model.isPushToWeitao() && model.isWeitaoCountEmpty()) {
                    ToastUtil.showToastText(getBaseContext(), getResources().getString(R.string.tp_share_push_weitao_limit));
                }

                TPUTUtil.VideoShare.trackNextSure(session.getProject(), mTaopaiParams, model);

                // With no network, nothing happens except a toast. On Wi-Fi, publishing starts at
                // once. On any other network, a confirmation dialog runs goNext only when the user
                // confirms.
                if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                    ToastUtil.showToast(getBaseContext(), R.string.taopai_net_error);
                } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NetworkType.NETWORK_WIFI) {
                    goNext();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setMessage("非wifi环境上传视频会消耗一部分流量，确定要上传么？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goNext();
                        }
                    });
                    builder.show();
                }
            } else {
                ToastUtil.toastShow(getBaseContext(), message);
            }
        }
    }

    /**
     * Sends the session data and the current params, including "to_edit_type", to the video edit
     * page without a request code. The editor returns by delivering a new Intent to this activity.
     */
    private void gotoEditPage() {
        Bundle editBundle = new Bundle();
        session.fillSessionData(editBundle);
        editBundle.putSerializable("taopai_enter_param", mTaopaiParams);
        TPControllerInstance.getAdapter(this)
                .nextTo(PageUrlConstants.videoEditUrl, editBundle);
    }

    /**
     * Shows the success text, then finishes the session with the share info after one second. In
     * parallel, it deletes the local video and cover files in the background.
     */
    @Override
    public void onComplete(MUPManager.TYPE type, final ShareVideoInfo shareInfo) {
        mMupProgressLayout.setVisibility(View.GONE);
        mMupTipTv.setText(R.string.taopai_share_mup_upload_success);
        mMupTipTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may be destroyed during the delay, so the session is finished only
                // if it is still alive.
                if (isDestroyed()) {
                    return;
                }
                mMupLayout.setVisibility(View.GONE);

                final Bundle result = new SessionResult.Builder()
                        .setSession(session)
                        .setShareInfo(shareInfo)
                        .build();
                finishSession(result);
            }
        }, 1000);

        final File[] files = new File[]{new File(shareInfo.mLocalVideoPath),
                new File(shareInfo.mLocalVideoCoverPath),};

        AsyncTask<File, Integer, Boolean> task = new AsyncTask<File, Integer, Boolean>() {
            @Override protected Boolean doInBackground(File... params) {
                return deleteFiles(params);
            }

            // Falls back to FileUtil.forceDelete when a normal delete fails. Errors are caught one
            // file at a time, so a failure on the video file still lets the cover file be deleted.
            protected Boolean deleteFiles(File... files) {
                for (File file : files) {
                    try {
                        if (file.exists() && file.isFile()) {
                            if (!file.delete()) {
                                FileUtil.forceDelete(file);
                            }
                        }
                    } catch (Throwable e) {
                        e.toString();
                    }
                }
                return true;
            }
        };

        task.execute(files);
    }

    /**
     * Cancels the upload, shows the error text, and hides the panel after three seconds. After
     * that, back works again and publish can be tried once more.
     */
    @Override
    public void onError() {
        if (mMUPManager != null) {
            mMUPManager.cancel();
        }
        mMupProgressLayout.setVisibility(View.GONE);
        mMupTipTv.setText(R.string.taopai_share_mup_upload_error);
        mMupTipTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                mMupLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player may be null if initView did not get that far. Disposing the tag job stops
        // onGetTagSuccess from running after destruction.
        if(compositingPlayer!=null)
            compositingPlayer.close();
        model.onDestroy();

        if (getTagJob != null) {
            getTagJob.dispose();
            getTagJob = null;
        }
    }

    /**
     * Runs when the editor reopens this page. It takes the params from the Intent, passes them to
     * the model, reinitializes the session and reloads the project into the player. Fields such as
     * the tags, goods and cover set earlier are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mIsFromEdit = true;
        mTaopaiParams = (TaopaiParams)intent.getSerializableExtra("taopai_enter_param");
        model.updateParams(mTaopaiParams);
        session.initialize(intent);
        resetProjectAndPlayer();
    }

    @Override
    protected void onPause() {
        model.onPause();
        super.onPause();
        PublishPageTracker.TRACKER.onActivityPause(this);
          if(this.compositingPlayer!=null)
          this.compositingPlayer.stopRecording();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        model.onPostResume();
    }

    @Override
    public void onProgress(MUPManager.TYPE type, int progress) {
        mMupTipTv.setText(R.string.taopai_share_mup_upload);
        mMupProgressTv.setText(progress + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        PublishPageTracker.TRACKER.onActivityResume(this,mTaopaiParams);
        if (this.compositingPlayer != null) {
            this.compositingPlayer.releaseResources();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (this.compositingPlayer != null) {
            this.compositingPlayer.startRecording();
        }
    }

    @Override
    protected void onStop() {
        if (this.compositingPlayer != null) {
            this.compositingPlayer.resume();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Updates a counter view as its EditText changes. Both views are held through WeakReferences
     * so the watcher does not keep them alive.
     */
    private class TextRemainTextWatcher implements TextWatcher {
        private final int maxLength;
        private WeakReference<EditText> editText;
        private WeakReference<TextView> remainView;

        public TextRemainTextWatcher(EditText editText, TextView remainView, int maxLength) {
            this.editText = new WeakReference<EditText>(editText);
            this.remainView = new WeakReference<TextView>(remainView);
            this.maxLength = maxLength;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Remaining equals the limit minus the current length, clamped at 0. For example, with a
         * limit of 16, 5 characters show "11/16" and 20 show "0/16". An empty field shows the
         * title hint when the limit equals MAX_VIDEO_TITLE_LENGTH, and an empty string otherwise.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = (editText.get().getText() == null) ? 0 : editText.get().getText().length();
            int remainCount = maxLength - len;
            if (remainCount < 0) {
                remainCount = 0;
            }
            if (remainView != null) {
                String text = "";
                if (remainCount == maxLength) {
                    if (maxLength == MAX_VIDEO_TITLE_LENGTH) {
                        text = getString(R.string.tp_share_edittitle_tip);
                    }
                } else {
                    text = remainCount + "/" + maxLength;
                }
                remainView.get().setText(text);
            }
        }
    }

    @Override
    protected void syncUpload(){
        // Passes a share info freshly built from the current fields to the base class's upload.
        this.syncUpload(collectShareInfo(), true);
    }

    /**
     * Refreshes the link-goods label from the model's displayed count. It runs at startup and
     * after each goods page result.
     */
    private void onLinkedGoodsCountChanged(){
        final int displayedCount = this.model.getDisplayedGoodsCount();
        PublishBindingAdapters.setLinkGoodsText(this.mTvVideoLinkGoods, displayedCount);
    }

    private void onLoadGoodsDetailList(Throwable throwable) {
        if (throwable != null) {
            ToastUtil.showToast(this, R.string.taopai_goods_detail_failure);
        } else {
            initGoodsDetailDialogFragment();
        }
    }

    /**
     * An empty detail list only logs a warning. The fragment reaches the model through
     * MODEL_LOCATOR and reports back with REQUEST_CODE_GOODS_DETAIL_LIST. commitAllowingStateLoss
     * lets it be added from an async callback even after the state has been saved.
     */
    private void initGoodsDetailDialogFragment() {
        int size = model.getGoodsDetailCount();
        if (size == 0) {
            Log.w(TAG, "empty goods detail list");
            return;
        }
        Fragment f = new GoodsDetailDialogFragment.Builder()
                .setLocator(MODEL_LOCATOR)
                .build(this, REQUEST_CODE_GOODS_DETAIL_LIST);
        getSupportFragmentManager()
                .beginTransaction()
                .add(f, null)
                .commitAllowingStateLoss();
    }

    /**
     * Code 1 hides the content and action list, presumably while the dialog covers the screen, and
     * code 2 shows them again. Other codes change nothing.
     */
    private void onGoodsDetailListResponse(int resultCode) {
        switch (resultCode) {
            case 1:
                findViewById(R.id.ll_share_content_root).setVisibility(View.INVISIBLE);
                findViewById(R.id.action_list).setVisibility(View.INVISIBLE);
                break;
            case 2:
                findViewById(R.id.ll_share_content_root).setVisibility(View.VISIBLE);
                findViewById(R.id.action_list).setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Any exception from dismiss is swallowed. The reference is kept, so a later show reuses the
     * same view.
     */
    private void hideKeyTouchLoadingView() {
        if (loadingView != null) {
            try {
                loadingView.dismiss();
            } catch (Throwable e) {

            }

        }
    }

    private void loadMessage() {
        showKeyTouchLoadingView();
        this.dataService.queryWeitaoRemain("true", "true", this.listener);
    }

    private void showKeyTouchLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(this, false);
        }
        loadingView.show();
    }

    /**
     * Receives the Weitao quota reply. Every outcome hides the loading view. Only a non-null
     * success updates the model and then sets the visibility of the tags button and the Weitao
     * checkbox, and the checkbox's state, from it.
     */
    private final MtopRequestListener<WeitaoRemainModel> listener = new MtopRequestListener<WeitaoRemainModel>() {

        public void onRemainLoaded(WeitaoRemainModel weitaoRemain) {
            hideKeyTouchLoadingView();
            if (weitaoRemain == null) {
                return;
            }
            ShareMainNewActivity.this.model.updateWeitaoRemain(weitaoRemain);

            if (model.hasPublishVideoTags()) {
                mTvVideoTags.setVisibility(View.VISIBLE);
            }
            else {
                mTvVideoTags.setVisibility(View.GONE);
            }
            if (model.isPublishWeitaoMutable()) {
                mPublishWTTextView.setVisibility(View.VISIBLE);
            }
            else {
                mPublishWTTextView.setVisibility(View.GONE);
            }
            // The model starts with Weitao push forced on, so the checkbox shows true unless
            // updateWeitaoRemain changed it.
            mPublishWTTextView.setChecked(model.isPushToWeitao());
        }

        @Override
        public void onSuccess(WeitaoRemainModel model) {
            onRemainLoaded(model);
        }

        @Override
        public void onFailure(MtopResponse response) {
            hideKeyTouchLoadingView();
        }

        @Override
        public void onSystemFailure(MtopResponse response) {
            // A system failure is treated like any other failure: the loading view is hidden and
            // the UI stays as it was.
            onFailure(response);
        }
    };
}
