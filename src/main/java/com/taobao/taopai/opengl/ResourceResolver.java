/*
 * Loads shader source text from the app's assets, resolving each name under the shaderRoot folder.
 */
package com.taobao.taopai.opengl;

import android.content.res.AssetManager;

import com.taobao.tixel.android.res.AssetUtil;

import java.io.IOException;

public class ResourceResolver
{
    static final String shaderRoot = "taopai/stage/shader/";

    private final AssetManager assets;

    public ResourceResolver(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * For example, "copy.vsh" is read from taopai/stage/shader/copy.vsh; read errors surface as
     * IOException.
     */
    public String loadShaderSource(String resource) throws IOException {
        return AssetUtil.readAsString(assets, shaderRoot + resource);
    }
}
