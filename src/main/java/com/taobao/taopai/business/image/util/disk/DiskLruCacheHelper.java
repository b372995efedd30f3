/*
 * Writes images into one "pissarro_image" directory under StorageUtils' default cache directory,
 * creating it on demand. Each file is named by its key plus ".jpg", so saving under the same key
 * replaces the earlier file. Bitmaps are compressed as JPEG at quality 95. A buffer's bytes are
 * written as they are, with no encoding. Utils.clearTempFiles deletes this directory's files.
 */
package com.taobao.taopai.business.image.util.disk;

import android.content.Context;
import android.graphics.Bitmap;

import com.taobao.taopai.business.image.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Keeps the images the pages write (edits, crops, shots) as files in one cache directory, named
 * by their key; returns the file path, or null when writing failed.
 */
public class DiskLruCacheHelper {
    private static final String DIR_NAME = "pissarro_image";

    public static File getCacheDir(Context context) {
        File dir = new File(StorageUtils.getDefaultCacheDirectory(context), DIR_NAME);
        if (!dir.exists()) {
            // The result of mkdirs is not checked. If the directory can't be made, the write below
            // fails and the caller gets null.
            dir.mkdirs();
        }
        return dir;
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getCacheDir(context), name + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 95. If compress reports failure, the method returns null instead of the
            // path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            // The stream is closed in the finally block after this return value has been computed.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }
    }

    public static String cacheBitmap(Context context, Bitmap bitmap, String name) {
        return saveBitmap(context, bitmap, name);
    }

    public static String cacheBuffer(Context context, ByteBuffer buffer, String name) {
        File file = new File(getCacheDir(context), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            FileChannel channel = out.getChannel();
            // FileChannel.write may write fewer bytes than remain, so the loop repeats until the
            // buffer is drained. The buffer's position ends at its limit.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Errors while closing are ignored, so a path that has already been computed is still
     * returned.
     */
    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
