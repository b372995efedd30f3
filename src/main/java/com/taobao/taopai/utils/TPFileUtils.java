package com.taobao.taopai.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The media module's folders in the app's private storage.
 */
public class TPFileUtils {

    public static final String DRAFT_DIR = "taopai_draft_v1";

    /**
     * The named folder under the app's files, made if missing.
     */
    public static File getDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "taopai");
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the file at path; an empty path or a missing file is no error.
     */
    /**
     * A temporary file that is still to be uploaded: it goes if the VM exits normally, which a
     * phone's killed process doesn't; it lies in the cache folder, which the system trims.
     */
    public static void handleLocalFile(Context context, File file) {
        file.deleteOnExit();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Where the media pages write the videos they produce.
     */
    public static File getOutputDir(Context context) {
        return getDirectory(context, "taopai_output");
    }

    /**
     * A file name ending: the time of the call, then the given extension (e.g. "_1700000000000.mp4").
     */
    public static String buildSuffix(String extension) {
        return "_" + System.currentTimeMillis() + extension;
    }

    /**
     * The folder for the media pages' scratch files, as a path.
     */
    public static String getTempFileDir(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }

    /**
     * Tells the media store that file was written, so galleries show it.
     */
    public static void notifyMediaScanner(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Copies the content at uri into file; false when it could not be read or written.
     */
    public static boolean copyUriToFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes the folder at path if missing; false when it can't be had as a folder.
     */
    public static boolean ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The video file of the given name in dir; the same name gives the same path.
     */
    public static String buildFilePath(String dir, String name) {
        return new File(dir, name + ".mp4").getAbsolutePath();
    }

    /**
     * Where the recorder keeps its projects.
     */
    public static String getProjectDirPath(Context context) {
        return new File(context.getFilesDir(), "taopai_project").getAbsolutePath();
    }

    /**
     * The folder of the recorder's clips.
     */
    public static String getVideoDir(Context context) {
        return new File(context.getFilesDir(), "taopai_video").getAbsolutePath();
    }

    public static boolean ensureDir(String path) {
        return ensureDirectory(path);
    }

    /**
     * An empty folder at path: files left by an earlier recording are deleted.
     */
    public static void prepareDir(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
