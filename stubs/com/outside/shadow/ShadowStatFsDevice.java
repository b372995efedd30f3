package com.outside.shadow;

import android.os.Environment;
import android.os.StatFs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Stands in for the device's file system statistics (android.os.StatFs) over Robolectric's, which
 * reports no space for a path that was not registered: a path has the size, free and usable space
 * of this machine's file system that holds it (a folder not made yet: its nearest made parent);
 * the phone's data partition (Environment.getDataDirectory()) is where the app's own folders are.
 */
@Implements(StatFs.class)
public class ShadowStatFsDevice extends ShadowStatFs {

    @Override
    @Implementation
    protected void restat(String path) {
        File file = new File(path).getAbsoluteFile();
        if (file.equals(Environment.getDataDirectory())) {
            file = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        }
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        registerStats(path, blocks(file.getTotalSpace()), blocks(file.getFreeSpace()), blocks(file.getUsableSpace()));
        super.restat(path);
    }

    private static int blocks(long bytes) {
        return (int) Math.min(bytes / BLOCK_SIZE, Integer.MAX_VALUE);
    }
}
