/*
 * Small file helpers that read a file or an app asset into a string and delete single files or
 * whole directory trees.
 */
package com.taobao.taopai.business.image.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtils {

    /**
     * Reads the whole file as text in the given charset, 2048 chars at a time, with the builder
     * pre-sized from available(). Returns null on any exception, and the stream is closed in
     * finally either way.
     */
    public static String readFileText(File file, Charset cs) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            StringBuilder builder = new StringBuilder(stream.available());
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, cs));
            int n = 0;
            char buf[] = new char[1024 << 1];
            while ((n = reader.read(buf)) > 0) {
                builder.append(buf, 0, n);
            }
            reader.close();
            return builder.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return null;
    }

    /**
     * 删除文件或文件夹
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Children are deleted first because a directory is only removed once it is empty.
        // listFiles can return null, which the loop treats as no children. The boolean result of
        // delete is ignored.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
        file.delete();
    }

    /**
     * Paths that do not exist are skipped.
     */
    public static void deleteFile(String file) {
        File f = new File(file);
        if (f.exists()) {
            deleteFile(f);
        }
    }

    /**
     * Reads an asset with the platform default charset; an IOException yields an empty string
     * rather than the null that readFileText returns.
     */
    public static String readAssetFile(String name, Context context) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(name);
            StringBuilder builder = new StringBuilder(stream.available() + 10);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            int n = 0;
            char buf[] = new char[1024 << 1];
            while ((n = reader.read(buf)) > 0) {
                builder.append(buf, 0, n);
            }
            reader.close();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            return builder.toString();
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return "";
    }

    /**
     * Uses the platform default charset.
     */
    public static String readFile(File file) {
        return readFileText(file, Charset.defaultCharset());
    }

}
