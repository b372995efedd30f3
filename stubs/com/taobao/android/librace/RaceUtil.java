// Stand-in for the render engine SDK's helpers (com.taobao.android.librace.RaceUtil): copies an
// assets folder into a directory.
package com.taobao.android.librace;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RaceUtil {

    /**
     * Copies assetPath (a file or a folder, recursively) to destPath. Missing assets copy nothing.
     */
    public static void copyFiles(Context context, String assetPath, String destPath) {
        try {
            copy(context.getAssets(), assetPath, new File(destPath));
        } catch (IOException e) {
            Log.w("RaceUtil", "copy failed: " + assetPath, e);
        }
    }

    private static void copy(AssetManager assets, String assetPath, File dest) throws IOException {
        final String[] children = assets.list(assetPath);
        if (null != children && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copy(assets, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        final InputStream in;
        try {
            in = assets.open(assetPath);
        } catch (IOException missing) {
            return;
        }
        dest.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
