/*
 * Declares a downloader that fetches the URL in Options and reports through a DownloadListener.
 */
package com.taobao.taopai.business.image.adaptive.download;

import java.io.File;

/**
 * 下载器: 把地址下载到 {@link #getCacheFile(Options)} 所指的文件.
 */
public interface Downloader {
    void download(Options options, DownloadListener listener);

    File getCacheFile(Options options);
}
