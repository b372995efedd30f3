package com.taobao.idlefish.ui.remoteres.res.modules;

import android.content.Context;

import java.io.File;

/**
 * A resource the app downloads when first needed: where it comes from, where it is kept, and how
 * a downloaded copy is checked.
 */
public interface IResModule {

    void init(Context context);

    String getModuleName();

    String getDownloadUrl();

    String getDownloadFileName();

    /** Thread priority of its download. */
    int getPriority();

    /** Its folder under the given cache root. */
    File getModuleDir(Context context, String cacheRoot);

    /** Where its downloaded file is kept. */
    String getDownloadFilePath(Context context);

    /** Whether a checked copy is already there. */
    boolean isAvailable(Context context);

    /** Whether the file at path is a good copy. */
    boolean verifyFile(Context context, String path);
}
