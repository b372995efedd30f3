// Stand-in for the Feiliao share SDK (com.rocket.android.opensdk), which can't be had: a message
// is handed to the Feiliao app by intent when it is installed.
package com.rocket.android.opensdk.message;

import android.graphics.Bitmap;

import java.io.File;

public class RocketImageContent implements IMediaObject {
    public final String mImagePath;
    public final Bitmap mBitmap;

    public RocketImageContent(String imagePath) {
        this.mImagePath = imagePath;
        this.mBitmap = null;
    }

    public RocketImageContent(Bitmap bitmap) {
        this.mImagePath = null;
        this.mBitmap = bitmap;
    }

    @Override
    public boolean checkArgs() {
        return mBitmap != null || (mImagePath != null && new File(mImagePath).isFile());
    }
}
