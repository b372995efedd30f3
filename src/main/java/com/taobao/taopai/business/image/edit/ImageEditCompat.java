/*
 * Links the multi-page image editor to data binding by keeping the MediaImage list, the page
 * adapter of ImagePageFragment items and the current page index. Getters read the image at the
 * current index, and setters update it and then fire notifyPropertyChanged with imagePageChange or
 * imageStateChange. The notify methods push project changes into the current fragment's
 * compositor. getMergeBitmap saves the page draft and then asks the merge manager to render, so
 * setMergeManager must be called first.
 */
package com.taobao.taopai.business.image.edit;

import android.annotation.SuppressLint;
import android.databinding.BaseObservable;
import android.graphics.Bitmap;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;

import java.util.List;

/**
 * 图片编辑的兼容类
 */
public class ImageEditCompat extends BaseObservable {

    // 图片正在生成
    public static String STATE_START = "state_start";

    // 图片已经加载出来
    public static String STATE_LOADED = "state_loaded";

    // 图片加载失败
    public static String STATE_ERROR = "state_error";

    /**
     * This index is used both in mMediaImageList and in the adapter items, so the two must stay in
     * the same order.
     */
    private int currentPage;

    private List<MediaImage> mMediaImageList;
    private ImagePageAdapter mPageAdapter;
    private ImageMergeMananger mergeManager;

    public ImageEditCompat(List<MediaImage> mediaImageList, ImagePageAdapter pageAdapter) {
        this.mMediaImageList = mediaImageList;
        this.mPageAdapter = pageAdapter;
    }

    /**
     * 调用提供给外部使用的方法，告知当前的project进行了更改
     */
    @SuppressLint("WrongConstant")
    public void notifyProjectChanged() {
        // Adapter items are cast to ImagePageFragment; any other item type throws
        // ClassCastException.
        Project project = ((ImagePageFragment) mPageAdapter.getItem(currentPage)).getProject();
        ((ImagePageFragment) mPageAdapter.getItem(currentPage)).getCompositor()
                .getComposition()
                .notifyContentChanged(project, 1024);
    }

    public void setMergeManager(ImageMergeMananger mergeManager) {
        this.mergeManager = mergeManager;
    }

    // 通知滤镜发生了变化
    public void filterTrackChange() {
        Project project = ((ImagePageFragment) mPageAdapter.getItem(currentPage)).getProject();
        ((ImagePageFragment) mPageAdapter.getItem(currentPage)).getCompositor()
                .getComposition()
                .notifyContentChanged(project, 1);
        // After the compositor is notified, the filter is read back from the project and stored in
        // the current MediaImage, so the list mirrors the project.
        FilterRes1 filterRes = ProjectCompat.getFilterRes(project);
        mMediaImageList.get(currentPage).setFilterRes(filterRes);
    }

    /**
     * 设置当前的页面
     *
     * @param currentPage
     */
    public void setCurrentImagePage(int currentPage) {
        // There is no bounds check; an out-of-range index fails in the later getters that read
        // mMediaImageList.
        this.currentPage = currentPage;
        notifyPropertyChanged(BR.imagePageChange);
    }

    public int getCurrentImagePage() {
        return this.currentPage;
    }

    public String getCurrentImageState() {
        return mMediaImageList.get(currentPage).getState();
    }

    /**
     * 获取图片的高度
     *
     * @return
     */
    public int getImageHeight() {
        // The stored height is truncated to int.
        return (int) mMediaImageList.get(currentPage).getHeight();
    }

    /**
     * 获取图片的地址
     *
     * @return
     */
    public String getImagePath(int index) {
        return mMediaImageList.get(index).getLoadPath();
    }

    /**
     * 获取图片的张数
     *
     * @return
     */
    public int getImageSize() {
        // The count comes from the adapter, not from mMediaImageList.
        return mPageAdapter.getCount();
    }

    /**
     * 获取图片的宽度
     *
     * @return
     */
    public int getImageWidth() {
        return (int) mMediaImageList.get(currentPage).getWidth();
    }

    /**
     * 获取图片的合成后的bitmap
     */
    public void getMergeBitmap(int index, final ImageMergeCallback callback) {
        ((ImagePageFragment) mPageAdapter.getItem(index))
                .saveSyncDraft(mergeManager.getModuleManager(), mMediaImageList, false);
        // This runs after the page draft is saved with the module manager, so the merge renders
        // the latest edits; a null mergeManager fails here.
        mergeManager.loadImage(mMediaImageList.get(index),
                index,
                new ImageMergeMananger.CaptureCallback() {
                    @Override
                    public void onCaptured(Bitmap bitmap) {
                        // A null callback is allowed; the bitmap is then dropped.
                        if (callback != null) {
                            callback.onMerged(bitmap);
                        }
                    }
                });
    }

    /**
     * 获取图片工程
     */
    public Project getProject() {
        return ((ImagePageFragment) mPageAdapter.getItem(currentPage)).getProject();
    }

    /**
     * 设置图片的地址
     *
     * @param index
     * @param path
     */
    public void setImagePath(int index, String path) {
        mMediaImageList.get(index).setPath(path);
        // Along with the path change, the id, draft id and cropped flag are reset so nothing tied
        // to the old picture stays attached.
        mMediaImageList.get(index).setId(Long.MIN_VALUE);
        mMediaImageList.get(index).setDraftId("");
        mMediaImageList.get(index).setCropped(false);
        mPageAdapter.notifyDataSetChanged();
        notifyPropertyChanged(BR.imagePageChange);
    }

    /**
     * 设置图片的状态
     *
     * @label [STATE_START；STATE_LOADED；STATE_ERROR]
     */
    public void setImageState(int index, String state) {
        // state is expected to be one of the STATE_ constants; this fires imageStateChange, which
        // is separate from imagePageChange.
        mMediaImageList.get(index).setState(state);
        notifyPropertyChanged(BR.imageStateChange);
    }
}
