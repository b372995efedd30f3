/*
 * Copies files from the app's private data directory to /sdcard/fishExport on demand, gated by a
 * remote config. init builds the singleton and fetches the config once; handleExportCommand parses
 * ">data" or ">data:path" and runs exportPath on the shared executor. exportPath requires a debug
 * build, or an enabled config that lists this device's daily code. It rejects paths containing
 * "..", wipes the export directory, then copies recursively. The log helpers write to logcat and,
 * when a tag is given, append numbered lines to <tag>.stdout in the export directory, sharing one
 * synchronized counter.
 */
package com.taobao.idlefish.xframework.export;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.remoteconfig.RemoteConfigCallback;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xframework.util.MD5Util;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataExporter {
    /**
     * Shared by logError, logInfo and logOver and advanced only through the synchronized
     * nextLogIndex, so each entry gets a distinct number.
     */
    private static int logIndex = 0;
    /**
     * Starts as an empty Config (enable false, codes null), so non-debug exports are refused until
     * fetchConfig delivers a value.
     */
    private DataExporter.Config config = new DataExporter.Config();
    private final Context mCtx;
    private final String dataDir;
    private final boolean debug;
    private static final String exportDir = "/sdcard/fishExport";
    private final String exportCode;

    private DataExporter() {
        mCtx = XModuleCenter.getApplication();
        // Every export path is resolved beneath this directory.
        dataDir = "/data/data/" + mCtx.getPackageName();
        debug = XModuleCenter.moduleForProtocol(PEnv.class).getDebug();
        // per-device, per-day code that the remote config must list to allow an export
        String imei = XModuleCenter.moduleForProtocol(PTBS.class).getUtImei(mCtx);
        // The date comes from the device clock when the singleton is built, so exportCode is fixed
        // for the process's life even if it runs past midnight.
        String tmpCode = imei + "-" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        exportCode = MD5Util.getMD5(tmpCode);
    }

    public void fetchConfig() {
        // The value under "export_cfg" is expected to be JSON like
        // {"enable":true,"codes":["..."]}.
        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("android_switch_high", "export_cfg", null, new RemoteConfigCallback() {
            @Override
            public void onConfigsFetched(Map<String, String> map) {
                super.onConfigsFetched(map);
                String value = map.get("export_cfg");
                DataExporter.Config newConfig = new DataExporter.Config();
                JSONObject object;
                JSONArray array;
                try {
                    // A missing or non-JSON value throws here and the return leaves the current
                    // config untouched.
                    object = new JSONObject(value);
                    newConfig.enable = object.optBoolean("enable");
                    array = object.optJSONArray("codes");
                } catch (Exception e) {
                    return;
                }

                // Without a codes array exportCodes stays null, which exportPath treats as no code
                // listed.
                if (array != null) {
                    newConfig.exportCodes = new HashSet<>(array.length());

                    for (int i = 0; i < array.length(); i++) {
                        newConfig.exportCodes.add(array.optString(i));
                    }
                }

                // Swapped in with a single assignment, and exportPath reads the field once, so an
                // export never mixes old and new settings.
                config = newConfig;

                logInfo(null, "debug mode:" + debug + " enable:" + newConfig.enable + " codes:" + newConfig.exportCodes
                        + " exportCode:" + exportCode);
            }
        });
    }

    /**
     * The holder's class initialisation runs on first access to INSTANCE, which makes the
     * singleton lazy and built once by the JVM.
     */
    private static class Holder {
        private static final DataExporter INSTANCE = new DataExporter();
    }

    private static class Config {
        private boolean enable;
        private Set<String> exportCodes;
    }

    /**
     * Recursively mirrors src into dst; a failure on one file is logged and the copy goes on with
     * its siblings.
     */
    private void copyFiles(String tag, File src, File dst) {
        if (src != null && src.exists() && !src.getName().equals(".") && !src.getName().equals("..")) {
            if (!src.isDirectory()) {
                if (!dst.getParentFile().exists()) {
                    if (!dst.getParentFile().mkdirs()) {
                        logInfo(tag, "mkdir failed:" + dst.getParentFile().getAbsolutePath());
                        return;
                    }
                }

                if (!dst.exists()) {
                    try {
                        // A false return, meaning the file could not be created, is routed into
                        // the same failure path as an exception.
                        if (!dst.createNewFile()) {
                            throw new Exception();
                        }
                    } catch (Throwable createError) {
                        logInfo(tag, "create file failed:" + dst.getParentFile().getAbsolutePath());
                        return;
                    }
                }

                logInfo(tag, "export file:" + src.getAbsolutePath());
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    inputStream = new FileInputStream(src);
                    // FileOutputStream truncates an existing dst, so the copy replaces its old
                    // content.
                    outputStream = new FileOutputStream(dst);
                    byte[] buffer = new byte[1024];

                    int readSize;
                    // read returns -1 at end of file, which ends the loop.
                    while ((readSize = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, readSize);
                    }
                } catch (Throwable copyError) {
                    logInfo(tag, "export file:" + src.getAbsolutePath() + " exception:\n" + Log.getStackTraceString(copyError));
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (Throwable closeError) {
                    }

                }

            } else {
                // Each child goes to a same-named entry under dst; dst directories are only
                // created by mkdirs when a file below them is copied, so empty directories are not
                // reproduced.
                File[] subFiles = src.listFiles();
                int count = subFiles.length;

                for (int i = 0; i < count; ++i) {
                    File subFile = subFiles[i];
                    this.copyFiles(tag, subFile, new File(dst.getAbsolutePath(), subFile.getName()));
                }

            }
        }
    }

    private boolean exportPath(String tag, String path) {
        // Read once into a local so both checks below use the same config.
        DataExporter.Config cfg = this.config;
        // outside debug builds the remote config must be enabled and list this device's code
        if (!this.debug) {
            if (cfg == null || !cfg.enable) {
                logError(tag, "config is null or disable!");
                return false;
            }

            if (cfg.exportCodes == null || !cfg.exportCodes.contains(this.exportCode)) {
                logError(tag, "exportCode:" + this.exportCode + " not in config!");
                return false;
            }
        }

        String path2;
        // A null or empty path exports the whole data directory.
        if (TextUtils.isEmpty(path)) {
            path2 = this.dataDir;
        } else {
            // Only whole ".." segments are refused: "a/../b" fails, while "a..b" is allowed.
            if (hasParentSegment(path)) {
                logError(tag, "path:" + path + " is outside data dir!");
                return false;
            }
            path2 = this.dataDir + "/" + path;
        }

        File file = new File(path2);
        if (file.exists() && file.canRead()) {
            File export = new File("/sdcard/fishExport");
            // Removes the whole export directory, earlier .stdout logs included, so it holds only
            // this run's output.
            deleteFiles(tag, export);
            logInfo(tag, "prepare src=" + file.getAbsolutePath() + " dst=" + export.getAbsolutePath());
            // A directory's contents land directly in /sdcard/fishExport, while a single file
            // keeps its name: "shared_prefs/a.xml" becomes /sdcard/fishExport/a.xml.
            copyFiles(tag, file, file.isDirectory() ? export : new File(export, file.getName()));
            // True even when single files failed to copy, since copyFiles only logs those.
            return true;
        } else {
            logError(tag, "file:" + path2 + " not exist or not read able!");
            return false;
        }
    }

    private static boolean hasParentSegment(String path) {
        // For example, "a/../b" splits into "a", "..", "b" and returns true.
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete cannot remove
     * a non-empty one; failed deletes are ignored.
     */
    private void deleteFiles(String tag, File file) {
        if (file.exists()) {
            if (!file.getName().equals(".") && !file.getName().equals("..")) {
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    File[] subFiles = file.listFiles();
                    int count = subFiles == null ? 0 : subFiles.length;

                    for (int i = 0; i < count; ++i) {
                        File subFile = subFiles[i];
                        this.deleteFiles(tag, subFile);
                    }
                    file.delete();

                }
            }
        }
    }

    public static void runExportAsync(final String tag, final String path) {
        // Runs off the caller's thread; exportPath's boolean result is discarded.
        XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
            @Override
            public void run() {
                DataExporter.Holder.INSTANCE.exportPath(tag, path);
            }
        });
    }

    /**
     * The three log methods differ only in prefix; an entry looks like "\n>>ERROR:3> msg".
     */
    public static void logError(String tag, String msg) {
        log(msg);
        StringBuilder builder = (new StringBuilder()).append("\n>>ERROR:");
        int index = nextLogIndex();
        // Newlines inside msg become </br>, so each entry stays on its own line of the .stdout
        // file.
        writeLogFile(tag, builder.append(index).append("> ").append(msg.replace("\n", "</br>")).toString());
    }

    public static void logInfo(String tag, String msg) {
        log(msg);
        StringBuilder builder = (new StringBuilder()).append("\n>>LOG:");
        int index = nextLogIndex();
        writeLogFile(tag, builder.append(index).append("> ").append(msg.replace("\n", "</br>")).toString());
    }

    public static void logOver(String tag, String msg) {
        log(msg);
        StringBuilder builder = (new StringBuilder()).append("\n>>OVER:");
        int index = nextLogIndex();
        writeLogFile(tag, builder.append(index).append("> ").append(msg.replace("\n", "</br>")).toString());
    }

    private static synchronized int nextLogIndex() {
        return logIndex++;
    }

    public static void writeLogFile(String tag, String msg) {
        // A null or empty tag logs to logcat only, so exports started by handleExportCommand (tag
        // null) write no .stdout file.
        if (!TextUtils.isEmpty(tag)) {
            BufferedWriter writer = null;

            try {
                File file = new File("/sdcard/fishExport/" + tag + ".stdout");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opened in append mode, so entries accumulate until deleteFiles clears the
                // directory.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                writer.write(msg);
            } catch (Throwable writeError) {
                log("sidOut except:\n" + Log.getStackTraceString(writeError));
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Throwable closeError) {
                    }
                }

            }

        }
    }

    /**
     * Commands not starting with ">data" are ignored. ">data:databases" exports "databases", while
     * ">data" or ">datafoo" passes null and exports the whole data directory.
     */
    public static void handleExportCommand(String command) {
        if (command.startsWith(">data")) {
            String path = null;
            if (command.startsWith(">data:")) {
                path = command.replaceFirst("^>data:", "");
            }

            runExportAsync(null, path);
        }
    }

    public static void reportExportCode(String tag) {
        DataExporter.Holder.INSTANCE.reportCode(tag);
    }

    /**
     * Written under the OVER marker; with a tag it lands in <tag>.stdout, where the code can be
     * read for the remote config's list.
     */
    private void reportCode(String tag) {
        logOver(tag, "exprotCode:" + this.exportCode);
    }

    /**
     * Declares PTBS as an init dependency; the first Holder access here runs the constructor,
     * which calls getUtImei through PTBS.
     */
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS"}, phase = "idle")
    public static void init(final Application app) {
        DataExporter.Holder.INSTANCE.fetchConfig();
    }

    /**
     * Everything goes to logcat at error level under one tag, whatever the entry's severity.
     */
    public static void log(String msg) {
        Log.e("DataExport", msg);
    }
}
