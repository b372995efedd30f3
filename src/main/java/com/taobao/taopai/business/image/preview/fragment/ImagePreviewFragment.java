/*
 * Shows a swipeable preview of images where the user checks images up to a configured maximum and
 * then continues to an edit page. The image list comes from the "PREVIEW_ALL" JSON argument, or
 * else from the static mShareMemoryList. The checked list comes from "PREVIEW_CHECKED".
 * onViewCreated fills mAllMediaImages and mCheckedMediaImages, and the page, click, result and
 * back handlers all read them afterwards. Those handlers keep the checkbox badge, the bottom bar
 * and the CheckedBottomFragment strip in step. Confirming compresses the checked images and routes
 * to an edit URL chosen from the TaopaiParams argument. Going back returns the checked and edited
 * lists to the caller.
 */
package com.taobao.taopai.business.image.preview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.album.view.CheckableView;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.fragment.ActionBarFragment;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.external.FlowUtils;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.preview.ImagePreviewActivity;
import com.taobao.taopai.business.image.preview.adapter.ImagePreviewAdapter;
import com.taobao.taopai.business.image.preview.util.Compat;
import com.taobao.taopai.business.image.preview.view.PhotoViewAttacher;
import com.taobao.taopai.business.image.task.CompressTaskManager;
import com.taobao.taopai.business.image.util.Collections;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.embed.NavSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the pager's page-change listener, the click handler for the edit, ensure
 * and check views, the listener for the original checkbox, and the photo tap listener.
 */
public class ImagePreviewFragment extends ActionBarFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, PhotoViewAttacher.OnViewTapListener {

    private ViewPager mViewPager;
    /**
     * Backing list of the pager, so a page position is an index into it; mCurrentPosition and
     * getCurrentItem both read it that way.
     */
    private List<MediaImage> mAllMediaImages;
    /**
     * The order of this list sets the number on the check badge: an image's index plus one, so the
     * third checked image shows 3.
     */
    private List<MediaImage> mCheckedMediaImages;
    /**
     * Images whose path was replaced through result 133, kept once each by equality and returned
     * on back as "PREVIEW_EDITED".
     */
    private List<MediaImage> mEditedList = new ArrayList<>();

    private CompressTaskManager mCompressManager;

    private ImagePreviewAdapter mPreviewAdapter;
    private CheckableView mCheckableView;
    private TextView mTextEnsure;
    private View mBottomBar;

    /**
     * Last position passed to onPageSelected; result 133 and handleCheckedState use it to find the
     * image on screen.
     */
    private int mCurrentPosition;
    /**
     * Taken once from the list size in onViewCreated and used as the denominator of the toolbar
     * title.
     */
    private int mTotalCount;
    /**
     * Starts expanded, so the first tap hides the toolbar and slides the bottom bar away.
     */
    private boolean mIsExpand = true;
    /**
     * Created with the fragment and attached to preview_bar_container in onViewCreated, so every
     * later show, hide and item call goes to that one instance.
     */
    private CheckedBottomFragment mBottomFragment = CheckedBottomFragment.newInstance();
    private Config mConfig = Pissarro.getInstance().getConfig();

    /**
     * Static fallback list used when no "PREVIEW_ALL" argument is given. It must be set before the
     * view is created, and onDestroy resets it to null.
     */
    public static List<MediaImage> mShareMemoryList;

