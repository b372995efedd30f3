package com.taobao.idlefish.ui.remoteres.res;

import com.taobao.idlefish.ui.remoteres.res.modules.IResModule;

/**
 * Told how a requested resource module comes in: already there, its download started, or
 * finished (verified or not). The STATUS_ values are RemoteResManager's module states.
 */
public interface IResDownloadListener {
    int STATUS_NONE = 0;
    int STATUS_DOWNLOADING = 2;
    int STATUS_DOWNLOADED = 3;
    int STATUS_DOWNLOAD_FAIL = 4;

    void onAvailable(IResModule module);

    void onStart(IResModule module, String path);

    void onFinished(IResModule module, boolean success);
}
