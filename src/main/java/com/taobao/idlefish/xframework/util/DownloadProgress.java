package com.taobao.idlefish.xframework.util;

/**
 * Lets the owner of a SampleDownload stop it: a non-zero abort state stops the copy.
 */
public interface DownloadProgress {

    void abort();

    int getAbortState();
}
