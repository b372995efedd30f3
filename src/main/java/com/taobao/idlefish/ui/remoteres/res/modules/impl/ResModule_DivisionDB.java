/*
 * Describes the division database module. Its url comes from remote config under android_setting.
 * Its file is division.db inside a DivisionDB folder under RemoteResManager's cache dir. A copy
 * counts as available only when the file's first bytes match the SQLite header text.
 */
package com.taobao.idlefish.ui.remoteres.res.modules.impl;

import android.content.Context;

import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.ui.remoteres.res.RemoteResManager;
import com.taobao.idlefish.ui.remoteres.res.modules.IResModule;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The administrative division database, downloaded from the url the "division_db_url" remote
 * config gives; a copy counts when it is an SQLite file.
 */
public class ResModule_DivisionDB implements IResModule {

    /**
     * Fifteen characters long, so exactly 15 bytes are read and compared.
     */
    private static final String SQLITE_HEADER = "SQLite format 3";

    @Override
    public void init(Context context) {
    }

    @Override
    public String getModuleName() {
        return "DivisionDB";
    }

    @Override
    public String getDownloadUrl() {
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_setting", "division_db_url", "");
    }

    @Override
    public String getDownloadFileName() {
        return "division.db";
    }

    @Override
    public int getPriority() {
        // The download runs at the lowest thread priority.
        return Thread.MIN_PRIORITY;
    }

    @Override
    public File getModuleDir(Context context, String cacheRoot) {
        // The folder is created on demand, so getDownloadFilePath and isAvailable also create it
        // as a side effect.
        File dir = new File(cacheRoot, getModuleName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    public String getDownloadFilePath(Context context) {
        File root = RemoteResManager.getInstance().getCacheDir();
        return new File(getModuleDir(context, root.getAbsolutePath()), getDownloadFileName()).getAbsolutePath();
    }

    @Override
    public boolean isAvailable(Context context) {
        // There is no stored flag; availability is decided by checking the kept file every time
        // this is called.
        return verifyFile(context, getDownloadFilePath(context));
    }

    @Override
    public boolean verifyFile(Context context, String path) {
        File file = new File(path);
        // Missing paths, directories and files shorter than 15 bytes are rejected before anything
        // is opened.
        if (!file.isFile() || file.length() < SQLITE_HEADER.length()) {
            return false;
        }
        byte[] header = new byte[SQLITE_HEADER.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // If this single read returns fewer than 15 bytes, the file counts as not a valid
            // copy.
            if (in.read(header) != header.length) {
                return false;
            }
            // SQLite files begin with this text followed by a zero byte; only the 15 text bytes
            // are compared.
            return SQLITE_HEADER.equals(new String(header, Charset.forName("US-ASCII")));
        } catch (Exception e) {
            // Any error while opening or reading also counts as an invalid copy.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
