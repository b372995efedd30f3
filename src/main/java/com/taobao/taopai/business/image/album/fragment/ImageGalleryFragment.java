/*
 * Drives multi-select picking on the album grid. The grid reports check changes to
 * updateBottomBar, which enables Preview and Continue only once the count reaches the config's
 * minimum. Preview, or a tap on a grid item, opens the preview page for request code 132. Continue
 * sends the checked paths to one of four pages, also for 132. When the preview is cancelled, its
 * edits are merged into mEditedImageSet and pushed back into the grid with its checked list; an OK
 * result is forwarded and the activity closes.
 */
package com.taobao.taopai.business.image.album.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.album.adapter.MediaImageAdapter;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.preview.fragment.ImagePreviewFragment;
import com.taobao.taopai.business.image.task.CompressTaskManager;
import com.taobao.taopai.business.image.util.Collections;
import com.taobao.taopai.business.util.PageUrlConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Album List Page
 * Including Actions
 */
public class ImageGalleryFragment extends BasicGalleryFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
    MediaImageAdapter.OnCheckedChangeListener {

    // when finish from preview, saved all data
    private List<MediaImage> mEditedImageSet = new ArrayList<>();
    private TextView mTextPreview;
    private TextView mTextEnsure;
    private CheckBox mArtworkCheckBox;
    private Config mConfig = Pissarro.getInstance().getConfig();
    private CompressTaskManager mCompressManager;


    /**
     * Overwrites in place each entry of allset that equals an edited image. Edits that are not
     * found are skipped, so the size never changes. Example: allset [A, B, C] and editset [B2],
     * where B2 equals B, gives [A, B2, C].
     */
    private void replaceEditItems(List<MediaImage> allset,
        List<MediaImage> editset) {
        for (MediaImage image : editset) {
            int index = allset.indexOf(image);
            if (index >= 0) {
                allset.set(index, image);
            }
        }
    }

    /**
     * Works like replaceEditItems but appends edits that are not yet present. saveEditItems
     * therefore collects every image edited across all preview visits, and a later edit of the
     * same image replaces the earlier one.
     */
    private void replaceOrAdd(List<MediaImage> saveEditItems,
        List<MediaImage> editedList) {
        for (MediaImage image : editedList) {
            int index = saveEditItems.indexOf(image);
            if (index >= 0) {
                saveEditItems.set(index, image);
            } else {
                saveEditItems.add(image);
            }
        }
    }

    /**
     * Serialises the list to JSON under PREVIEW_ALL and the grid's current checked list under
     * PREVIEW_CHECKED, copies the params through, and opens the preview page with request code
     * 132, the code onActivityResult handles. Nothing opens if the fragment is no longer attached
     * to an activity.
     */
    private void toPreviewActivity(List<MediaImage> images, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("PREVIEW_ALL", JSON.toJSONString(images));
        bundle.putString("PREVIEW_CHECKED", JSON.toJSONString(mImageGridFragment.getChecked()));
        bundle.putSerializable("pissaro_taopai_param", getArguments().getSerializable(
            "pissaro_taopai_param"));
        bundle.putInt("PREVIEW_POSITION", position);

        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        TPControllerInstance.getAdapter(activity)
            .nextTo(PageUrlConstants.imagePreviewUrl, bundle, 132, "galleryPreview");
    }

    /**
     * Update Bottom Bar for selected data
     */
    private void updateBottomBar(List<MediaImage> checked) {
        // There are three states. With none checked, both buttons are disabled and show the plain
        // label. With fewer than the minimum, they stay disabled but show the count. Otherwise
        // both are enabled. With a minimum of 3, two checks put 2 in the label, yet Continue stays
        // off.
        if (Collections.isEmpty(checked)) {
            mTextPreview.setEnabled(false);
            mTextEnsure.setEnabled(false);
            mTextEnsure.setText(getString(R.string.taopai_pissarro_continue));
        } else {
            if (checked.size() < mConfig.getMinCount()) {
                mTextPreview.setEnabled(false);
                mTextEnsure.setEnabled(false);
                mTextEnsure.setText(String.format(
                    getString(R.string.taopai_pissarro_continue_with_number), checked.size()));
            } else {
                mTextPreview.setEnabled(true);
                mTextEnsure.setEnabled(true);
                mTextEnsure.setText(String.format(
                    getString(R.string.taopai_pissarro_continue_with_number), checked.size()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The next page finished with OK, so its data becomes this activity's result.
                case 132:
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    break;
            }
            return;
        }
        // A result code of 1 is passed on to the caller as is.
        if (resultCode == 1) {
            getActivity().setResult(1);
            getActivity().finish();
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 132:
                    // Preview was backed out. A new list is built from the grid's current items
                    // with the edited images swapped in and handed to replaceWithDiff. Then the
                    // checked state and the bottom bar follow the preview's choice.
                    if (data != null) {
                        ArrayList<MediaImage> checkedList =
                            data.getParcelableArrayListExtra("PREVIEW_CHECKED");
                        ArrayList<MediaImage> editedItems =
                            data.getParcelableArrayListExtra("PREVIEW_EDITED");
                        replaceOrAdd(mEditedImageSet, editedItems);
                        List<MediaImage> diff = new ArrayList<>();
                        diff.addAll(mImageGridFragment.getAll());
                        replaceEditItems(diff, mEditedImageSet);
                        mImageGridFragment.replaceWithDiff(diff);

                        mImageGridFragment.setChecked(checkedList);
                        updateBottomBar(checkedList);

                        mArtworkCheckBox
                            .setChecked(Pissarro.getInstance().isOrignal());// If back by cancel, keep same status with list.
                    }
                    break;
            }
        }
    }

    /**
     * The flag is kept in the Pissarro singleton, not in this fragment.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // select original image.
        Pissarro.getInstance().setOrignal(b);
    }

    @Override
    public void onCheckedChanged(List<MediaImage> checked) {
        updateBottomBar(checked);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.preview) {
            toPreviewActivity(mImageGridFragment.getChecked(), 0);
        } else if (id == R.id.ensure_t) {
            // Copied into an ArrayList so that the cast for putParcelableArrayList below holds,
            // whatever list type getChecked returns.
            List<MediaImage> list = new ArrayList<>();
            list.addAll(mImageGridFragment.getChecked());
            if (list.size() > 0) {

                String cachedUrl = PageUrlConstants.imageEditFallbackUrl;
                TaopaiParams taopaiParams =
                    (TaopaiParams) getArguments().getSerializable(
                        "pissaro_taopai_param");
                Bundle bundle = new Bundle();
                bundle.putSerializable("pissaro_taopai_param", taopaiParams);
                // By default only the paths are sent. The full MediaImage list goes too only when
                // params exist and toOtherBundle() is false.
                String[] arr = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    arr[i] = list.get(i).getPath();
                }
                bundle.putStringArray("pic_path", arr);

                if (taopaiParams != null && !taopaiParams.toOtherBundle()) {
                    bundle.putParcelableArrayList("PREVIEW_CHECKED", (ArrayList) list);
                }

                FragmentActivity activity = getActivity();
                // The bundle is built first, but without an activity or params nothing is opened.
                if (activity == null || taopaiParams == null) {
                    return;
                }
                // The target page is picked in this order: degrade flag, fitting-room scene,
                // puzzle scene, then a page chosen from bizScene. Only the last passes the
                // galleryEdit tag, and each one uses request code 132.
                if (taopaiParams.isDegradeTaopai) {
                    cachedUrl = PageUrlConstants.degradeImageEditUrl;
                    TPControllerInstance.getAdapter(activity).nextTo(cachedUrl, bundle, 132);
                    return;
                }
                if (taopaiParams.isOnionFittingRoomBizScene()) {
                    cachedUrl = PageUrlConstants.posePhotoEditUrl;
                    TPControllerInstance.getAdapter(activity).nextTo(cachedUrl, bundle, 132);
                    return;
                }
                // 拼图场景直接进入
                if ("puzzle".equals(taopaiParams.uniSence)) {
                    cachedUrl = PageUrlConstants.puzzleUrl;
                    TPControllerInstance.getAdapter(activity).nextTo(cachedUrl, bundle, 132);
                    return;
                }

                cachedUrl = PageUrlConstants.chooseImageEditUrl(taopaiParams.bizScene,getContext());
                TPControllerInstance.getAdapter(activity).nextTo(cachedUrl, bundle, 132, "galleryEdit");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Pissarro.getInstance().setOrignal(false);// Do not save this status all the time, reset it.
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // share the full image list with the preview page
        ImagePreviewFragment.mShareMemoryList = mImageGridFragment.getAll();
        // Passing null images means the preview reads the full list from the shared static field
        // set just above, starting at the tapped position.
        toPreviewActivity(null, i);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Super runs first so the grid fragment is in place. The listeners set below reach its
        // adapter when its view is built by the deferred commit.
        super.onViewCreated(view, savedInstanceState);

        mTextPreview = view.findViewById(R.id.preview);
        mTextPreview.setOnClickListener(this);
        mTextEnsure = view.findViewById(R.id.ensure_t);
        mTextEnsure.setOnClickListener(this);

        mImageGridFragment.setOnCheckedChangeListener(this);
        mImageGridFragment.setOnItemClickListener(this);

        mArtworkCheckBox = view.findViewById(R.id.original);
        mArtworkCheckBox.setOnCheckedChangeListener(this);
        // The Original checkbox shows only in pick mode 2, starting from the saved global flag.
        if (mConfig.getPickMode() == 2) {
            mArtworkCheckBox.setVisibility(View.VISIBLE);
            mArtworkCheckBox.setChecked(Pissarro.getInstance()
                .isOrignal());// load saved status from custom settings.
        } else {
            mArtworkCheckBox.setVisibility(View.GONE);
        }
        mCompressManager = new CompressTaskManager(getContext());
    }
}
