/*
 * Reads shader source text from the app's assets under a fixed shader folder, returning an empty
 * string instead of throwing when the asset cannot be read.
 */
package com.taobao.android.alimedia.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.taobao.tixel.android.res.AssetUtil;

import java.io.IOException;

public class CaptureFileUtil
{

    private static final String PATH_PREFIX = "taopai/alimedia/shader/";

    public static String readShaderSource(Context context, String file)
    {
        AssetManager assets = context.getAssets();
        String source = "";
        try {
            // The name is appended straight to the prefix, so "blur.frag" resolves to
            // taopai/alimedia/shader/blur.frag.
            source = AssetUtil.readAsString(assets, PATH_PREFIX + file);
        } catch (IOException exception) {
            // an unreadable shader yields an empty source
        }
        return source;
    }
}
