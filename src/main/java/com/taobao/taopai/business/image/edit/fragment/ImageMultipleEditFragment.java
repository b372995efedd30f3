/*
 * Hosts a swipeable editor for several images. Each selected image becomes a PageItem, and its GPU
 * view, label group and tag manager live in a ViewPager. The fields prefixed mCurrent track the
 * page last passed to onPageSelected, so bottom-panel callbacks, cropping, stickers and tags all
 * act on that page. Bottom fragments are swapped inside one container by hide/show transactions;
 * the mosaic and pen panels also switch the GPU view's drawing mode and lock paging. The ensure
 * button checks aspect ratios, exports every page through EffectManager, optionally uploads the
 * results, adds tags and draft ids, and returns them through a SessionResult intent. Drafts flow
 * both ways: the IDraftWorker restore methods rebuild a page's photo, filter, crop, tags, pasters
 * and drawings, while onClickSaveDraft records them through DraftHelper.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.record.VideoRatio;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.draft.DraftHelper;
import com.taobao.taopai.business.draft.NewDraftExecutor;
import com.taobao.taopai.business.draft.delegate.IDraftWorker;
import com.taobao.taopai.business.draft.model.SaveDraftResult;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.adapter.MultipleEditAdapter;
import com.taobao.taopai.business.image.edit.adapter.PasterPagerAdapter;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.image.edit.tag.LabelGroup;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.image.edit.tag.TagEditFragment;
import com.taobao.taopai.business.image.edit.tag.TagManager;
import com.taobao.taopai.business.image.edit.view.CompatViewPager;
import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.edit.view.ProgressDialog;
import com.taobao.taopai.business.image.edit.view.SinglePointTouchView;
import com.taobao.taopai.business.image.edit.view.feature.ClickForLabelCallback;
import com.taobao.taopai.business.image.edit.view.feature.impl.GraffitiFeature;
import com.taobao.taopai.business.image.edit.view.feature.impl.MosaicFeature;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.task.EffectManager;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.tag.TagModel;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.ut.BotangDataTracker;
import com.taobao.taopai.business.ut.PublishModuleTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.util.UgcExtraUtils;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.PasterTrack;
import com.uploader.export.ITaskResult;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageMultipleEditFragment extends ActionBarFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener, IDraftWorker, MultipleEditAdapter.OnBitmapLoadedListener,
        BaseFragment.OnHiddenChangedListener, ClickForLabelCallback {
    /**
     * Also used as the back-stack name when the tag editor is added over the activity content.
     */
    public static final String TAG = "ImageMultipleEditFragment";
    /**
     * Request code of the quit confirmation; onActivityResult finishes the activity only when this
     * code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_FINISH = 1;
    /**
     * Request code of the aspect-ratio warning dialog; onActivityResult does not act on it, so
     * confirming only closes the dialog.
     */
    public static final int REQUEST_CODE_NO_MORE = 2;
    private CompatViewPager mViewPager;
    private MultipleEditAdapter mAdapter;
    /**
     * Created in onViewCreated; loads a page's image for cropping and exports all pages when the
     * user confirms.
     */
    private EffectManager mEffectManager;

    /**
     * The bottom panels are created once with the fragment and reused; each show method adds a
     * panel to the bottom container only the first time, then hides and shows it.
     */
    private BottomMultipleBarFragment mBottomMultipleBarFragment = new BottomMultipleBarFragment();
    private BottomMosaicFragment mBottomMosaicFragment = new BottomMosaicFragment();
    private BottomColorFragment mBottomPenFragment = new BottomColorFragment();
    private ImageCropFragment mImageCropFragment = ImageCropFragment.newInstance();
    private BottomAdsorbFragment mBottomAdsorbFragment = new BottomAdsorbFragment();
    private BottomAdsorbWhiteFragment mBottomAdsorbWhiteFragment = new BottomAdsorbWhiteFragment();

    /**
     * These point into the page last chosen by onPageSelected; every panel callback edits whatever
     * page they point to at the moment it fires.
     */
    private TagManager mCurrentTagMananger;
    LabelGroup mCurrentLabelGroup;
    FeatureGPUImageView mCurrentFeatureGPUImageView;
    private PageItem mCurrentPageItem;

    /**
     * Index of the current page in mPageItems; the bitmap loading callbacks compare against it so
     * only the visible page changes the bottom bar.
     */
    private int mCurrentPosition = 0;

    private List<PageItem> mPageItems = new ArrayList<>();

    /**
     * Filled by syncUpload with local paths and uploaded URLs in matching order, and read by
     * loadData to pair them.
     */
    private List<String> localImageList;
    private List<String> uploadImageList;

    /**
     * Shown during export; hideProgress sets it to null, after which handleEffect returns without
     * exporting.
     */
    private ProgressDialog mProgressDialog;
    private View mBottomBar;
    /**
     * Whether the bottom bar is visible. It starts true to match a visible bar, and
     * showOrHideOperateArea acts only on a change.
     */
    private boolean mIsExpand = true;
    private View mPlaceHolderView;

    /**
     * Located from the host activity in onViewCreated, passed to the pager adapter and the result,
     * and closed in onDestroy.
     */
    private SessionClient session;
    private DraftHelper mDraftHelper;
    private NewDraftExecutor draftExecutor;  // 草稿回显处理
    private SessionBootstrap bootstrap;

    /**
     * The bundle must carry the params under "pissaro_taopai_param" and either IMAGE_PATH or
     * PREVIEW_CHECKED; onViewCreated and setupViewPager read them.
     */
    public static ImageMultipleEditFragment newInstance(Bundle bundle) {
        ImageMultipleEditFragment fragment = new ImageMultipleEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_multiple_edit_fragment;
    }

    /**
     * Tapping the drawn image turns off editing on every sticker of that page and returns to the
     * adsorb bar.
     */
    private View.OnClickListener mGPUImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setStickerEditable((FeatureGPUImageView)v, false);
            showBottomAdsorbFragment();
        }
    };

    /**
     * Tapping a page outside the image only returns to the adsorb bar.
     */
    private View.OnClickListener mItemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBottomAdsorbFragment();
        }
    };

    /**
     * Hides the bottom bar while a sticker is pressed and shows it again on release. Returning
     * false lets the sticker view still handle the touch.
     */
    private View.OnTouchListener mSingleTouchViewListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    showOrHideOperateArea(false);
                    break;
                }
                case MotionEvent.ACTION_UP:
                    showOrHideOperateArea(true);
                    break;
                default:
            }

            return false;
        }
    };
    /**
     * Shared by all pages, so this fragment adds at most one guide tag in total.
     */
    private boolean guideTagAdded;
    /**
     * Image rectangle of the page that most recently synced its label group; addGuideTag does
     * nothing until it is set.
     */
    private Rect gpuImageRect;
    /**
     * One tag editor instance is reused for every page and is given the current tag manager on
     * each add request.
     */
    private TagEditFragment tagEditFragment = new TagEditFragment();
    TaopaiParams params;
    /**
     * Read once when the fragment is constructed; addPaster takes the sticker limit from it.
     */
    Config mConfig = Pissarro.getInstance().getConfig();

    /**
     * Only SinglePointTouchView children are changed, and setEditable is called only when their
     * state differs.
     */
    private void setStickerEditable(FeatureGPUImageView view, boolean editable) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            if (child instanceof SinglePointTouchView) {
                SinglePointTouchView sstv = (SinglePointTouchView)child;
                if (editable != sstv.getEditable()) {
                    sstv.setEditable(editable);
                }
            }
        }
    }

    /**
     * Opens the tag editor over the whole activity content when a page's label group asks to add
     * or edit a tag.
     */
    private LabelGroup.LabelGroupCallback mLabelGroupCallback = new LabelGroup.LabelGroupCallback() {
        @Override
        public void performAddTag(int id, String tagName, int realX, int realY, boolean goodMode) {
            // Ignores the request while the editor is already showing, so repeated taps cannot add
            // it twice.
            if (tagEditFragment == null || tagEditFragment.isShow()) {
                return;
            }
            Context context = getContext();
            if (context == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // A coordinate of -1 means there is no pixel position. Both values must be set for
            // either one to be passed, so the editor can tell a positioned tap from a plain add.
            if (realX != -1 && realY != -1) {
                bundle.putInt("x", realX);
                bundle.putInt("y", realY);
            }
            // Zero means there is no existing tag index, so only nonzero ids are passed as
            // "index".
            if (id != 0) {
                bundle.putInt("index", id);
            }
            if (!tagName.equals("")) {
                bundle.putString("text", tagName);
            }
            bundle.putSerializable("pissaro_taopai_param", params);
            tagEditFragment.setArguments(bundle);
            // The editor writes into the current page's tag manager, so the tag lands on the page
            // shown when the request was made.
            tagEditFragment.setTagManager(mCurrentTagMananger);
            tagEditFragment.setGoodMode(goodMode);
            if (context != null) {
                // The back-stack entry lets the back key pop the editor again; any failure to
                // commit the transaction is caught and dropped.
                try {
                    ((FragmentActivity)context)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, tagEditFragment)
                            .addToBackStack(TAG)
                            .commitAllowingStateLoss();
                    tagEditFragment.show(true);
                } catch (Throwable throwable) {
                    throwable.toString();
                }
            }
        }
    };

    /**
     * A chosen paster loads asynchronously. On success the work is posted to the current GPU view
     * so it runs after layout; load errors are ignored.
     */
    PasterPagerAdapter.OnPasterClickListener onPasterClickListener = paster -> {
        ImageOptions options = new ImageOptions.Builder().build();
        ImageSupport.getImageBitmap(paster.getImgUrl(), options).subscribe(bitmapDrawable -> {
            mCurrentFeatureGPUImageView.post(new Runnable() {
                @Override
                public void run() {
                    // The label group is first resized and offset to the drawn image rectangle, so
                    // the new sticker's default center (half the group's size) is the image
                    // center.
                    Rect outRect = mCurrentFeatureGPUImageView.getImageRect();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCurrentLabelGroup.getLayoutParams();
                    params.setMargins(outRect.left, outRect.top, 0, 0);
                    params.width = outRect.width();
                    params.height = outRect.height();
                    mCurrentLabelGroup.setLayoutParams(params);
                    mCurrentLabelGroup.updateImageRect(outRect);
                    SinglePointTouchView sstv = addStickerView(mCurrentLabelGroup, bitmapDrawable.getBitmap());
                    if (sstv != null) {
                        sstv.setTag(paster);
                        // The paster URL is recorded in params only when a sticker was actually
                        // added; the delete listener in addStickerView removes it again.
                        UgcExtraUtils.addPaster(ImageMultipleEditFragment.this.params, paster.getImgUrl());
                    }
                }
            });
        }, throwable -> {});
    };

    /**
     * Creates a sticker view centered in the label group and wires its editing and delete
     * behavior. Returns null when there is no bitmap or the fragment has no context.
     */
    @Nullable
    final SinglePointTouchView addStickerView(LabelGroup labelGroup, Bitmap pasterBitmap) {
        if (pasterBitmap == null || getContext() == null) {
            return null;
        }

        Point defaultCenter;
        // Layout params come first because callers have just set them to the image rect and the
        // group may not be measured yet; params of 600 by 800 give the center (300, 400).
        if (labelGroup.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = labelGroup.getLayoutParams();
            defaultCenter = new Point(params.width / 2, params.height / 2);
        } else {
            defaultCenter = new Point(labelGroup.getWidth() / 2, labelGroup.getHeight() / 2);
        }

        final SinglePointTouchView pointTouchView = new SinglePointTouchView(getContext());
        pointTouchView.setImageBitmap(pasterBitmap, defaultCenter);
        pointTouchView.setEditable(true);
        pointTouchView.setOnTouchListener(mSingleTouchViewListener);
        labelGroup.addStickerView(pointTouchView);
        // Editing follows the touch region: it turns on when a touch is detected inside the
        // sticker and off when it is outside, each only on a real change.
        pointTouchView.setOnRegionDetectListener(new SinglePointTouchView.OnRegionDetectListener() {

            @Override
            public void onDetectInArea() {
                if (!pointTouchView.getEditable()) {
                    pointTouchView.setEditable(true);
                }
            }

            @Override
            public void onDetectOutArea() {
                if (pointTouchView.getEditable()) {
                    pointTouchView.setEditable(false);
                }
            }
        });

        // Only stickers tagged with a Paster are tracked in params, so an untagged sticker is
        // deleted without any bookkeeping.
        pointTouchView.setOnDeleteListener(new SinglePointTouchView.OnDeleteListener() {
            @Override
            public void onDelete(View sstv) {
                if (sstv.getTag() != null && sstv.getTag() instanceof Paster) {
                    Paster paster = (Paster) sstv.getTag();
                    UgcExtraUtils.removePaster(params, paster.getImgUrl());
                }

            }
        });

        return pointTouchView;
    }


    /**
     * Reapplies a saved crop to the current page. The page image is loaded, transformed by the
     * matrix, and cut to cropRect after mapping it into the transformed bitmap's coordinates.
     * restoreCrop uses it.
     */
    private void cropImage(final Matrix matrix, final RectF cropRect) {
        if (getActivity() == null) {
            return;
        }

        try {
            mEffectManager.loadPageImage(mCurrentPageItem, mCurrentPosition, new EffectManager.EffectManagerCallback() {
                @Override
                public void onCaptured(Bitmap bitmap) {
                    // The whole bitmap is transformed with filtering; below, only the scale and
                    // translation entries of the matrix are read to place the crop.
                    final Bitmap croppedBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    RectF rect = new RectF();
                    Rect outRect = new Rect();
                    float[] matrixValues = new float[9];
                    matrix.getValues(matrixValues);
                    // The matrix translation is divided by its scale and cropRect is shifted by
                    // the negative. Scale 2 with translate (100, 50) gives the offset (-50, -25),
                    // so cropRect (150, 75, 350, 275) maps to (100, 50, 300, 250) and a 200 by 200
                    // piece is cut.
                    float scalex = 1 / matrixValues[0];
                    float scaley = 1/ matrixValues[4];
                    float transx = -matrixValues[2];
                    float transy = - matrixValues[5];
                    Matrix localMatrix = new Matrix();
                    localMatrix.postTranslate(scalex * transx, scaley * transy);
                    localMatrix.mapRect(rect, cropRect);
                    rect.round(outRect);

                    final Bitmap cropBitmap = Bitmap.createBitmap(croppedBitmap, outRect.left, outRect.top, outRect.width(), outRect.height());
                    // View changes are posted to the GPU view: the aspect ratio is set before the
                    // image, and the label group is then fitted to the new image rect.
                    mCurrentFeatureGPUImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentFeatureGPUImageView.setRatio(1.0f * cropBitmap.getWidth() / cropBitmap.getHeight());
                            mCurrentFeatureGPUImageView.setImage(cropBitmap);

                            Rect outRect = mCurrentFeatureGPUImageView.getImageRect();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCurrentLabelGroup.getLayoutParams();
                            params.setMargins(outRect.left, outRect.top, 0, 0);
                            params.width = outRect.width();
                            params.height = outRect.height();
                            mCurrentLabelGroup.setLayoutParams(params);
                            mCurrentLabelGroup.updateImageRect(outRect);
                        }
                    });

                    // A crop discards the filter, mosaic, graffiti and stickers of the page,
                    // because they were placed on the uncropped image.
                    resetEffect();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a bottom-bar flag. Flags 1 to 3 open the multi bar on the panel chosen by
     * setShowFlag; 4 and 5 simulate a tap at the label group's center for a tag or a goods tag; 6
     * opens cropping; other values do nothing.
     */
    private void bottomDeal(int type) {
        switch (type) {
            case 1:
                showMultipleBarFragment();

                // The media image's rotation field holds the selected filter index, because
                // onFilterChanged stores it there. When a filter is set but the index is still 0,
                // the index is found by looking the filter up by name.
                if (mCurrentPageItem.mediaImage.getFilterRes() != null && mCurrentPageItem.mediaImage.getRotation() == 0) {
                    BottomFilterFragment filterFragment = mBottomMultipleBarFragment.getFilterFragment();
                    int index = filterFragment.getIndexByName(mCurrentPageItem.mediaImage.getFilterRes().name);
                    if (filterFragment != null && filterFragment.filterBeautyAdapter != null) {
                        filterFragment.filterBeautyAdapter.refreshData();
                    }
                    mCurrentPageItem.mediaImage.setRotation(index);
                }

                // The filter list is then marked at the stored index and filter, so reopening the
                // panel shows the page's current choice.
                if (mBottomMultipleBarFragment.getFilterFragment().filterBeautyAdapter != null) {
                    mBottomMultipleBarFragment.getFilterFragment().filterBeautyAdapter.setSelectedIndex(mCurrentPageItem.mediaImage.getRotation());
                }
                mBottomMultipleBarFragment.getFilterFragment().setSelected(
                        mCurrentPageItem.mediaImage.getFilterRes(), mCurrentPageItem.mediaImage.getRotation());
                mBottomMultipleBarFragment.setShowFlag(1);
                break;
            case 2:
                showMultipleBarFragment();
                mBottomMultipleBarFragment.setShowFlag(2);
                break;
            case 3:
                showMultipleBarFragment();
                mBottomMultipleBarFragment.setShowFlag(3);
                break;
            case 4:
                // Half the label group's size gives its center; 600 by 800 yields a tap at (300,
                // 400).
                mCurrentLabelGroup.performOuterClick(mCurrentLabelGroup.getWidth() / 2, mCurrentLabelGroup.getHeight() / 2);
                break;
            case 5:
                mCurrentLabelGroup.performOuterGoodClick(mCurrentLabelGroup.getWidth() / 2, mCurrentLabelGroup.getHeight() / 2);
                break;
            case 6:
                showCropFragment();
                break;
        }
    }

    /**
     * Receives the user's crop. The page shows the cropped bitmap, the bitmap's size and a new
     * on-disk path replace the media image's, and the draft helper records the crop geometry.
     */
    private ImageCropFragment.OnCropCallback onCropCallback
            = new ImageCropFragment.OnCropCallback() {
        @Override
        public void onCropComplete(final Bitmap bitmap, final RectF cropRect) {
            mCurrentFeatureGPUImageView.setRatio(1.0f * bitmap.getWidth() / bitmap.getHeight());
            mCurrentFeatureGPUImageView.setImage(bitmap);
            mCurrentPageItem.mediaImage.setWidth(bitmap.getWidth());
            mCurrentPageItem.mediaImage.setHeight(bitmap.getHeight());
            // The cache key is the current time plus this fragment's hash code, written as a
            // decimal string; 1000 plus 42 gives "1042". The saved path becomes the page's path
            // for export.
            long nowTime = System.currentTimeMillis();
            long currentHashCode = hashCode();
            String savedPath = DiskLruCacheHelper.saveBitmap(getContext(), bitmap, String.valueOf(nowTime + currentHashCode));
            mCurrentPageItem.mediaImage.setPath(savedPath);
            if (mDraftHelper != null) {
                // The draft entry is found by the current page's index in mPageItems; the matrix
                // and angle come from the crop fragment's state when the crop completes.
                mDraftHelper.updateImageTrack(mPageItems.indexOf(mCurrentPageItem), mImageCropFragment.getCurrentImageMatrix(),
                        (int)mImageCropFragment.getAngle(), cropRect);
            }

            mCurrentFeatureGPUImageView.post(new Runnable() {
                @Override
                public void run() {
                    Rect outRect = mCurrentFeatureGPUImageView.getImageRect();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCurrentLabelGroup.getLayoutParams();
                    params.setMargins(outRect.left, outRect.top, 0, 0);
                    params.width = outRect.width();
                    params.height = outRect.height();
                    mCurrentLabelGroup.setLayoutParams(params);
                    mCurrentLabelGroup.updateImageRect(outRect);
                }
            });

            // As in cropImage, the effects placed on the old image are cleared.
            resetEffect();
        }
    };

    private BottomEditPanelFragment.OnPanelClickListener onPanelClickListener
            = new BottomEditPanelFragment.OnPanelClickListener() {
        @Override
        public void onPanelClick(BottomEditPanelFragment.Type type) {
            switch (type) {
                case CUT:
                    showCropFragment();
                    break;
                case PEN:
                    showPenFragment();
                    break;
                case MOSAIC:
                    showMosaicFragment();
                    break;
            }
        }

    };

    /**
     * Returns the current page to an unfiltered, undecorated state and syncs the filter panel to
     * it; the selected flag is still set to true.
     */
    private void resetEffect() {
        mCurrentFeatureGPUImageView.getMosaicFeature().reset();
        mCurrentFeatureGPUImageView.getGraffitiFeature().reset();
        removeAllStickers(mCurrentLabelGroup);


        // Rotation 0 is the filter index that goes with a null filter.
        mCurrentPageItem.mediaImage.setFilterRes(null);
        mCurrentPageItem.mediaImage.setRotation(0);
        mCurrentPageItem.mediaImage.setSelected(true);
        mCurrentFeatureGPUImageView.setFilter(mCurrentPageItem.mediaImage.getFilterRes());
        mBottomMultipleBarFragment.getFilterFragment().setSelected(
                mCurrentPageItem.mediaImage.getFilterRes(), mCurrentPageItem.mediaImage.getRotation());
    }

    /**
     * Stickers are collected first and removed afterwards, because removing children inside the
     * index loop would shift the later ones and skip some of them.
     */
    private void removeAllStickers(LabelGroup labelGroup) {
        List<View> removeViews = new ArrayList();
        int count = labelGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View stv = labelGroup.getChildAt(i);
            if (stv instanceof SinglePointTouchView) {
                removeViews.add(stv);
            }
        }

        for (View view : removeViews) {
            labelGroup.removeView(view);
        }
    }

    /**
     * Setup order matters. Params must be read before setupViewPager, because PageItem's
     * constructor and the tag prefetch use them. The panel listeners must exist before the first
     * onPageSelected.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) {
            return;
        }
        // The arguments must hold the params under this key; the code below uses them without a
        // null check.
        params = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        if (tagEditFragment != null) {
            tagEditFragment.preFetchTagData(params);
        }

        // The host activity must implement ObjectLocator; the session and bootstrap found here go
        // to the pager adapter and later into the result.
        ObjectLocator<Object> locator = (ObjectLocator<Object>) getActivity();
        bootstrap = locator.locate(null, SessionBootstrap.class);
        session = locator.locate(null, SessionClient.class);

        // Every query parameter of params.uri becomes a biz info entry on the session; a query of
        // a=1&b=2 yields the map {a=1, b=2}.
        if (!TextUtils.isEmpty(params.uri)) {
            Uri uri = Uri.parse(params.uri);
            Map<String, String> bizInfo = new HashMap<>();
            for (String queryBack : uri.getQueryParameterNames()) {
                bizInfo.put(queryBack, uri.getQueryParameter(queryBack));
            }
            session.setBizInfo(bizInfo);
        }

        // The multi bar and the crop fragment get the same arguments bundle as this fragment;
        // showCropFragment later writes a ratio key into it.
        mBottomMultipleBarFragment.setArguments(getArguments());
        mImageCropFragment.setArguments(getArguments());

        setupActionbar();
        setHasOptionsMenu(true);

        // setupViewPager ends with onPageSelected(0), which uses the filter fragment wired here.
        // mBottomBar is assigned only further down; that first call passes true, equal to
        // mIsExpand, so it returns before using the bar.
        setupFragments();
        setupViewPager(view);

        View ensure = view.findViewById(R.id.ensure);
        ensure.setOnClickListener(this);

        mPlaceHolderView = view.findViewById(R.id.placehold_view);

        // The white variant is used only for the onion business type outside dark mode; the same
        // test chooses the adsorb fragment and each page's background.
        if (params.isOnionBizType() && !OrangeUtil.isOnionDarkMode()) {
            mPlaceHolderView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            mPlaceHolderView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        mProgressDialog = new ProgressDialog(getContext());
        mEffectManager = new EffectManager(getContext());

        // EffectManager is told to keep original images only when draft autosave is on.
        mEffectManager.setSaveOriginal(params.isOpenDraftAutoSave());
        mBottomBar = view.findViewById(R.id.bottom_container);
        FragmentActivity activity = getActivity();
        EditorComponent editor = getComponent();
        // Filter resources are prefetched now, so the filter panel has data before the user opens
        // it.
        mBottomMultipleBarFragment.getFilterFragment().prefetchFilterRes(activity, editor);
    }

    /**
     * Shows a one-based position over the page count; index 0 of three pages reads "1/3".
     */
    private void updateActionbarTitle(int currentPage) {
        getActionBar().setTitle(currentPage + 1 + "/" + mPageItems.size());
    }

    private void setupActionbar() {
        getToolbar().setTitleTextColor(Color.WHITE);
        Drawable drawable = getToolbar().getNavigationIcon();
        if (drawable != null) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Builds one PageItem per input image, taken either from the single IMAGE_PATH argument or
     * from the PREVIEW_CHECKED list. With neither, it returns before the pager gets an adapter.
     */
    private void setupViewPager(View view) {
        mViewPager = (CompatViewPager)view.findViewById(R.id.viewpager);

        String imagePath = getArguments().getString("IMAGE_PATH");
        if (!TextUtils.isEmpty(imagePath)) {
            PageItem pageItem = new PageItem();

            MediaImage mediaImage = new MediaImage();
            mediaImage.setPath(imagePath);
            pageItem.mediaImage = mediaImage;
            mPageItems.add(pageItem);
        } else {
            ArrayList<MediaImage> mediaImages = getArguments().getParcelableArrayList("PREVIEW_CHECKED");
            if (mediaImages == null) {
                return;
            }

            for (int i = 0; i < mediaImages.size(); i++) {
                PageItem pageItem = new PageItem();
                pageItem.mediaImage = mediaImages.get(i);
                mPageItems.add(pageItem);
            }
        }

        // Only the first page is checked for a draft. Its path is swapped for the draft's original
        // photo, and a missing file closes the whole editor with a toast.
        if (mPageItems != null && mPageItems.size() > 0) {
            MediaImage mediaImage = mPageItems.get(0).mediaImage;
            String draftId = mediaImage.getDraftId();
            if (!TextUtils.isEmpty(draftId)) {
                if (draftExecutor == null) {
                    draftExecutor = new NewDraftExecutor(getContext());
                }
                BotangDataTracker.commitDraftRestore(params);
                String path = draftExecutor.getOriginalPhotoPath(0, params.bizScene, draftId);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    mediaImage.setPath(path);
                } else {
                    showDraftErrorToastAndExit();
                }
            }
        }

        // Sizes the draft helper to the page count when the helper was set before the pages
        // existed.
        if (mDraftHelper != null) {
            mDraftHelper.ensureElements(mPageItems.size());
        }

        // Keeps two pages on each side alive, so their GPU views and label groups persist while
        // the user swipes nearby.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new MultipleEditAdapter(getContext(), mPageItems, session, bootstrap);
        mAdapter.setOnBitmapLoadedListener(this);
        mViewPager.setAdapter(mAdapter);

        if (Utils.isFullScreen()) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
            params.bottomMargin = 0;
            mViewPager.setLayoutParams(params);
        }

        // Called directly because attaching the adapter does not report the first page as
        // selected, and the mCurrent fields must be set before any panel callback runs.
        onPageSelected(0);
    }

    /**
     * Connects the bottom panels to page editing. Each callback reads the mCurrent fields when it
     * runs, so it acts on the page shown at that moment.
     */
    private void setupFragments() {
        showBottomAdsorbFragment();

        mBottomAdsorbFragment.setOnBottomClickListener(new BottomAdsorbFragment.OnBottomClickListener() {
            @Override
            public void onBottomClick(int flag) {
                bottomDeal(flag);
            }
        });

        mBottomAdsorbWhiteFragment.setOnBottomClickListener(new BottomAdsorbFragment.OnBottomClickListener() {
            @Override public void onBottomClick(int flag) {
                bottomDeal(flag);
            }
        });

        mBottomMultipleBarFragment.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomAdsorbFragment();
            }
        });
        mBottomMultipleBarFragment.getEditPanelFragment().setOnPanelClickListener(onPanelClickListener);
        mBottomPenFragment.setOnBottomClickListener(new BottomColorFragment.OnBottomClickListener() {
            @Override
            public void onClickCancel() {
                // Cancel hides the panel first and then calls resetCurrent on the graffiti
                // feature; OK calls onAttach instead.
                hidePenFragment();
                GraffitiFeature feature = mCurrentFeatureGPUImageView.getGraffitiFeature();
                if (feature != null) {
                    feature.resetCurrent();
                }
            }

            @Override
            public void onClickOk() {
                hidePenFragment();
                GraffitiFeature feature = mCurrentFeatureGPUImageView.getGraffitiFeature();
                if (feature != null) {
                    feature.onAttach();
                }
            }
        });
        // Hidden-state changes of the pen and mosaic panels reach onHiddenChanged, which switches
        // the drawing mode and locks paging.
        mBottomPenFragment.setOnHiddenChangedListener(this);
        mBottomPenFragment.setColorCallback(new BottomColorFragment.ColorCallback() {
            @Override
            public void onColorSelected(int color) {
                GraffitiFeature feature = mCurrentFeatureGPUImageView.getGraffitiFeature();
                if (feature != null) {
                    feature.setColor(color);
                }
            }

            @Override
            public void onGraffitiUndo() {
                GraffitiFeature feature = mCurrentFeatureGPUImageView.getGraffitiFeature();
                if (feature != null) {
                    feature.removeLastSegment();
                }
            }
        });

        // For mosaic, the feature call happens before the panel is hidden, the reverse of the pen
        // panel's order.
        mBottomMosaicFragment.setOnBottomClickListener(new BottomColorFragment.OnBottomClickListener() {
            @Override
            public void onClickCancel() {
                MosaicFeature feature = mCurrentFeatureGPUImageView.getMosaicFeature();
                if (feature != null) {
                    feature.resetCurrent();
                }
                hideMosaicFragment();
            }

            @Override
            public void onClickOk() {
                MosaicFeature feature = mCurrentFeatureGPUImageView.getMosaicFeature();
                if (feature != null) {
                    feature.onAttach();
                }
                hideMosaicFragment();
            }
        });
        mBottomMosaicFragment.setOnHiddenChangedListener(this);
        mBottomMosaicFragment.setMosaicCallback(new BottomMosaicFragment.MosaicCallback() {
            @Override
            public void onPaintSizeChanged(int size) {
                MosaicFeature feature = mCurrentFeatureGPUImageView.getMosaicFeature();
                if (feature != null) {
                    feature.setStrokeWidth(size);
                }
            }

            @Override
            public void onMosaicUndo() {
                MosaicFeature feature = mCurrentFeatureGPUImageView.getMosaicFeature();
                if (feature != null) {
                    feature.removeLastSegment();
                }
            }
        });

        mBottomMultipleBarFragment.getFilterFragment()
                .setOnFilterChangedListener(new BottomFilterFragment.OnFilterChangedListener() {
                    @Override
                    public void onFilterChanged(FilterRes1 filterRes,int notExistIndex) {
                        // The index is stored in the rotation field, which bottomDeal and
                        // onPageSelected read back as the filter position; the filter id is also
                        // added to params.
                        mCurrentPageItem.mediaImage.setFilterRes(filterRes);
                        mCurrentPageItem.mediaImage.setRotation(notExistIndex);
                        mCurrentPageItem.mediaImage.setSelected(true);
                        mCurrentFeatureGPUImageView.setFilter(filterRes);
                        UgcExtraUtils.addFilter(params, filterRes.tid);
                    }
                });
        mBottomMultipleBarFragment.getPasterFragment().setOnPasterClickListener(onPasterClickListener);

        mImageCropFragment.setCallback(onCropCallback);
    }

    /**
     * Brings back the adsorb bar and hides the multi bar, adding the right adsorb variant on first
     * use; only the exit is animated.
     */
    final void showBottomAdsorbFragment() {
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, R.anim.taopai_pissarro_fragment_out_bottom);

        if (params.isOnionBizType() && !OrangeUtil.isOnionDarkMode()) {
            if (!mBottomAdsorbWhiteFragment.isAdded()) {
                ft.add(R.id.bottom_container, mBottomAdsorbWhiteFragment);
            }
            ft.hide(mBottomMultipleBarFragment).show(mBottomAdsorbWhiteFragment);
        } else {
            if (!mBottomAdsorbFragment.isAdded()) {
                ft.add(R.id.bottom_container, mBottomAdsorbFragment);
            }
            ft.hide(mBottomMultipleBarFragment).show(mBottomAdsorbFragment);
        }
        // State loss is allowed so the transaction still commits after the activity has saved its
        // state, for example from an async callback.
        ft.commitAllowingStateLoss();
    }

    /**
     * Slides the multi bar in over the adsorb variant chosen by the same business-type test as
     * showBottomAdsorbFragment.
     */
    private void showMultipleBarFragment() {
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.taopai_pissarro_fragment_in_bottom, 0);

        if (!mBottomMultipleBarFragment.isAdded()) {
            ft.add(R.id.bottom_container, mBottomMultipleBarFragment);
        }

        if (params.isOnionBizType() && !OrangeUtil.isOnionDarkMode()) {
            ft.hide(mBottomAdsorbWhiteFragment).show(mBottomMultipleBarFragment);
        } else {
            ft.hide(mBottomAdsorbFragment).show(mBottomMultipleBarFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The mosaic and pen panels replace the multi bar and hand back to it when hidden; their
     * visibility changes reach onHiddenChanged.
     */
    private void showMosaicFragment() {
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.taopai_pissarro_fragment_in_bottom, 0);

        if (!mBottomMosaicFragment.isAdded()) {
            ft.add(R.id.bottom_container, mBottomMosaicFragment);
        }

        ft.hide(mBottomMultipleBarFragment).show(mBottomMosaicFragment);
        ft.commitAllowingStateLoss();
    }

    private void hideMosaicFragment() {
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.taopai_pissarro_fragment_in_bottom, 0);
        ft.hide(mBottomMosaicFragment).show(mBottomMultipleBarFragment);
        ft.commitAllowingStateLoss();
    }

    private void showPenFragment() {
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.taopai_pissarro_fragment_in_bottom, 0);

        if (!mBottomPenFragment.isAdded()) {
            ft.add(R.id.bottom_container, mBottomPenFragment);
        }

        ft.hide(mBottomMultipleBarFragment).show(mBottomPenFragment);
        ft.commitAllowingStateLoss();
    }

    private void hidePenFragment() {
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.taopai_pissarro_fragment_in_bottom, 0);
        ft.hide(mBottomPenFragment).show(mBottomMultipleBarFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Loads the current page's image through EffectManager, hands it to the crop fragment, and
     * adds that fragment over the whole content if it is not already added.
     */
    private void showCropFragment() {
        if (getActivity() == null) {
            return;
        }

        try {
            mEffectManager.loadPageImage(mCurrentPageItem, mCurrentPosition, new EffectManager.EffectManagerCallback() {
                @Override
                public void onCaptured(Bitmap bitmap) {
                    mImageCropFragment.setSourceBitmap(bitmap);

                    // getArguments returns this fragment's own bundle, so the ratio key is written
                    // into it and the same bundle goes to the crop fragment.
                    Bundle bundle = getArguments();
                    // When ratio cutting is on, the suggested type is preselected. The results -1
                    // (already allowed or size unknown) and -2 (unknown local size) fail the type
                    // >= 0 test and are skipped.
                    if (params.enableCutRatio) {
                        int type = mCurrentPageItem.getAspectRatioType();
                        if (type >= 0) {
                            bundle.putInt("pissaro_selected_ratio", type);
                        }
                    }

                    mImageCropFragment.setArguments(bundle);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    if (!mImageCropFragment.isAdded()) {
                        ft.add(android.R.id.content, mImageCropFragment)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .commitAllowingStateLoss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on the image from the GPU view. If the multi bar does not report hidden, the tap only
     * restores the adsorb bar. Otherwise, when tagging is enabled and the page is editable, it
     * becomes a tag tap at the given position.
     */
    @Override
    public void onClick(int realX, int realY) {
        if (mBottomMultipleBarFragment == null || !mBottomMultipleBarFragment.isHidden()) {
            showBottomAdsorbFragment();
            return;
        }

        if (!params.enableImageTag || mCurrentPageItem == null || !mCurrentPageItem.isEditable) {
            // 如果不开启打标不做处理
            return;
        }

        // When the label group already spans the GPU view, the tap is forwarded at once. Otherwise
        // the group is first fitted to the image rect in a posted task, and the tap is forwarded
        // after that.
        if (mCurrentFeatureGPUImageView.getWidth() == mCurrentLabelGroup.getWidth() &&
                mCurrentFeatureGPUImageView.getHeight() == mCurrentLabelGroup.getHeight()) {
            mCurrentLabelGroup.performOuterClick(realX, realY);
        } else {
            mCurrentFeatureGPUImageView.post(new Runnable() {
                @Override
                public void run() {
                    Rect outRect = mCurrentFeatureGPUImageView.getImageRect();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCurrentLabelGroup.getLayoutParams();
                    params.setMargins(outRect.left, outRect.top, 0, 0);
                    params.width = outRect.width();
                    params.height = outRect.height();
                    mCurrentLabelGroup.setLayoutParams(params);
                    mCurrentLabelGroup.updateImageRect(outRect);
                    mCurrentLabelGroup.performOuterClick(realX, realY);
                }
            });
        }

    }

    /**
     * The ensure button. With ratio cutting on, any editable page whose getAspectRatioType is not
     * -1 blocks export and is listed in a dialog; otherwise the click is logged and export starts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ensure) {
            ArrayList<Integer> noValidCheckPages = new ArrayList(16);
            if (params.enableCutRatio) {
                for (int index = 0; index < mPageItems.size(); index++) {
                    PageItem pageItem = mPageItems.get(index);
                    // Values other than -1 include -2, so an editable local page with an unknown
                    // size also blocks export.
                    if (-1 != pageItem.getAspectRatioType() && pageItem.isEditable) {
                        noValidCheckPages.add(index);
                    }
                }

                if (noValidCheckPages.size() > 0) {
                    showCheckRatioDialog(noValidCheckPages);
                    return;
                }
            }

            Map<String, String> map = new ArrayMap<>();
            map.put("biz_scene", params.bizScene);
            map.put("umiPubSession", params.umiMissionId);
            map.put("missionID", params.missionId);
            map.put("biz_type", params.bizType);
            map.put("ugc_sence", params.onionFittingScene);
            Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Page_TaoAlbumEdit_Botton-next", TPUTUtil.toKeyValueArray(map));

            handleEffect();
        }
    }

    /**
     * Builds a one-based list of pages joined by "、", placed between the leading character and the
     * resource text; indices [0, 2] produce "1、3" in the middle.
     */
    private void showCheckRatioDialog(final ArrayList<Integer> noValidCheckPages) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        sb.append("第");
        boolean isFirst = true;
        for (Integer page : noValidCheckPages) {
            if (isFirst) {
                sb.append(page + 1);
                isFirst = false;
            } else {
                sb.append("、" + (page + 1));
            }
        }
        sb.append(activity.getResources().getString(R.string.taopai_ratio_not_valid_query));

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                .setMessage(sb.toString())
                .setPositiveText(R.string.taopai_confirm)
                .setCancelable(true)
                .setStyle(1);
        AlertDialogFragment fragment = builder.createForResult(this, REQUEST_CODE_NO_MORE);
        fragment.showAllowingStateLoss(((FragmentActivity)activity).getSupportFragmentManager(), null);
    }

    /**
     * These three look up by index, so position must lie within mPageItems.
     */
    private FeatureGPUImageView getCurrentGPUImageView(int position) {
        return mPageItems.get(position).getGpuImageView();
    }

    private LabelGroup getCurrentLabelGroup(int position) {
        return mPageItems.get(position).getLabelGroup();
    }

    private TagManager getCurrentTagManager(int position) {
        return mPageItems.get(position).getTagManager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Moves all mCurrent pointers to the new page and syncs the title, the filter panel and the
     * bottom bar to it; a page that is not editable hides the bar.
     */
    @Override
    public void onPageSelected(int position) {
        updateActionbarTitle(position);
        mCurrentPageItem = mPageItems.get(position);
        mCurrentPosition = position;
        mCurrentFeatureGPUImageView = getCurrentGPUImageView(position);
        mCurrentLabelGroup = getCurrentLabelGroup(position);
        mCurrentTagMananger = getCurrentTagManager(position);

        mBottomMultipleBarFragment.getFilterFragment().setSelected(
                mCurrentPageItem.mediaImage.getFilterRes(), mCurrentPageItem.mediaImage.getRotation());

        showOrHideOperateArea(mCurrentPageItem.isEditable);
    }

    /**
     * Shows progress and exports all pages. Once hideProgress has set the dialog to null, this
     * returns at once, so a finished export is not started again.
     */
    private void handleEffect() {
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.show();

        // Every page except the current one pauses its GPU view during export; the upload error
        // path resumes them.
        for (int i = 0; i < mPageItems.size(); i++) {
            if (mCurrentPosition != i) {
                mPageItems.get(i).getGpuImageView().onPause();
            }
        }

        final long start = System.currentTimeMillis();

        mEffectManager.exportPages(mPageItems, params, new EffectManager.OnCompleteListener() {
            @Override public void onComplete(List<Image> images) {
                // With syncUpload, the exported files are uploaded first and their URLs are
                // attached; otherwise the local results are returned directly.
                if (params.syncUpload) {
                    syncUpload(images);
                } else {
                    finishSession(images);
                }
                Log.d("Taopai", "export cost:" + (System.currentTimeMillis() - start));
            }
        });
    }

    /**
     * Builds and returns the editor result: one JSON object per exported image, given the matching
     * page's tags and draft id, plus a SessionResult. It then pops all editor screens with that
     * result.
     */
    private void finishSession(List<Image> images) {
        if(getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()){
            return;
        }
        hideProgress();
        Intent resultIntent = new Intent();
        // Images are converted to JSON objects so that extra keys can be added. Index i in this
        // array, in mPageItems and in the draft list refers to the same page.
        JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(images));
        List<SaveDraftResult> list = null;
        // The draft is saved only when autosave is on; its result list supplies a draftId for each
        // page.
        if (params.isOpenDraftAutoSave()) {
            list = onClickSaveDraft();
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Entries without a matching page keep only the exported fields.
            if (jsonObject != null && i != -1 &&
                    mPageItems != null && mPageItems.size() > i) {
                PageItem pageItem = mPageItems.get(i);
                if (pageItem != null && pageItem.tagManager != null) {
                    JSONArray tagArray = pageItem.tagManager.toJsonArray();
                    if (tagArray != null) {
                        jsonObject.put("tags", tagArray);
                    }
                    if (list != null) {
                        SaveDraftResult re = list.get(i);
                        if (re != null) {
                            jsonObject.put("draftId", re.draftId);
                        }
                    }
                    Log.d("ezio", i + ": " + JSON.toJSONString(jsonObject));
                }
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            // Pauses the current page's GPU view, the one handleEffect left running.
            mCurrentPageItem.gpuImageView.onPause();

            SessionResult.Builder builder = new SessionResult.Builder();
            builder.setParams(params);
            builder.setSession(((ObjectLocator<Object>) getActivity()).locate(null, SessionClient.class));

            resultIntent.putExtras(builder.build());
            // The result carries the enriched JSON array as a string under IMAGE_PATH.
            resultIntent.putExtra("IMAGE_PATH", JSON.toJSONString(jsonArray));

            activity.setResult(Activity.RESULT_OK, resultIntent);

            // popAll receives the same intent; when there is no controller adapter, only setResult
            // is done.
            ITPControllerAdapter adapter = TPControllerInstance.getAdapter(activity);
            if (adapter != null) {
                adapter.popAll(resultIntent);
            }
        }
    }

    /**
     * Uploads each exported image that has a non-empty path, in order, and finishes once all
     * uploads succeed. Images without a path are skipped and get no URL.
     */
    private void syncUpload(List<Image> images) {
        localImageList = new ArrayList<>();
        uploadImageList = new ArrayList<>();

        List<Single<? extends ITaskResult>> requests = new ArrayList<>(8);
        DataService uploader = DataService.getInstance(null);

        for (Image image : images) {
            if (image != null && image.getPath() != null && !image.getPath().equals("")) {
                localImageList.add(image.getPath());
                String path = image.getPath();
                Single<? extends ITaskResult> request = uploader.uploadImage(image.getPath(), null)
                        .doOnError(new MultipleEditUploadErrorTracker(path))
                        .doOnSuccess(new MultipleEditUploadSuccessTracker(path));
                requests.add(request);
            }
        }

        // With nothing to upload it goes straight to loadData, which then attaches no URLs because
        // uploadImageList is empty.
        if (requests.isEmpty()) {
            loadData(localImageList, images);
            return;
        }

        // Single.zip emits only when every upload succeeds, giving the results in request order,
        // and fails on the first error.
        Single.zip(requests, MultipleEditTaskResultsCombiner.INSTANCE)
                .subscribe(new MultipleEditUploadsFinishedConsumer(this, images), throwable -> {
                    // On failure the editor stays open: progress is dismissed (the dialog is kept)
                    // and the paused pages resume, so ensure can be pressed again.
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                        return;
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    for (int i = 0; i < mPageItems.size(); i++) {
                        if (mCurrentPosition != i) {
                            mPageItems.get(i).getGpuImageView().onResume();
                        }
                    }
                });
    }

    /**
     * These static helpers pass an upload outcome for a path on to the publish tracker.
     */
    static final void trackUploadFailed(String path, Throwable e) throws Exception {
        PublishModuleTracker.TRACKER.onUploadFailed(e, path);
    }

    static final void trackUploadSucceeded(String path, ITaskResult result) throws Exception {
        PublishModuleTracker.TRACKER.onUploadSucceeded(path);
    }

    /**
     * Casts each zipped result in turn; an element that is not an ITaskResult throws
     * ClassCastException.
     */
    static final ITaskResult[] toTaskResults(Object[] objectArray) throws Exception {
        ITaskResult[] results = new ITaskResult[objectArray.length];
        for (int i = 0; i < objectArray.length; i++) {
            results[i] = (ITaskResult)objectArray[i];
        }
        return results;
    }

    /**
     * Appends URLs in results order, which matches localImageList because zip keeps request order,
     * and then attaches them.
     */
    final void onUploadsFinished(List<Image> images, ITaskResult[] results) throws Exception {
        for (ITaskResult result : results) {
            String fileUrl = result.getFileUrl();
            uploadImageList.add(fileUrl);
        }

        loadData(localImageList, images);
    }

    static final void ignoreUploadError(Throwable throwable) throws Exception {
    }

    private void loadData(List<String> originLocalImageList, List<Image> images) {
        // Each image that syncUpload uploaded (one with a path) gets the uploaded URL and the local
        // path of its upload, in order.
        int i = 0;
        for (Image image : images) {
            // With images [A path a, B empty path, C path c] and URLs [u1, u2], A gets u1 and path
            // a, B is skipped, and C gets u2 and path c.
            if (image != null && image.getPath() != null && !image.getPath().equals("") && i < uploadImageList.size()) {
                image.setCdnURL(uploadImageList.get(i));
                image.setPath(originLocalImageList.get(i++));
            }
        }
        finishSession(images);
    }

    /**
     * Skips dismissal when the dialog's base context is a finishing or destroyed activity, and
     * dismisses otherwise. The field is always cleared, which makes later handleEffect calls
     * return.
     */
    public void hideProgress() {
        if (mProgressDialog == null) {
            return;
        }
        if (mProgressDialog.isShowing()) {
            Context baseContext = ((ContextWrapper) mProgressDialog.getContext()).getBaseContext();
            if (baseContext instanceof Activity) {
                if (!((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                    mProgressDialog.dismiss();
                }
            } else {
                mProgressDialog.dismiss();
            }
        }
        mProgressDialog = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Closes the session and removes the pager and adapter listeners, so late page or bitmap
     * events no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (session != null) {
            session.close();
        }

        mViewPager.clearOnPageChangeListeners();
        if (mAdapter != null) {
            mAdapter.setOnBitmapLoadedListener(null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getActivity() == null) {
            return;
        }

        // Only a positive answer to the quit dialog finishes the activity.
        if (requestCode == REQUEST_CODE_FINISH && Activity.RESULT_OK == resultCode) {
            getActivity().finish();
        }
    }

    /**
     * Draft restore callbacks. restorePhoto only changes the stored path and ignores positions
     * past the end.
     */
    @Override
    public void restorePhoto(int position, String path) {
        if (mPageItems == null || position >= mPageItems.size()) {
            return;
        }

        PageItem pageItem = mPageItems.get(position);
        pageItem.mediaImage.setPath(path);
    }

    /**
     * Drawing tracks are loaded into the page at position and resolved against the session's
     * project.
     */
    @Override
    public void restoreGraffiti(int position, DrawingTrack graffitiTrack) {
        if (mPageItems != null && position < mPageItems.size()) {
            PageItem pageItem = mPageItems.get(position);
            GraffitiFeature feature = pageItem.gpuImageView.getGraffitiFeature();
            feature.loadTrack(session.getProject(), graffitiTrack);
        }
    }

    @Override
    public void restoreMosaic(int position, DrawingTrack mosaicTrack) {
        if (mPageItems != null && position < mPageItems.size()) {
            PageItem pageItem = mPageItems.get(position);
            MosaicFeature feature = pageItem.gpuImageView.getMosaicFeature();
            feature.loadTrack(session.getProject(), mosaicTrack);
        }
    }

    /**
     * Pasters are added to the current page's label group; position is not used.
     */
    @Override
    public void restorePasters(int position, List<PasterTrack> pasterTracks) {
        for (PasterTrack track : pasterTracks) {
            Paster paster = new Paster();
            paster.setImgUrl(track.getSourceUri());
            addPaster(paster, track.getPosition(),
                    track.getScale(), track.getRotationZValue());
        }
    }

    /**
     * Adds a paster at a given center, scale and rotation. If the current page already holds the
     * configured maximum of stickers, it shows a toast with the limit instead.
     */
    public void addPaster(final Paster paster, final Point point, final float scale, final float rotation) {
        // The count is taken now; stickers still loading are added later and are not counted.
        int addCount = getAddedStickerCount(mCurrentLabelGroup);
        if (addCount >= mConfig.getMaxStickerCount()) {
            Context context = getContext();
            if (context != null) {
                ToastUtil.toastShowFormat(context, R.string.taopai_pissarro_maximum_sticker, mConfig.getMaxStickerCount());
            }

            return;
        }

        ImageOptions options = new ImageOptions.Builder().build();
        // Loading is asynchronous: the success consumer gets this fragment and the paster data,
        // and load errors go to MultipleEditPasterLoadErrorConsumer.
        ImageSupport.getImageBitmap(paster.getImgUrl(), options).subscribe(
                new MultipleEditPasterBitmapConsumer(this, paster, point, scale, rotation),
                MultipleEditPasterLoadErrorConsumer.INSTANCE);
    }

    /**
     * Posted like the paster click path, but the restored center, scale and degree replace the
     * defaults that addStickerView set.
     */
    final void onPasterBitmapLoaded(Paster paster, Point point, float scale, float rotation, BitmapDrawable bitmapDrawable) throws Exception {
        mCurrentFeatureGPUImageView.post(() -> {
            Rect outRect = mCurrentFeatureGPUImageView.getImageRect();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mCurrentLabelGroup.getLayoutParams();
            params.setMargins(outRect.left, outRect.top, 0, 0);
            params.width = outRect.width();
            params.height = outRect.height();
            mCurrentLabelGroup.setLayoutParams(params);
            mCurrentLabelGroup.updateImageRect(outRect);
            final SinglePointTouchView sstv = addStickerView(mCurrentLabelGroup, bitmapDrawable.getBitmap());
            if (sstv != null) {
                sstv.setTag(paster);
                sstv.mCenterPoint = point;
                sstv.setSacle(scale);
                sstv.setDegree(rotation);
            }
        });
    }

    static final void ignorePasterLoadError(Throwable throwable) throws Exception {
    }

    /**
     * Counts only SinglePointTouchView children, so tags and other children of the group are not
     * counted.
     */
    final int getAddedStickerCount(ViewGroup group) {
        int addCount = 0;
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof SinglePointTouchView) {
                addCount++;
            }
        }
        return addCount;
    }

    /**
     * Reapplies a saved filter to a page; positions past the end, null items and pages without a
     * GPU view are skipped.
     */
    @Override
    public void restoreFilter(int position, FilterRes1 filterRes) {
        if (mPageItems == null || mPageItems.size() <= position || mPageItems.get(position) == null) {
            return;
        }

        PageItem pageItem = mPageItems.get(position);
        FeatureGPUImageView gpuImageView = pageItem.getGpuImageView();
        if (gpuImageView == null) {
            return;
        }

        // The dir File is rebuilt from the stored dirPath string before the filter is applied.
        if (filterRes.dirPath != null && !TextUtils.isEmpty(filterRes.dirPath)) {
            filterRes.dir = new File(filterRes.dirPath);
        }
        pageItem.mediaImage.setFilterRes(filterRes);
        pageItem.mediaImage.setSelected(true);
        gpuImageView.setFilter(filterRes);
    }

    /**
     * Applies to the current page through cropImage; position is not used.
     */
    @Override
    public void restoreCrop(int position, Matrix currentImageMatrix, RectF cropRect) {
        cropImage(currentImageMatrix, cropRect);
    }

    @Override
    public void restoreTag(int position, List<Tag> tagList) {
        // Real coordinates of -1 mark tags without pixel positions; they go to the tag manager of
        // the page at position.
        for (Tag tag : tagList) {
            tag.setRealX(-1);
            tag.setRealY(-1);
            getCurrentTagManager(position).addTag(null, tag);
        }
    }

    /**
     * May be called before or after the pages exist. setupViewPager calls ensureElements as well,
     * so the helper ends up sized to the page count either way.
     */
    public void setDraftHelper(DraftHelper draftHelper) {
        mDraftHelper = draftHelper;
        if (mDraftHelper != null) {
            mDraftHelper.ensureElements(mPageItems.size());
        }
    }

    /**
     * The bar becomes INVISIBLE rather than GONE, so it keeps its space and the pager does not
     * resize.
     */
    private void showOrHideOperateArea(boolean isExpand) {
        if (mIsExpand == isExpand) {
            return;
        }
        mIsExpand = isExpand;
        if (mIsExpand) {
            mBottomBar.setVisibility(View.VISIBLE);
        } else {
            mBottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * While the mosaic or pen panel shows, paging is locked so finger strokes draw on the image,
     * the action bar is hidden and the GPU view enters that drawing mode. Hiding the panel returns
     * to NONE and shows the action bar.
     */
    @Override public void onHiddenChanged(Fragment fragment, boolean hidden) {
        if (fragment == mBottomMosaicFragment) {
            mViewPager.setLocked(!hidden);
            if (!hidden) {
                hideActionBar();
                mCurrentFeatureGPUImageView.setMode(FeatureGPUImageView.Mode.MOSAIC);
            } else {
                mCurrentFeatureGPUImageView.setMode(FeatureGPUImageView.Mode.NONE);
                showActionBar();
            }
        } else if (fragment == mBottomPenFragment) {
            mViewPager.setLocked(!hidden);
            if (hidden) {
                mCurrentFeatureGPUImageView.setMode(FeatureGPUImageView.Mode.NONE);
                showActionBar();
            } else {
                mCurrentFeatureGPUImageView.setMode(FeatureGPUImageView.Mode.GRAFFITI);
                hideActionBar();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * Only the current page's loading state affects the bar: it is hidden while loading or after a
     * failure, and shown once the bitmap has loaded.
     */
    @Override public void onBitmapLoading(int position) {
        if (position == mCurrentPosition) {
            showOrHideOperateArea(false);
        }
    }

    @Override public void onBitmapLoadFailed(int position) {
        if (position == mCurrentPosition) {
            showOrHideOperateArea(false);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, int position) {
        if (position == mCurrentPosition) {
            showOrHideOperateArea(true);
        }

        if (mAdapter.getCount() == 1) {
        }

        // When draft images are enabled, a page whose media image has a draft id needs a readable
        // file at its path. If it has one, its draft data is restored; otherwise the editor closes
        // with an error toast.
        if (OrangeUtil.isImageDraftEnable()) { // 开关打开时，若是草稿图片则回填草稿数据
            MediaImage mediaImage = mPageItems.get(position).mediaImage;
            if (!TextUtils.isEmpty(mediaImage.getDraftId())) {
                if (!TextUtils.isEmpty(mediaImage.getPath())) {
                    File file = new File(mediaImage.getPath());
                    if (file == null || !file.exists() || !file.canRead()) {
                        showDraftErrorToastAndExit();
                        return;
                    }
                    onClickRestoreDraft(mediaImage.getDraftId());
                } else {
                    showDraftErrorToastAndExit();
                }
            }
        }
    }

    /**
     * Registers this fragment as the executor's worker before restoring, so the draft data comes
     * back through the restore methods above; a false return closes the editor.
     */
    private void onClickRestoreDraft(String draftId) {
        if (draftExecutor == null) {
            draftExecutor = new NewDraftExecutor(getContext());
        }
        draftExecutor.setDraftWorker(this);
        if (!draftExecutor.restorePhotoDraft(0, params.bizScene, draftId)) {
            showDraftErrorToastAndExit();
        }
    }

    /**
     * Shows the draft error toast when there is a context, and finishes the activity when the
     * fragment is attached.
     */
    public void showDraftErrorToastAndExit() {
        if (getContext() != null) {
            ToastUtil.toastShow(getContext(), getString(R.string.taopai_restore_draft_error_message));
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Copies each page's original path, tags, filter, paster stickers, graffiti and mosaic
     * segments into the draft helper, then builds a project and saves it. Returns null when there
     * is no helper or no context.
     */
    @Nullable
    private List<SaveDraftResult> onClickSaveDraft() {
        if (mDraftHelper == null) {
            return null;
        }

        for (int i = 0; i < mPageItems.size(); i ++){
            PageItem temp = mPageItems.get(i);
            mDraftHelper.setImagePath(i, temp.originalPath);
            TagManager tagManager = temp.getTagManager();
            if (tagManager != null) {
                mDraftHelper.setTags(i, tagManager);
            }
            mDraftHelper.setFilterInfo(i, temp.mediaImage.getFilterRes());
            ViewGroup vg = temp.getLabelGroup();
            final int childCount = vg.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View view = vg.getChildAt(j);
                // Only stickers tagged with a Paster are saved, together with their current scale,
                // degree and center.
                if (view instanceof SinglePointTouchView) {
                    SinglePointTouchView sstl = (SinglePointTouchView) view;
                    Object o = sstl.getTag();
                    if (o != null && o instanceof Paster) {
                        mDraftHelper.addPaster(i, (Paster) sstl.getTag(), sstl.mCurrentSacle, sstl.mDegree,
                                sstl.mCenterPoint);
                    }
                }
            }
            GraffitiFeature feature = temp.gpuImageView.getGraffitiFeature();
            List<GraffitiFeature.Segment> graffitiSegments = feature.getSegments();
            mDraftHelper.addGraffitiSegments(i, graffitiSegments);

            MosaicFeature mosaicFeature = temp.gpuImageView.getMosaicFeature();
            List<MosaicFeature.MosaicSegment> mosaicSegments = mosaicFeature.getSegments();
            mDraftHelper.addMosaicSegments(i, mosaicSegments);
            // The draft save event is committed once per page, inside the loop.
            BotangDataTracker.commitDraftSave(params);
        }

        Project project = mDraftHelper.buildProject();
        if (getContext() != null) {
            if (draftExecutor == null) {
                draftExecutor = new NewDraftExecutor(getContext());
            }
            return draftExecutor.savePhotoDraft(params.bizScene, null, project);
        }
        return null;
    }

    /**
     * Home asks for quit confirmation through REQUEST_CODE_FINISH and still passes the item on to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                    .setMessageId(R.string.taopai_image_edit_quit_message)
                    .setPositiveText(R.string.taopai_recorder_dlg_record_quit_confirm)
                    .setNegativeText(R.string.taopai_cancel)
                    .setCancelable(false).setStyle(1);
            AlertDialogFragment fragment = builder.createForResult(this, REQUEST_CODE_FINISH);
            fragment.showAllowingStateLoss(getFragmentManager(), null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes the tag editor if it is open; otherwise it asks for quit confirmation.
     * Every back key is consumed, and other keys return false.
     */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tagEditFragment != null && tagEditFragment.isShow()) {
                tagEditFragment.dismiss();
                return true;
            }

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                    .setMessageId(R.string.taopai_image_edit_quit_message)
                    .setPositiveText(R.string.taopai_recorder_dlg_record_quit_confirm)
                    .setNegativeText(R.string.taopai_cancel)
                    .setCancelable(false).setStyle(1);
            AlertDialogFragment fragment = builder.createForResult(this, REQUEST_CODE_FINISH);
            fragment.showAllowingStateLoss(getFragmentManager(), null);
            return true;
        }
        return false;
    }

    /**
     * One page of the editor. It inflates its own item view with a GPU image view, a label group
     * and a delete area, owns a tag manager, and reports drawing changes to the undo buttons. It
     * reads the outer fragment's params and context, so it must be built after onViewCreated has
     * set them.
     */
    public class PageItem implements GraffitiFeature.OnSegmentChangeListener,
            MosaicFeature.OnMosaicChangeListener {
        public MediaImage mediaImage;
        public Bitmap bitmap;
        /**
         * Starts empty; onClickSaveDraft stores it as the page's draft image path.
         */
        public String originalPath = "";

        public View itemView;
        private LabelGroup labelGroup;
        private View deleteButtonAndText;
        public FrameLayout mFrameLayout;
        /**
         * Starts true. When false, taps do not create tags and onPageSelected hides the bottom bar
         * for this page.
         */
        public boolean isEditable;
        private FeatureGPUImageView gpuImageView;    //图片显示，绘制图片
        public TagManager tagManager;
        private TagModel tagModel;

        public PageItem() {
            isEditable = true;

            itemView = LayoutInflater.from(getContext()).inflate(R.layout.taopai_multiple_edit_item, null);
            labelGroup = (LabelGroup) itemView.findViewById(R.id.labelGroup);

            deleteButtonAndText = itemView.findViewById(R.id.ll_delete_btn_and_text);
            mFrameLayout = (FrameLayout) itemView.findViewById(R.id.ll_framelayout);
            if (params.isOnionBizType() && !OrangeUtil.isOnionDarkMode()) {
                mFrameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                mFrameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            }
            // The tag manager reports changes to a TagChangedListener bound to this page's label
            // group, which also receives the delete area.
            tagManager = new TagManager();
            LabelGroup.TagChangedListener listener = labelGroup.new TagChangedListener();
            tagManager.setListener(listener);
            labelGroup.setDeleteButton(deleteButtonAndText);
            labelGroup.setTagManager(tagManager);
            // Every page installs its own consumer on the shared tag editor; when prefetched tag
            // data arrives, it is kept in tagModel and a guide tag is attempted.
            tagEditFragment.setPreFetchDataConsumer((model, o) -> {
                // 预拉数据的回调 设置 tagModel 用于下面addGuideTag
                tagModel = (TagModel) model;
                addGuideTag();
            });

            gpuImageView = getGpuImageView();
            gpuImageView.setClickForLabelCallback(ImageMultipleEditFragment.this);
            gpuImageView.setParams(params);
            // Posted so the label group is fitted after the GPU view has been laid out.
            gpuImageView.post(new MultipleEditPageItemLabelGroupSync(this));

            itemView.setOnClickListener(mItemViewClickListener);
            gpuImageView.setOnClickListener(mGPUImageClickListener);
            labelGroup.setLabelGroupCallback(mLabelGroupCallback);

            // Mosaic is added before graffiti; both report segment changes to this page, which
            // updates the undo buttons.
            MosaicFeature mosaicFeature = new MosaicFeature();
            mosaicFeature.setOnMosaicChangeListener(this);
            gpuImageView.addFeature(mosaicFeature);

            GraffitiFeature graffitiFeature = new GraffitiFeature();
            graffitiFeature.setOnSegmentChangeListener(this);
            gpuImageView.addFeature(graffitiFeature);
        }

        /**
         * Adds one guide tag from the first tip in the tag model, pointing right at 20% across and
         * halfway down. It needs the model, tagging enabled, a non-empty tip, a context and a
         * known image rect, and the shared guideTagAdded flag prevents any further guide tag.
         */
        public void addGuideTag() {
            if (tagModel == null || guideTagAdded || !params.enableImageTag) {
                return;
            }

            if (tagModel.anchorTipDOList != null && tagModel.anchorTipDOList.size() > 0) {
                String tagName = tagModel.anchorTipDOList.get(0).tip;
                if (!TextUtils.isEmpty(tagName) && getContext() != null && gpuImageRect != null) {
                    Tag tag = new Tag();
                    tag.setDirection("right");
                    tag.setRealX(-1);
                    tag.setRealY(-1);
                    tag.setPosX(0.2f);
                    tag.setPosY(0.5f);
                    tag.setTagName(tagName);
                    tag.setType(1);
                    tagManager.addTag(null, tag);

                    guideTagAdded = true;
                }
            }
        }

        final void syncLabelGroupOnPost() {
            syncLabelGroupToImage();
        }

        /**
         * Fits the label group to the image rect drawn by the GPU view and records that rect in
         * gpuImageRect. It then tries the guide tag on the first page, whichever page was synced.
         */
        final void syncLabelGroupToImage() {
            Rect outRect = gpuImageView.getImageRect();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)labelGroup.getLayoutParams();
            params.setMargins(outRect.left, outRect.top, 0, 0);
            params.width = outRect.width();
            params.height = outRect.height();
            labelGroup.setLayoutParams(params);
            labelGroup.updateImageRect(outRect);
            gpuImageRect = outRect;

            PageItem pageItem = mPageItems.get(0);
            if (pageItem != null) {
                pageItem.addGuideTag();
            }
        }

        /**
         * Both getters search itemView on each call and return the same views the constructor
         * stored.
         */
        public LabelGroup getLabelGroup() {
            return (LabelGroup) itemView.findViewById(R.id.labelGroup);
        }

        public TagManager getTagManager() {
            return tagManager;
        }

        public FeatureGPUImageView getGpuImageView() {
            return (FeatureGPUImageView) itemView.findViewById(R.id.gpuImage);
        }

        /**
         * Returned when either type has no ratio in VideoRatio.
         */
        private static final int GET_TARGET_SIZE_ERROR_CODE = -1;

        /**
         * Ranks a candidate ratio for getAspectRatioType. The current ratio is scaled so it shares
         * one side with the target, and the resulting area is returned. For {9,16} to {3,4}, both
         * portrait, the height becomes 9*4/3 = 12 and the area 9*12 = 108. For {16,9} to {9,16}
         * the width becomes 9*9/16 ≈ 5.06 and the area ≈ 45.6. Returns -1 when VideoRatio has no
         * ratio for either type.
         */
        private float getTargetSize(int currentType, int targetType) {
            float targetSize = -1;
            int[] currentRatio = VideoRatio.getRatio(currentType);
            int[] targetRatio = VideoRatio.getRatio(targetType);

            if (currentRatio == null || targetRatio == null) {
                return GET_TARGET_SIZE_ERROR_CODE;
            }

            float[] finalCurrentRatio = new float[]{currentRatio[0], currentRatio[1]};
            float[] finalTargetRatio = new float[]{targetRatio[0], targetRatio[1]};

            // The same type needs no reshaping, so the raw area is returned; {9,16} gives 144.
            if (currentType == targetType) {
                targetSize = finalCurrentRatio[0] * finalCurrentRatio[1];
                return targetSize;
            }

            // 0 marks a width smaller than the height; equal sides count as 1.
            int currentPhoto = currentRatio[0] < currentRatio[1] ? 0 : 1;
            int targetPhoto = targetRatio[0] < targetRatio[1] ? 0 : 1;

            // With the same orientation, a wider target keeps the width and a narrower one the
            // height, so the reshaped frame stays inside the current one. The mixed cases rescale
            // the other side from the one kept.
            if (currentPhoto == targetPhoto && targetRatio[0] * currentRatio[1] > currentRatio[0] * targetRatio[1]) {
                finalCurrentRatio[1] = finalCurrentRatio[0] * finalTargetRatio[1] / finalTargetRatio[0];
            } else if (currentPhoto == targetPhoto) {
                finalCurrentRatio[0] = finalCurrentRatio[1] * finalTargetRatio[0] / finalTargetRatio[1];
            } else if (currentPhoto == 0 && targetPhoto == 1) {
                finalCurrentRatio[1] = finalCurrentRatio[0] * finalTargetRatio[1] / finalTargetRatio[0];
            } else if (currentPhoto == 1 && targetPhoto == 0) {
                finalCurrentRatio[0] = finalCurrentRatio[1] * finalTargetRatio[0] / finalTargetRatio[1];
            }

            targetSize = finalCurrentRatio[0] * finalCurrentRatio[1];
            return targetSize;
        }

        /**
         * 比例已符合允许的比例时返回 -1，否则返回最接近的允许比例；
         * 拿不到宽高时，本地图片返回 -2，其他返回 -1
         */
        public int getAspectRatioType() {
            // Width and height come from the media image, falling back to the loaded bitmap when
            // either one is 0.
            int width = (int) mediaImage.getWidth();
            int height = (int) mediaImage.getHeight();
            if (width == 0 || height == 0) {
                if (gpuImageView != null) {
                    Bitmap bitmap = gpuImageView.getBitmap();
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                }
            }
            if (width != 0 && height != 0) {
                double targetRatio = 1.0 * width / height;
                int fakeTargetType;
                int optimumTargetType;
                // A ratio within 0.023 of 1, 0.5625, 1.7778 or 0.75 counts as already fitting if
                // its paired type is allowed. 1000 by 1020 gives about 0.980, off by 0.0196, so it
                // returns -1 when type 2 is allowed.
                if (Math.abs(targetRatio - 1) < 0.023 &&
                        params.hasAspectRatio(2)) {
                    optimumTargetType = -1;
                } else if (Math.abs(targetRatio - 0.5625) < 0.023 &&
                        params.hasAspectRatio(1)) {
                    optimumTargetType = -1;
                } else if (Math.abs(targetRatio - 1.7777777777777777) < 0.023 &&
                        params.hasAspectRatio(4)) {
                    optimumTargetType = -1;
                } else if (Math.abs(targetRatio - 0.75) < 0.023 &&
                        params.hasAspectRatio(8)) {
                    optimumTargetType = -1;
                } else {
                    // Otherwise the ratio is bucketed into a type: above 1.3889 (the midpoint of 1
                    // and 16/9) gives 4, above 0.875 (the midpoint of 1 and 0.75) gives 2, above
                    // 0.78125 gives 8, and anything else gives 1. A ratio of 1.2 falls into type
                    // 2.
                    if (targetRatio > 1.3888888888888888) {
                        fakeTargetType = 4;
                    } else if (targetRatio > 0.875) {
                        fakeTargetType = 2;
                    } else if (targetRatio > 0.78125) {
                        fakeTargetType = 8;
                    } else {
                        fakeTargetType = 1;
                    }

                    float optimumSize = -1;        // 最优size
                    // The loop keeps the allowed type whose reshaped area from the bucket type is
                    // largest; if no type is allowed, the bucket type itself is returned.
                    optimumTargetType = fakeTargetType;        // 最优types，防止下面的逻辑全部不通过
                    int[] allValidType = VideoRatio.getAllTypes();
                    for (int targetType : allValidType) {
                        float tempOptimumSize = getTargetSize(fakeTargetType, targetType);
                        if (tempOptimumSize > optimumSize) {
                            if (params.hasAspectRatio(targetType)) {
                                optimumSize = tempOptimumSize;
                                optimumTargetType = targetType;
                            }
                        }
                    }
                }
                return optimumTargetType;
            }

            // With no size known, local images report -2, which the ensure check still treats as a
            // page to fix.
            if (mediaImage.isLocal()) {
                return -2;
            }

            return -1;
        }

        @Override
        public void onSegmentChange(List<GraffitiFeature.Segment> graffitiSegments) {
            // The undo button is dimmed to 0.3 alpha when there are no segments to undo.
            mBottomPenFragment.setUndoAlpha(graffitiSegments.isEmpty() ? 0.3f : 1f);
        }

        @Override public void onMosaicChange(List<MosaicFeature.MosaicSegment> mosaicSegments) {
            mBottomMosaicFragment.setUndoAlpha(mosaicSegments.isEmpty() ? 0.3f : 1f);
        }

        /**
         * Sets whether the page accepts tag taps; onPageSelected reads the flag to show or hide
         * the bottom bar.
         */
        public void setEditable(boolean editable) {
            isEditable = editable;
        }
    }
}