    public static ImagePreviewFragment newInstance(Bundle args) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_image_preview_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setupToolbar();
        // commitAllowingStateLoss lets the strip be added even if the activity state was already
        // saved.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.preview_bar_container, mBottomFragment).commitAllowingStateLoss();
        mBottomFragment.setOnCheckedChangeListener(new CheckedBottomFragment.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(MediaImage mediaImage) {
                // Tapping an image in the strip moves the pager to that image, found in the full
                // list by equality.
                mViewPager.setCurrentItem(mAllMediaImages.indexOf(mediaImage));
            }
        });
        mCompressManager = new CompressTaskManager(getContext());

        mBottomBar = view.findViewById(R.id.bottom_container);
        // An alpha of 243 out of 255 leaves the bar background slightly see-through.
        mBottomBar.getBackground().setAlpha(243);
        TextView edit = (TextView) view.findViewById(R.id.edit);
        edit.setOnClickListener(this);
        if (FlowUtils.isFlowEnabled() && !Pissarro.getInstance().isVideoMode()) {
        }
        mTextEnsure = (TextView) view.findViewById(R.id.ensure);
        mTextEnsure.setOnClickListener(this);

        // In video mode the confirm button reads "continue" instead of the ensure label.
        if (Pissarro.getInstance().isVideoMode()) {
            mTextEnsure.setText(getResources().getString(R.string.taopai_pissarro_continue));
        }

        CheckBox original = (CheckBox) view.findViewById(R.id.original);
        // The listener is attached before setChecked below, so the initial state can call
        // onCheckedChanged, which writes the same single image mode value back.
        original.setOnCheckedChangeListener(this);
        // The original-image checkbox is shown only when the show-original mode is 2; otherwise it
        // stays hidden and single image mode is not touched here.
        if (mConfig.getShowOriginalMode() == 2) {
            original.setVisibility(View.VISIBLE);
            original.setChecked(Pissarro.getInstance().isSingleImageMode());
        } else {
            original.setVisibility(View.GONE);
        }

        mCheckableView = (CheckableView) view.findViewById(R.id.media_check);
        mCheckableView.setOnClickListener(this);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        Bundle bundle = getArguments();
        //如果外部传了ALL数据就以ALL为准，否则使用共享列表
        mAllMediaImages = com.alibaba.fastjson.JSON.parseArray(bundle.getString("PREVIEW_ALL"), MediaImage.class);
        if (mAllMediaImages == null) {
            mAllMediaImages = mShareMemoryList;
        }
        //如果外部没有有选中数据，则新建一个
        mCheckedMediaImages = com.alibaba.fastjson.JSON.parseArray(bundle.getString("PREVIEW_CHECKED"), MediaImage.class);
        if (mCheckedMediaImages == null) {
            mCheckedMediaImages = new ArrayList<>();
        }
        //如果未传递All列表过来，直接让其为空列表即可
        if (mAllMediaImages == null) {
            mAllMediaImages = new ArrayList<>();
        }
        // Bundle.getInt returns 0 when the key is missing, so the preview opens on the first page
        // by default.
        int currentIndex = bundle.getInt("PREVIEW_POSITION");
        mTotalCount = mAllMediaImages.size();
        mPreviewAdapter = new ImagePreviewAdapter(getActivity(), mAllMediaImages);
        mViewPager.setAdapter(mPreviewAdapter);
        mPreviewAdapter.setOnViewTapListener(this);
        // The page is set before the change listener is added, so onPageSelected is called by hand
        // to set the title, badge, strip position and mCurrentPosition. For example,
        // "PREVIEW_POSITION" 3 with 10 images gives title values 4 and 10.
        mViewPager.setCurrentItem(currentIndex);
        mViewPager.addOnPageChangeListener(this);

        onPageSelected(currentIndex);
        // Sets the confirm label and strip visibility for the checked list that came in;
        // setCheckedList then fills the strip.
        updateBottombar(mCheckedMediaImages);
        mBottomFragment.setCheckedList(mCheckedMediaImages);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back and returns the current selection to the caller.
        if (item.getItemId() == android.R.id.home) {
            backGalleryActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored and the title updated before the bounds check. With an empty
        // list, page 0 still titles as 1 of 0.
        mCurrentPosition = position;
        updateActionBarTitle(position + 1);
        if (position >= mAllMediaImages.size()) {
            return;
        }
        MediaImage item = mAllMediaImages.get(position);
        // A checked image shows its 1-based rank on the badge; any other image clears the badge.
        if (mCheckedMediaImages.contains(item)) {
            mCheckableView.setNumber(mCheckedMediaImages.indexOf(item) + 1);
        } else {
            mCheckableView.setChecked(false);
        }
        // indexOf gives -1 for an unchecked image, and that value is passed on to the strip.
        int checkedPosition = mCheckedMediaImages.indexOf(item);
        mBottomFragment.setCheckedPosition(checkedPosition);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static shared list here keeps a later preview from reusing this preview's
        // images.
        mViewPager.clearOnPageChangeListeners();
        mShareMemoryList = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.media_check) {
            handleCheckedState(v);
        } else if (id == R.id.edit) {
            toEffectsActivity();
        } else if (id == R.id.ensure) {
            // With video mode and flow both on, confirm opens the multi-image edit page instead of
            // compressing here.
            if (Pissarro.getInstance().isVideoMode() && FlowUtils.isFlowEnabled()) {
                toMultipleEditActivity();
            } else {
                // When nothing is checked, the image on screen is added to the checked list, so
                // confirm acts on it alone.
                if (Collections.isEmpty(mCheckedMediaImages)) {
                    MediaImage item = getCurrentItem();
                    if (item != null) {
                        mCheckedMediaImages.add(item);
                    }
                }

                // The callback gets the compressed images, and the rest of the route uses only
                // their paths and ids.
                mCompressManager.compressImages(mCheckedMediaImages, new CompressTaskManager.OnCompressListener() {
                    @Override
                    public void onComplete(List<Image> list) {
                        // Each compressed Image becomes a fresh MediaImage carrying just its path
                        // and long id.
                        List<MediaImage> imageList = new ArrayList<>();
                        for (Image image : list) {
                            MediaImage mediaImage = new MediaImage();
                            mediaImage.setPath(image.getPath());
                            mediaImage.setId(image.getLongId());
                            imageList.add(mediaImage);

                        }

                        String url = (PageUrlConstants.imageEditFallbackUrl);
                        //参数
                        TaopaiParams taopaiParams = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("pissaro_taopai_param", taopaiParams);
                        // The edit page gets the compressed paths in checked order under
                        // "pic_path".
                        String[] headerPhotoPaths = new String[imageList.size()];
                        for (int i = 0; i < imageList.size(); i++) {
                            headerPhotoPaths[i] = imageList.get(i).getPath();
                        }
                        bundle.putStringArray("pic_path", headerPhotoPaths);
                        // The MediaImage list is added as well only when params exist and
                        // toOtherBundle is false.
                        if (taopaiParams != null && !taopaiParams.toOtherBundle()) {
                            bundle.putParcelableArrayList("PREVIEW_CHECKED", (ArrayList) imageList);
                        }
                        FragmentActivity activity = getActivity();
                        // Stops if the fragment has lost its activity while compressing, or if no
                        // params were passed.
                        if (activity == null || taopaiParams == null) {
                            return;
                        }
                        // Branches are tried in order: degrade mode, fitting-room scene, puzzle
                        // scene, then the URL picked for the biz scene. Every branch navigates
                        // with request code 132.
                        if (taopaiParams.isDegradeTaopai) {
                            url = PageUrlConstants.degradeImageEditUrl;
                            TPControllerInstance.getAdapter(activity).nextTo(url, bundle, 132);
                        } else if (taopaiParams.isOnionFittingRoomBizScene()) {
                            url = PageUrlConstants.posePhotoEditUrl;
                            TPControllerInstance.getAdapter(activity).nextTo(url, bundle, 132);
                        } else if (taopaiParams.uniSence != null && "puzzle".equals(taopaiParams.uniSence)) {
                            url = PageUrlConstants.puzzleUrl;
                            TPControllerInstance.getAdapter(activity).nextTo(url, bundle, 132);
                        } else {
                            url = PageUrlConstants.chooseImageEditUrl(taopaiParams.bizScene, getContext());
                            TPControllerInstance.getAdapter(activity).nextTo(url, bundle, 132, "");
                        }

                    }
                });
            }
        }
    }


    private void setupToolbar() {
        Toolbar toolbar = getToolbar();
        // When immersive layout is supported, content is drawn under the status bar, so the
        // toolbar is pushed down by the status bar height to stay visible.
        if (Compat.supportsImmersive()) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            int statusBarHeight = Utils.getStatusBarHeight(getActivity());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            toolbar.setLayoutParams(layoutParams);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled ones leave the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 138:
                    // An edit page started with request 138 finished successfully, so its data is
                    // passed on as this activity's result and the preview closes.
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    break;

                case 133:
                    if (data != null) {
                        String path = data.getStringExtra("IMAGE_PATH");
                        // The edited path replaces the image at mCurrentPosition, so this relies
                        // on the pager still showing the page that started the edit.
                        MediaImage mediaImage = mAllMediaImages.get(mCurrentPosition);
                        mediaImage.setPath(path);
                        mediaImage.setThumbnail(true);
                        // The image is recorded as edited and replaced in the checked list before
                        // the pager redraws with the new path.
                        addToEditedList(mediaImage);
                        updateCheckedList(mediaImage);
                        mAllMediaImages.set(mCurrentPosition, mediaImage);
                        mPreviewAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void addToEditedList(MediaImage mediaImage) {
        // Replace-or-append by equality keeps one entry per image however many times it is edited.
        int position = mEditedList.indexOf(mediaImage);
        if (position >= 0) {
            mEditedList.set(position, mediaImage);
        } else {
            mEditedList.add(mediaImage);
        }
    }

    private void updateCheckedList(MediaImage mediaImage) {
        // Only an image that is already checked is replaced; editing an unchecked image does not
        // check it.
        int position = mCheckedMediaImages.indexOf(mediaImage);
        if (position >= 0) {
            mCheckedMediaImages.set(position, mediaImage);
            mBottomFragment.notifyDataSetChanged();
        }
    }

    private void toEffectsActivity() {
        // Only the image on screen is sent to the edit page. When the list is empty, an empty list
        // is sent.
        List<MediaImage> mediaImages = new ArrayList<>();
        MediaImage image = getCurrentItem();
        if (image != null) {
            mediaImages.add(image);
        }

        TaopaiParams taopaiParams = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        Bundle bundle = new Bundle();
        bundle.putSerializable("pissaro_taopai_param", getArguments().getSerializable("pissaro_taopai_param"));
        bundle.putParcelableArrayList("PREVIEW_CHECKED", (ArrayList) mediaImages);

        // Request 138 means a successful edit result closes this preview through onActivityResult.
        NavSupport.navigation(getContext())
                .forResult(138)
                .putExtra(bundle)
                .start(PageUrlConstants.chooseImageEditUrl(taopaiParams.bizScene, getContext()));
    }

    private void toMultipleEditActivity() {
        List<MediaImage> mediaImages = new ArrayList<>();
        // All checked images are copied in checked order, and the current image is used only when
        // none are checked.
        mediaImages.addAll(mCheckedMediaImages);
        if (Collections.isEmpty(mediaImages)) {
            MediaImage image = getCurrentItem();
            if (image != null) {
                mediaImages.add(image);
            }
        }

        TaopaiParams taopaiParams = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        Bundle bundle = new Bundle();
        bundle.putSerializable("pissaro_taopai_param", getArguments().getSerializable("pissaro_taopai_param"));
        bundle.putParcelableArrayList("PREVIEW_CHECKED", (ArrayList) mediaImages);


        NavSupport.navigation(getContext())
                .forResult(138)
                .putExtra(bundle)
                .start(PageUrlConstants.chooseImageEditUrl(taopaiParams.bizScene, getContext()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The original checkbox stores its state as Pissarro's single image mode.
        Pissarro.getInstance().setSingleImageMode(isChecked);
    }

    /**
     * Called by the hosting activity so the system back key returns the same result as the up
     * arrow.
     */
    public void onBackPressed() {
        backGalleryActivity();
    }

    private void backGalleryActivity() {
        // The Intent only carries the result; it goes to setResult with RESULT_CANCELED and starts
        // nothing.
        Intent intent = new Intent(getContext(), ImagePreviewActivity.class);
        intent.putParcelableArrayListExtra("PREVIEW_CHECKED", (ArrayList) mCheckedMediaImages);
        intent.putParcelableArrayListExtra("PREVIEW_EDITED", (ArrayList) mEditedList);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    /**
     * The position passed in is already 1-based, and mTotalCount is the second format value.
     */
    private void updateActionBarTitle(int position) {
        if (getActionBar() != null) {
            getActionBar().setTitle(getResources().getString(R.string.taopai_image_preview_title, position, mTotalCount));
        }

    }

    /**
     * Three states are possible. With none checked, the plain label shows, the button is disabled
     * and the strip is hidden. With fewer than the minimum checked, the count label shows but the
     * button stays disabled. At or above the minimum, the button is enabled. For example, with a
     * minimum of 2 and one image checked, the label is formatted with 1 and is disabled.
     */
    private void updateBottombar(List<MediaImage> selectMediaImages) {
        if (Collections.isEmpty(selectMediaImages)) {
            mTextEnsure.setText(Pissarro.getInstance().isVideoMode() ? getString(R.string.taopai_pissarro_continue) : getString(R.string.taopai_pissarro_ensure));
            mTextEnsure.setEnabled(false);
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).hide(mBottomFragment).commitAllowingStateLoss();
        } else {
            if (selectMediaImages.size() < mConfig.getMinCount()) {
                mTextEnsure.setText(String.format(Pissarro.getInstance().isVideoMode() ? getString(R.string.taopai_pissarro_continue_with_number) : getString(R.string.taopai_pissarro_ensure_number), selectMediaImages.size()));
                mTextEnsure.setEnabled(false);
                getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).show(mBottomFragment).commitAllowingStateLoss();
            } else {
                mTextEnsure.setText(String.format(Pissarro.getInstance().isVideoMode() ? getString(R.string.taopai_pissarro_continue_with_number) : getString(R.string.taopai_pissarro_ensure_number), selectMediaImages.size()));
                mTextEnsure.setEnabled(true);
                getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).show(mBottomFragment).commitAllowingStateLoss();
            }
        }
    }


    private void handleCheckedState(View v) {
        CheckableView mediaCheck = (CheckableView) v;
        int maxCount = mConfig.getMaxCount();
        // The maximum only blocks checking a new image. Unchecking is always allowed, so with a
        // maximum of 9 and 9 checked, tapping an unchecked page shows the dialog.
        if (!mediaCheck.isChecked() && mCheckedMediaImages.size() >= maxCount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(String.format(getContext().getString(R.string.taopai_pissarro_maximum_pic), mConfig.getMaxCount()));
            builder.setPositiveButton(getContext().getString(R.string.taopai_pissarro_permission_dialog_ok), null);
            builder.show();
        } else {
            // Guards an empty list or a stale position before indexing.
            if (mCurrentPosition >= mAllMediaImages.size()) {
                return;
            }
            MediaImage mediaImage = mAllMediaImages.get(mCurrentPosition);
            if (!mediaCheck.isChecked()) {
                mBottomFragment.addItem(mediaImage);
                // A newly added image is taken to be last in the checked list, so the strip
                // selects it and the badge shows its rank with an animation.
                mBottomFragment.setCheckedPosition(mCheckedMediaImages.size() - 1);
                mCheckableView.setNumberWithAnimation(mCheckedMediaImages.indexOf(mediaImage) + 1);
            } else {
                mBottomFragment.removeItem(mediaImage);
                mCheckableView.setChecked(false);
            }
            // Refreshes the label, enabled state and strip visibility after every check or
            // uncheck.
            updateBottombar(mCheckedMediaImages);
        }
    }

    @Nullable
    public MediaImage getCurrentItem() {
        int current = mViewPager.getCurrentItem();
        if (current >= 0 && current < mAllMediaImages.size()) {
            return mAllMediaImages.get(current);
        }
        return null;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Each tap on a photo flips between showing and hiding the toolbar and bottom bar.
        changeExpandState(!mIsExpand);
    }

    private void changeExpandState(boolean isExpand) {
        // Returns early when the state is unchanged, so the animations never run twice.
        if (mIsExpand == isExpand) {
            return;
        }
        mIsExpand = isExpand;

        if (mIsExpand) {
            showActionBar();
            mBottomBar.animate().translationY(0).start();
        } else {
            hideActionBar();
            // Moving the bar down by its own height slides it just off the bottom edge.
            mBottomBar.animate().translationY(mBottomBar.getHeight()).start();
        }

        // The status bar style follows the toolbar, so it changes whenever the bars are shown or
        // hidden.
        setStatusBarEnable(mIsExpand);

    }

    private void setStatusBarEnable(boolean enable) {
        // The light status bar is set only where immersive layout is supported, the same check
        // setupToolbar uses.
        if (!Compat.supportsImmersive()) {
            return;
        }

        Utils.setLightStatusBar(getActivity().getWindow(), enable);
    }

}
