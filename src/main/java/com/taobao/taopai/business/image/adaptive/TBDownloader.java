/*
 * Downloader adapter that saves remote files, such as stickers, into a PISSARRO_STICKER folder in
 * the app cache directory. It passes results back through the module's own DownloadListener.
 * download and getCacheFile produce the same file name, an MD5Utils hash of the URL. A caller can
 * therefore check getCacheFile before downloading, and knows where the finished file will be.
 */
package com.taobao.taopai.business.image.adaptive;

import android.content.Context;

import com.taobao.downloader.request.DownloadRequest;
import com.taobao.downloader.request.Item;
import com.taobao.downloader.request.Param;
import com.taobao.taopai.business.image.adaptive.download.DownloadListener;
import com.taobao.taopai.business.image.adaptive.download.Downloader;
import com.taobao.taopai.business.image.adaptive.download.Options;
import com.taobao.taopai.business.image.util.MD5Utils;
import com.taobao.taopai.business.image.util.StorageUtils;

import java.io.File;

public class TBDownloader implements Downloader {
    public static final String CACHE_DIRECTORY = "PISSARRO_STICKER";

    /**
     * Creates the directory on first use, so both download and getCacheFile can assume it exists.
     */
    public static File getCacheDirectory(Context context) {
        File file = new File(StorageUtils.getDefaultCacheDirectory(context), CACHE_DIRECTORY);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    @Override
    public void download(Options options, final DownloadListener listener) {
        final DownloadRequest request = new DownloadRequest();
        final File parentFile = getCacheDirectory(options.getContext());
        request.a.Ut = parentFile.getAbsolutePath();
        request.a.bizId = "pissarro";
        final Item item = new Item();
        item.url = options.getUrl();
        // Only the name is taken from getCacheFile, which keeps the downloaded name equal to the
        // cache lookup name.
        item.name = getCacheFile(options).getName();
        request.eg.add(item);
        com.taobao.downloader.Downloader.a().a(request, new com.taobao.downloader.request.DownloadListener() {
            @Override
            public void onFinish(boolean isAllSuccess) {

            }

            @Override
            public void onDownloadFinish(String url, String path) {
                // Only the finish and error callbacks are forwarded; overall completion, progress,
                // state changes and network limits are ignored.
                listener.onDownloadFinish(url, path);
            }

            @Override
            public void onDownloadError(String url, int errorCode, String errorMsg) {
                // The numeric error code is dropped; the listener receives only the URL and
                // message.
                listener.onDownloadError(url, errorMsg);
            }

            @Override
            public void onNetworkLimit(int netType, Param param, NetworkLimitCallback callback) {

            }

            @Override
            public void onDownloadProgress(int progress) {

            }

            @Override
            public void onDownloadStateChange(String item, boolean finished) {

            }
        });
    }

    @Override
    public File getCacheFile(Options options) {
        return new File(getCacheDirectory(options.getContext()), MD5Utils.encrypt(options.getUrl()));
    }


}
