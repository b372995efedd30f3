/*
 * Reads a named asset from an AssetManager fully into a String, a byte array or a direct
 * ByteBuffer. The stream is closed in finally even when reading fails.
 */
package com.taobao.tixel.android.res;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.taobao.tixel.io.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class AssetUtil {
    @NonNull
    public static String readAsString(AssetManager assetManager, String name) throws IOException {
        InputStream input = assetManager.open(name);

        try {
            return IOUtil.toString(input);
        } finally {
            input.close();
        }
    }

    @NonNull
    public static ByteBuffer readAsByteBuffer(AssetManager assetManager, String name) throws IOException {
        byte[] data = readAsBytes(assetManager, name);
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        // put leaves the position at the end; resetting it to 0 exposes all bytes, since the limit
        // stays at the capacity, which equals the data length.
        buffer.position(0);
        return buffer;
    }

    @NonNull
    public static byte[] readAsBytes(AssetManager assetManager, String name) throws IOException {
        InputStream input = assetManager.open(name);
        try {
            return IOUtil.toByteArray(input);
        } finally {
            input.close();
        }
    }
}
