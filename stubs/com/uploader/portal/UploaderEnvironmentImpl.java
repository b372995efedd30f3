// Stand-in for the file uploader SDK's portal (com.uploader.portal), which can't be had:
// the environment the uploader runs in.
package com.uploader.portal;

import android.content.Context;

public class UploaderEnvironmentImpl {

    protected final Context context;

    public UploaderEnvironmentImpl(Context context) {
        this.context = context;
    }

    public String getDeclaredEnv() {
        return "release";
    }
}
