/*
 * Shows and edits one image of a multi-image editor: the host activity's media list, module
 * manager and state tracker are shared across pages, and this page reads its slot through
 * mediaImageIndex. When the view is created it builds a project, a one-element draft helper, a
 * draft executor and a compositor from the host's ObjectLocator. It then loads the bitmap from the
 * draft's original photo or the image's load path. On success it sizes the image view and overlay
 * and restores any draft on a new thread, and draftWorker routes the restored pieces into the
 * project or the module manager. On detach it saves a draft for a page that was loaded and not
 * saved since, or drops its overlays, then closes the session.
 */
package com.taobao.taopai.business.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.draft.NewDraftExecutor;
import com.taobao.taopai.business.draft.delegate.IDraftWorker;
import com.taobao.taopai.business.draft.model.SaveDraftResult;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.container.image.EditorImageModuleManager;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.stage.Compositor;
import com.taobao.tixel.dom.NodeList;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.PasterTrack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class ImagePageFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own root layout attributes are not applied when it is
        // inflated.
        return inflater.inflate(R.layout.ly_image_item_fragment,null);
    }

    /**
     * Index into activity.mMediaImageList, also used as the page key for the module manager and
     * the image-state tracker.
     */
    private int mediaImageIndex;
    private TaopaiParams mParams;
    private FeatureGPUImageView gpuImageView;
    private RelativeLayout infoContainer;
    private TextView tvActionBtn;
    private ImageView tivIcon;
    private TextView tvTitle;
    private FrameLayout mOverlayLayout;
    private SessionBootstrap bootstrap;
    private SessionClient session;
    private Compositor compositor;
    private Project project;
    private MediaImage mediaImage;
    private DraftHelperV2 mDraftHelper;
    private NewDraftExecutor draftExecutor;
    /**
     * Decode options, built in onViewCreated, that pass the display width and height as the
     * maximum bitmap size.
     */
    private ImageOptions options;    
    /**
     * Set in onAttach and nulled in onDetach; the asynchronous load callbacks check it to skip
     * work after detach.
     */
    private ImageMultipleEditActivityRefactor activity;

    public static final String KEY_INDEX = "key_index";
    public static final String KEY_PARAM = "key_param";

    /**
     * The index and params go into the arguments bundle, so onCreate can read them back whenever
     * the fragment is created.
     */
    public static ImagePageFragment newInstance(int index, TaopaiParams params)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, index);
        bundle.putSerializable(KEY_PARAM,params);
        ImagePageFragment fragment = new ImagePageFragment();
        fragment.setArguments(bundle);
        return  fragment;
    }

    public Compositor getCompositor() {
        return compositor;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be ImageMultipleEditActivityRefactor; any other context makes this cast
        // throw ClassCastException.
        this.activity = (ImageMultipleEditActivityRefactor) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved bundle is emptied before super.onCreate sees it, so nothing saved by an
        // earlier instance is restored into this one.
        if(savedInstanceState != null){
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        mediaImageIndex = getArguments().getInt(KEY_INDEX);
        mParams = (TaopaiParams) getArguments().getSerializable(KEY_PARAM);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gpuImageView = view.findViewById(R.id.ly_image_item_gpuImage);
        infoContainer = view.findViewById(R.id.ly_image_item_info_container);
        tvActionBtn = view.findViewById(R.id.tv_action_btn);
        tivIcon = view.findViewById(R.id.tiv_icon);
        tvTitle = view.findViewById(R.id.tv_title);
        mOverlayLayout = view.findViewById(R.id.ly_image_page_overlay_container);
        // The host list must already hold an entry at mediaImageIndex, or get throws.
        mediaImage = activity.mMediaImageList.get(mediaImageIndex);

        // The host must also implement ObjectLocator, which supplies the session objects below.
        ObjectLocator<Object> context = (ObjectLocator<Object>) getActivity();
        bootstrap = context.locate(null, SessionBootstrap.class);
        session = context.locate(null, SessionClient.class);
        project = bootstrap.createProject();
        mDraftHelper = new DraftHelperV2(project);
        // The helper is given one element, slot 0, which every later reset, setImagePath and
        // setFilterInfo call addresses.
        mDraftHelper.ensureElements(1);
        draftExecutor = new NewDraftExecutor(getContext().getApplicationContext());
        // Restores run by this executor deliver their pieces to draftWorker below.
        draftExecutor.setDraftWorker(draftWorker);
        compositor = bootstrap.createImageCompositor(session);
        // every shard except bit 17
        compositor.setShardMask(-131073);
        gpuImageView.setCompositor(session, compositor);
        gpuImageView.onResume();

        BitmapSize displaySize = BitmapSizeUtil.getDisplaySize(getContext());
        options = new ImageOptions.Builder().setMaxSizeCompat(displaySize.getWidth(), displaySize.getHeight()).build();
        // Posted to the container's message queue, so the loading view and the START state are
        // applied after onViewCreated returns.
        infoContainer.post(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                activity.mImageEditCompat.setImageState(mediaImageIndex,ImageEditCompat.STATE_START);
            }
        });
        setImage();
    }

    // Applies the contents of a restored draft to this page
    IDraftWorker draftWorker = new IDraftWorker() {
        @Override
        public void restorePhoto(int imageId, String path) {

        }

        // A filter already on the image is kept, and a restored filter without a directory path is
        // ignored. Otherwise its File is rebuilt from dirPath, applied to the project, and the
        // composition is told its content changed so the new filter is drawn.
        @Override
        public void restoreFilter(int imageId, FilterRes1 filterRes) {
            if (mediaImage.getFilterRes() != null){
                return;
            }
            if (filterRes.dirPath == null || TextUtils.isEmpty(filterRes.dirPath)) {
                return;
            }
            filterRes.dir = new File(filterRes.dirPath);
            mediaImage.setFilterRes(filterRes);
            if(mediaImage.getFilterRes() != null && mediaImage.getFilterRes().dir != null){
                ProjectCompat.setFilter(getProject(),mediaImage.getFilterRes());
                getCompositor().getComposition().notifyContentChanged(getProject(), 1);
            }
        }

        @Override
        public void restorePasters(int imageId, List<PasterTrack> tracks) {
            if (tracks != null && tracks.size() > 0){
              activity.mModuleManager.restoreDraft("Paster",mediaImageIndex,tracks);
            }
        }

        @Override
        public void restoreMosaic(int imageId, DrawingTrack mosaicTrack) {
            NodeList nodes = mosaicTrack.getChildNodes();
            if (nodes != null && nodes.getLength() > 0){
              activity.mModuleManager.restoreDraft("Mosaic",mediaImageIndex,mosaicTrack);
            }
        }

        @Override
        public void restoreGraffiti(int imageId, DrawingTrack graffitiTrack) {
            NodeList nodes = graffitiTrack.getChildNodes();
            if (nodes != null && nodes.getLength() > 0){
               activity.mModuleManager.restoreDraft("Graffiti",mediaImageIndex,graffitiTrack);
            }
        }

        @Override
        public void restoreCrop(int imageId, Matrix matrix, RectF rectF) {

        }

        @Override
        public void restoreTag(int imageId, List<Tag> tags) {
            if (tags != null && tags.size() > 0){
               activity.mModuleManager.restoreDraft("Tag",mediaImageIndex,tags);
            }
        }
    };

    /**
     * Local images never show the info container, so there is nothing to hide for them.
     */
    private  void hideInfoContainer(){
        if(mediaImage.isLocal()) return;
        infoContainer.setVisibility(View.GONE);
    }

    /**
     * On success the bitmap's size is stored on the image, the page is marked LOADED and the
     * view's aspect ratio is set. For example, 1200x800 gives a ratio of 1.5 before the bitmap is
     * shown.
     */
    private  void loadImage(final  String url){
        ImageSupport.getImageBitmap(url,options)
                .subscribe(new Consumer<BitmapDrawable>() {
                    @Override
                    public void accept(BitmapDrawable bitmapDrawable) {
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if(bitmap != null && activity != null) {
                            mediaImage.setWidth(bitmap.getWidth());
                            mediaImage.setHeight(bitmap.getHeight());
                            activity.mImageEditCompat.setImageState(mediaImageIndex, ImageEditCompat.STATE_LOADED);
                            gpuImageView.setRatio(bitmap.getWidth() * 1.0f / bitmap.getHeight());
                            gpuImageView.setImage(bitmap);
                            // Deferred to the view's queue, where it reads the image view's
                            // current width and height and sizes the overlay container to match.
                            gpuImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached before this runs.
                                    if (activity == null) {
                                        return;
                                    }
                                    hideInfoContainer();
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mOverlayLayout.getLayoutParams();
                                    params.width = gpuImageView.getWidth();
                                    params.height = gpuImageView.getHeight();
                                    activity.mMediaImageList.get(mediaImageIndex).setOrientation(gpuImageView.getWidth());
                                    activity.mMediaImageList.get(mediaImageIndex).setScaleMode(gpuImageView.getHeight());
                                    mOverlayLayout.setLayoutParams(params);
                                    // Draft restore starts only after the overlay container has
                                    // been given the image view's size.
                                    restoreDraft(activity.mMediaImageList);
                                    // Marks the page as loaded and unsaved; onDetach saves a draft
                                    // only while this flag stays set.
                                    mediaImage.setCropped(true);
                                    // Applies a filter the image already carried, through the same
                                    // project and composition calls used by restoreFilter.
                                    if(mediaImage.getFilterRes() != null && mediaImage.getFilterRes().dir != null){
                                        ProjectCompat.setFilter(getProject(),mediaImage.getFilterRes());
                                        getCompositor().getComposition().notifyContentChanged(getProject(), 1);
                                    }
                                }
                            });
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (activity == null) {
                            return;
                        }
                        showRetryView();
                        activity.mImageEditCompat.setImageState(mediaImageIndex,ImageEditCompat.STATE_ERROR);
                    }
                });
    }

    /**
     * Runs only when the page's image has a non-empty draft id. The restore runs on a new thread,
     * and its result reaches this page only through the draftWorker callbacks; the subscriber
     * ignores both emissions and errors.
     */
    private void restoreDraft(final List<MediaImage> imageList){
        if(activity.mMediaImageList.get(mediaImageIndex).getDraftId() != null && !"".equals(activity.mMediaImageList.get(mediaImageIndex).getDraftId())) {
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter emitter) throws Exception {
                    draftExecutor.restoreDraftGroup(0, mParams.bizScene, imageList.get(mediaImageIndex).getDraftId());
                }
            }).subscribeOn(Schedulers.newThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                        }
                    });
        }
    }
    /**
     * Builds and saves the page's draft on a new thread. Helper slot 0 is reset, the module
     * manager writes this page's edits, then the image path and filter are added before the
     * project is built and saved. When at least one result returns, the first draft id is stored
     * and the cropped flag is cleared, so a later setImage loads through that draft.
     */
    private void saveDraft(final EditorImageModuleManager manager , final List<MediaImage> imageList){
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                 mDraftHelper.reset(0);
                manager.saveDraft(mDraftHelper,mediaImageIndex);
                mDraftHelper.setImagePath(0,mediaImage.getLoadPath());
                mDraftHelper.setFilterInfo(0,mediaImage.getFilterRes());
                Project project = mDraftHelper.buildProject();
                List<SaveDraftResult> results = draftExecutor.savePhotoDraft(mParams.bizScene, null, project);
                if(results != null && results.size() > 0){
                    imageList.get(mediaImageIndex).setDraftId(results.get(0).draftId);
                    imageList.get(mediaImageIndex).setCropped(false);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }
    /**
     * With a draft id, the draft executor's original photo path is used and also stored on the
     * image; otherwise the image's load path is used.
     */
    private  void setImage(){
        String path;
        if(mediaImage.getDraftId() != null && ! "".equals(mediaImage.getDraftId())) {
            path = draftExecutor.getOriginalPhotoPath(0,mParams.bizScene, mediaImage.getDraftId());
            mediaImage.setPath(path);
        }else{
            path = mediaImage.getLoadPath();
        }
        loadImage(path);
    }

    /**
     * Local images skip the loading placeholder entirely.
     */
    private  void showLoadingView(){
        if(mediaImage.isLocal()) return;
        infoContainer.setVisibility(View.VISIBLE);
        tvActionBtn.setVisibility(View.GONE);
        tivIcon.setImageResource(R.drawable.taopai_image_edit_downloading);
        tvTitle.setText(R.string.taopai_image_item_loading);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The action button reruns setImage, which starts the whole load again.
     */
    private void showRetryView(){
        if(mediaImage.isLocal()) return;
        infoContainer.setVisibility(View.VISIBLE);
        tvActionBtn.setVisibility(View.VISIBLE);
        tivIcon.setImageResource(R.drawable.taopai_image_edit_dowload_failed);
        tvActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
            }
        });
    }

    /**
     * The save or overlay cleanup runs before activity is nulled, because both read the host's
     * module manager and media list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(mediaImage.isCropped()){
          saveDraft(activity.mModuleManager, activity.mMediaImageList);
        }else{
            // A page whose flag is clear, because it never loaded or its last save finished, drops
            // its overlays from the module manager instead of saving.
            activity.mModuleManager.removePageOverlays(mediaImageIndex);
        }

        if (session != null) {
            session.close();
        }
        // After this, pending load callbacks see a null activity and return early.
        activity = null;
    }

    /**
     * Same steps as saveDraft but on the caller's thread, so the call blocks until the save
     * returns. It uses saveDraftForPage and passes isverify through to the module manager.
     */
    public void saveSyncDraft(final EditorImageModuleManager manager , final List<MediaImage> imageList,boolean isverify){
                mDraftHelper.reset(0);
                manager.saveDraftForPage(mDraftHelper,mediaImageIndex,isverify);
                mDraftHelper.setImagePath(0,mediaImage.getLoadPath());
                mDraftHelper.setFilterInfo(0,mediaImage.getFilterRes());
                Project project = mDraftHelper.buildProject();
                List<SaveDraftResult> results = draftExecutor.savePhotoDraft(mParams.bizScene, null, project);
                if(results != null && results.size() > 0){
                    imageList.get(mediaImageIndex).setDraftId(results.get(0).draftId);
                    imageList.get(mediaImageIndex).setCropped(false);
                }
    }
}
