package com.taobao.android.alimedia.ui.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers for copying an asset tree out to the file system.
 */
public class TPFileUtils{

    /**
     * Copies the given asset path into the target directory, recursing into sub-directories.
     *
     * @param am the asset manager to read from
     * @param path the asset path to copy, or an empty string for the asset root
     * @param toDir the directory to copy into
     * @throws Exception
     */
    public static void copyAssets(AssetManager am,String path, File toDir) throws Exception {
        String[] list = am.list(path);
        for (String filename : list) {
            File outFile = new File(toDir,filename);
            String infile = path + File.separator + filename;
            // At the asset root the path is empty, so the bare name is used instead of a leading
            // separator.
            if (path.equals("")) infile = filename;
            Log.e("tag", "========= assets: " + path + "  filename: " + filename + " infile: " + infile+ " outFile: " + outFile);

            // The asset is opened before the output file, so an entry that cannot be opened fails
            // before any output file is created for it.
            InputStream opened;
            try {
                opened = am.open(infile);
            }catch (IOException e) {
                // entries that cannot be opened as files are treated as directories
                outFile.mkdir();
                copyAssets(am,infile,outFile);
                continue;
            }
            try (InputStream fis = opened;OutputStream fos = new FileOutputStream(outFile)){

                copy(fis, fos);
            }

        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
     */
    private static void copy(InputStream fis, OutputStream fos) throws IOException {
        byte[] buf = new byte[1024];
        int i;
        while ((i = fis.read(buf)) != -1) {
            fos.write(buf, 0, i);
        }
    }
}
