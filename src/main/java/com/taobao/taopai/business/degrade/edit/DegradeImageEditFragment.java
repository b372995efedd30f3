/*
 * Shows the images passed in the arguments as swipeable pages and, when the confirm button is
 * pressed, returns them to the caller as a JSON result. The path runs from the click listener
 * through onNext: images behind content URIs are first copied to the cache by CopyImageTask. If
 * the Taopai parameters ask for synchronous upload, every path is uploaded in parallel and
 * loadData writes the returned URLs onto the images before sendResult runs. The upload state lives
 * in localImageList and uploadImageList, which syncUpload recreates on each upload and which
 * onUploadsFinished and loadData then read.
 */
package com.taobao.taopai.business.degrade.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.view.CompatViewPager;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.ut.PublishModuleTracker;
import com.taobao.taopai.business.util.CustomClickListener;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.taopai.workspace.DirectoryLayout;
import com.uploader.export.ITaskResult;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DegradeImageEditFragment extends Fragment implements ViewPager.OnPageChangeListener{

    /**
     * Read from the "pissaro_taopai_param" argument in onCreateView; only its syncUpload flag is
     * used here.
     */
    private TaopaiParams params;
    private Toolbar mToolbar;
    private CompatViewPager mViewPager;
    private DegradeImageEditAdapter mAdapter;
    /**
     * One entry per page, in page order; the adapter shares this list, and the copy task reads it
     * from a background thread.
     */
    private List<PageItem> mPageItems = new ArrayList<>();

    /**
     * Holds the non-empty local paths in upload order; index k matches the k-th URL in
     * uploadImageList.
     */
    private List<String> localImageList;
    private List<String> uploadImageList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        params = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        return inflater.inflate(R.layout.taopai_degrade_image_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // The toolbar must exist before setupViewPager, which calls onPageSelected(0) to set the
        // title.
        setupToolbar(view);
        setupViewPager(view);
    }

    private void setupToolbar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Opaque white in ARGB.
        mToolbar.setTitleTextColor(0xFFFFFFFF);
        mToolbar.setNavigationIcon(R.drawable.taorecorder_back);
        // Back navigation finishes the activity without calling setResult, so the caller receives
        // the default cancelled result.
        mToolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        view.findViewById(R.id.ensure).setOnClickListener(nextClickListener);
    }

    private void setupViewPager(View root) {
        mViewPager = (CompatViewPager) root.findViewById(R.id.viewpager);
        String path = getArguments().getString("IMAGE_PATH");

        // A single IMAGE_PATH argument takes priority, and the PREVIEW_CHECKED list is used only
        // when that path is empty.
        if (!TextUtils.isEmpty(path)) {
            PageItem item = new PageItem();
            MediaImage image = new MediaImage();
            image.setPath(path);
            item.media = image;
            mPageItems.add(item);
        }else {
            ArrayList<MediaImage> checkedList = getArguments().getParcelableArrayList("PREVIEW_CHECKED");
            if (checkedList == null) {
                // Without a preview list the pager gets no adapter, and the page counter title is
                // never set.
                return;
            }
            for(int i = 0; i < checkedList.size(); ++i) {
                PageItem item = new PageItem();
                item.media = checkedList.get(i);
                mPageItems.add(item);
            }
        }

        // Keeps up to two pages on each side of the current one attached, so with few images all
        // page views stay in the container.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
        mAdapter = new DegradeImageEditAdapter(getContext(), mPageItems);
        mViewPager.setAdapter(mAdapter);
        // ViewPager does not call onPageSelected for the first page when the adapter is set, so
        // the "1/n" title is set here by hand.
        onPageSelected(0);
    }

    /**
     * Uploads every image that has a non-empty path and, once all uploads succeed, hands the URLs
     * on through onUploadsFinished; for example, paths [a, "", c] upload only a and c, giving
     * localImageList [a, c].
     */
    private void syncUpload(List<Image> images) {
        localImageList = new ArrayList<>();
        uploadImageList = new ArrayList<>();
        List<Single<ITaskResult>> tasks = new ArrayList<>(8);
        DataService service = DataService.getInstance(null);
        for (Image image : images) {
            // Skipped images stay in the list unchanged, and loadData skips them by the same test,
            // so the indexes stay aligned.
            if (image == null || image.getPath() == null || image.getPath().equals("")) {
                continue;
            }
            localImageList.add(image.getPath());
            // Captured in a local so each tracking lambda logs its own image's path.
            String path = image.getPath();
            tasks.add(service.uploadImage(image.getPath(), null)
                .doOnError(throwable -> PublishModuleTracker.TRACKER.trackUploadError(throwable, path))
                .doOnSuccess(result -> PublishModuleTracker.TRACKER.trackUploadSuccess(path))
            );
        }

        // With nothing to upload, loadData assigns nothing and the images go out unchanged; a zip
        // over no sources would not reach onUploadsFinished.
        if (tasks.isEmpty()) {
            loadData(localImageList, images);
            return;
        }

        // zip emits only after every upload succeeds and orders the results by task, matching
        // localImageList; if any upload fails, logUploadError gets the error and onUploadsFinished
        // is not called.
        Single.zip(tasks, (Function<Object[], ITaskResult[]>) DegradeImageEditFragment::toTaskResults)
            .subscribe(result -> onUploadsFinished(images, result), DegradeImageEditFragment::logUploadError);
    }

    final void onNavigationClick(View v) {
        getActivity().finish();
    }

    private final CustomClickListener nextClickListener = new CustomClickListener() {
        @Override
        protected void onValidClick() {
            List<Image> images = new ArrayList<>();
            Image image;
            for (PageItem item : mPageItems) {
                image = new Image();
                // content URIs have no file path, so all images are copied to the cache first
                if (item.media.getContentUri() != null) {
                    // The early return drops the list built so far; the task rebuilds the whole
                    // list from mPageItems, keeping direct paths and copying only the URI-backed
                    // images.
                    new CopyImageTask(DegradeImageEditFragment.this).execute();
                    return;
                }
                image.setPath(item.media.getPath());
                images.add(image);
            }
            onNext(images);
        }
        @Override
        protected void onIgnoredClick() {

        }
    };

    // Copies the page images into the image cache directory and hands the copies on
    private static class CopyImageTask extends AsyncTask<Void, Void, List<Image>> {

        /**
         * Weak so that a pending copy does not keep a closed fragment alive; both the background
         * step and the result step check that the fragment is still added.
         */
        private final WeakReference<DegradeImageEditFragment> fragmentRef;
        File cacheDir;

        CopyImageTask(DegradeImageEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // Resolved in the constructor, on the calling thread while the fragment is attached,
            // because the background step may find the fragment gone.
            cacheDir = DirectoryLayout.getCacheDirectory(fragment.getContext(), "image");
        }

        protected List<Image> copyImages(Void... params) {
            DegradeImageEditFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return null;
            }

            cacheDir.mkdirs();

            List<Image> results = new ArrayList<>();
            for (PageItem pageItem : fragment.mPageItems) {
                if (pageItem.media.getContentUri() == null) {
                    Image image = new Image();
                    image.setPath(pageItem.media.getPath());
                    results.add(image);
                    continue;
                }
                // The cache file name comes from the MediaImage's hashCode, so the same object
                // maps to the same file on each confirm.
                File destination = new File(cacheDir, "image" + pageItem.media.hashCode() + ".jpg");
                Image image = new Image();
                // The path is recorded before copying, so the results keep page order with one
                // entry per page.
                image.setPath(destination.getAbsolutePath());
                results.add(image);
                TPFileUtils.copyUriToFile(fragment.getContext(), pageItem.media.getContentUri(), destination);
            }
            return results;
        }

        @Override
        protected List<Image> doInBackground(Void... params) {
            return copyImages(params);
        }

        @Override
        protected void onPostExecute(List<Image> medias) {
            super.onPostExecute(medias);
            DegradeImageEditFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // onPostExecute runs on the main thread, so the upload or result step starts from
            // there.
            fragment.onNext(medias);
        }
    }

    private void onNext(List<Image> images) {
        // With syncUpload set, the images also carry CDN URLs; otherwise the local paths are
        // returned as they are.
        if (params.syncUpload) {
            syncUpload(images);
        } else {
            sendResult(images);
        }
    }

    /**
     * Appends the URLs in result order, so uploadImageList[k] is the URL for localImageList[k].
     */
    final void onUploadsFinished(List<Image> images, ITaskResult[] results) throws Exception {
        for (ITaskResult result : results) {
            String url = result.getFileUrl();
            uploadImageList.add(url);
        }
        loadData(localImageList, images);
    }

    /**
     * Worked case: images [A(a), B(""), C(c)], localImageList [a, c] and URLs [u1, u2] give A u1
     * and a, skip B, and give C u2 and c; with no URLs the loop does nothing.
     */
    private void loadData(List<String> localImageList, List<Image> images) {
        // The j-th URL and local path go to the j-th uploaded image, skipping images without a path.
        for (int i = 0, j = 0; j < uploadImageList.size() && i < images.size(); i++) {
            Image image = images.get(i);
            if (image == null || image.getPath() == null || image.getPath().equals("")) {
                continue;
            }
            image.setCdnURL(uploadImageList.get(j));
            image.setPath(localImageList.get(j));
            j++;
        }
        sendResult(images);
    }

    private void sendResult(List<Image> images) {
        Activity activity = getActivity();
        // Uploads and copies finish asynchronously, so the fragment may already be detached, and
        // then nothing is sent.
        if (activity == null) {
            return;
        }
        // fastjson turns the images into a JSON string, parses it into a JSONArray and writes it
        // out again, so the "IMAGE_PATH" extra holds a JSON array of image objects rather than a
        // single path.
        JSONArray imageJson = JSONObject.parseArray(JSON.toJSONString(images));
        Intent intent = new Intent();
        intent.putExtra("IMAGE_PATH", JSON.toJSONString(imageJson));
        activity.setResult(Activity.RESULT_OK, intent);
        // The intent is passed on through the controller adapter, which unwinds the pages to the entry.
        ITPControllerAdapter m = TPControllerInstance.getAdapter(activity);
        // Without a controller adapter only setResult is applied, and the activity is not finished
        // here.
        if (m != null)
            m.popAll(intent);
    }

    static final void trackUploadError(String path, Throwable throwable) throws Exception {
        PublishModuleTracker.TRACKER.trackUploadError(throwable, path);
    }

    static final void trackUploadSuccess(String path, ITaskResult result) throws Exception {
        PublishModuleTracker.TRACKER.trackUploadSuccess(path);
    }

    /**
     * zip delivers the results as Object[] in source order; each element is cast to ITaskResult
     * and keeps that order.
     */
    static final ITaskResult[] toTaskResults(Object[] objects) throws Exception {
        ITaskResult[] results = new ITaskResult[objects.length];
        for (int i = 0; i < objects.length; i++) {
            results[i] = (ITaskResult)objects[i];
        }
        return results;
    }

    static final void logUploadError(final Throwable throwable) throws Exception {
        throwable.toString();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, the second of three pages shows "2/3".
        mToolbar.setTitle((position + 1) + "/" + mPageItems.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * As an inner class it inflates its page view from the fragment's context in the constructor,
     * so items can be built only while the fragment is attached; the view is inflated without a
     * parent so the adapter can add it.
     */
    public class PageItem {
        public MediaImage media;
        public View itemView;

        public PageItem() {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.taopai_degrade_image_edit_item, null);
        }
    }

    /**
     * Forwards a click to onNavigationClick of the fragment it was built with.
     */
    static final class NavigationClickListener implements View.OnClickListener {
        private final DegradeImageEditFragment fragment;

        NavigationClickListener(DegradeImageEditFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            this.fragment.onNavigationClick(view);
        }
    }

    /**
     * Consumer that sends an upload failure, together with its stored path, to trackUploadError.
     */
    static final class UploadErrorTracker implements Consumer {
        private final String path;

        UploadErrorTracker(String path) {
            this.path = path;
        }

        public void accept(Object obj) throws Exception {
            DegradeImageEditFragment.trackUploadError(this.path, (Throwable) obj);
        }
    }

    /**
     * Consumer that reports an upload result, together with its stored path, to
     * trackUploadSuccess.
     */
    static final class UploadSuccessTracker implements Consumer {
        private final String path;

        UploadSuccessTracker(String path) {
            this.path = path;
        }

        public void accept(Object obj) throws Exception {
            DegradeImageEditFragment.trackUploadSuccess(this.path, (ITaskResult) obj);
        }
    }

    /**
     * Stateless adapter from zip's Object[] to ITaskResult[], shared through INSTANCE.
     */
    static final class TaskResultsCombiner implements Function {
        static final Function INSTANCE = new TaskResultsCombiner();

        private TaskResultsCombiner() {
        }

        public Object apply(Object obj) throws Exception {
            return DegradeImageEditFragment.toTaskResults((Object[]) obj);
        }
    }

    /**
     * Consumer that delivers the upload results, together with the image list it holds, to
     * onUploadsFinished of the given fragment.
     */
    static final class UploadsFinishedConsumer implements Consumer {
        private final DegradeImageEditFragment fragment;
        private final List images;

        UploadsFinishedConsumer(DegradeImageEditFragment fragment, List images) {
            this.fragment = fragment;
            this.images = images;
        }

        public void accept(Object obj) throws Exception {
            this.fragment.onUploadsFinished(this.images, (ITaskResult[]) obj);
        }
    }

    /**
     * Stateless Consumer that passes an error to logUploadError, shared through INSTANCE.
     */
    static final class UploadErrorLogger implements Consumer {
        static final Consumer INSTANCE = new UploadErrorLogger();

        private UploadErrorLogger() {
        }

        public void accept(Object obj) throws Exception {
            DegradeImageEditFragment.logUploadError((Throwable) obj);
        }
    }
}
