package com.taobao.android.alimedia.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class DirectorySupport
{
    /**
     * Looks up a file in a sequence of lookup paths.
     * 
     * @param paths a sequence of the lookup Paths
     * @param file the flat file name of the file
     * 
     * @return a <code>File</code> object or <code>null</code> if no file found   
     */
    public static File findFileInDirs(File[] paths, String file)
    {
        File result = null;
        // A null path list yields null; among existing matches, the first directory in order wins.
        if (paths != null) {
            for (File dir : paths) {
                File temp = new File(dir, file);
                if (dir != null && temp.exists()) {
                    result = temp;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns a <code>File</code> for a file name in a given directory.
     * The file must exist.
     * 
     * @param dir the directory
     * @param file the file name
     * 
     * @return A <code>File</code> object or <code>null</code> if there is no such file.
     */
    public static File findExistingFile(File dir, String file)
    {
        File temp = new File(dir, file);
        return temp.exists() ? temp : null;
    }

    /**
     * Lookup order is each external cache dir, then the internal cache dir. If the file exists
     * nowhere, a new path under the first external cache dir is returned, or under the internal
     * one when none is listed or the first is unavailable. The returned file may not exist yet.
     */
    @NonNull
    public static File getCacheFile(@NonNull Context context, @NonNull String filename)
    {
        File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
        File cachedir = context.getCacheDir();
 
        File result = findFileInDirs(cacheDirs, filename);

        if (result == null) {
            result = findExistingFile(cachedir, filename);
        }

        if (result == null) {
            if ((cacheDirs != null) && (cacheDirs.length > 0) && (cacheDirs[0] != null)) {
                result = new File(cacheDirs[0], filename);
            }
            else {
                result = new File(cachedir, filename);
            }
        }

        return result;
    }
}
