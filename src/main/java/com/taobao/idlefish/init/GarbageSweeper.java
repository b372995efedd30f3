/*
 * Measures and trims the app's storage: it walks the internal and external app directories,
 * reports counts and sizes through PTBS, and deletes files matched by remotely configured
 * regex-and-size rules when they were last modified before the current startup. The idle-phase
 * instance call creates the singleton, and its constructor finds the roots and fetches the
 * "garbage_sweeper_cfg" value. Only that fetch leads to applyConfig and sweep. sweep collects a
 * record, reports it, deletes what checkFiles selects, then scans and reports again. Record paths
 * carry an "I" or "E" prefix and are turned back into full paths before deletion.
 */
package com.taobao.idlefish.init;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.remoteconfig.ConfigFetchListener;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarbageSweeper {

    /**
     * Event key sent together with REPORT_ID in every PTBS commitEvent made by reportRecord.
     */
    private static final String REPORT_KEY = GarbageSweeper.class.getSimpleName();
    private static final int REPORT_ID = 19999;

    /**
     * Binary units: KB is 1024 bytes, MB is 1,048,576 bytes and GB is 1,073,741,824 bytes.
     */
    private final static long KB = 1024, MB = KB * KB, GB = MB * KB;

    /**
     * Defaults apply until a remote config arrives: no deletion rules, no file keys and a 2 MB
     * listing threshold. applyConfig replaces the whole object. scanFile, matchesFileKey and
     * deleteIfOversized read it inside the sweep runnable.
     */
    Config config = new Config();

    /**
     * Created lazily by getInstance. It stays null when construction throws outside debug, so the
     * next getInstance call tries again.
     */
    private static GarbageSweeper singleton = null;

    /**
     * Both roots are the parents of the cache directories, so the scans cover the app's whole
     * internal data directory and its whole app-specific external directory, not only the caches.
     */
    private GarbageSweeper(Context ctx) {
        mCtx = ctx;
        internalCacheRoot = mCtx.getCacheDir().getParentFile();
        if (mCtx.getExternalCacheDir() != null) {
            this.externalCacheRoot = mCtx.getExternalCacheDir().getParentFile();
        } else {
            this.externalCacheRoot = null;
        }

        // On KitKat and later, getExternalCacheDirs also lists cache directories on secondary
        // storage. The primary one is removed by comparing absolute paths, because it already lies
        // under externalCacheRoot and would otherwise be scanned twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] esCacheDirs = mCtx.getExternalCacheDirs();
            File defaultExternalCacheDir = mCtx.getExternalCacheDir();
            if (esCacheDirs != null && defaultExternalCacheDir != null) {
                externalCacheDirs.addAll(Arrays.asList(esCacheDirs));
                if (this.externalCacheRoot != null) { // remove default
                    File removeRef = null;
                    for (File item : externalCacheDirs) {
                        if (item.getAbsolutePath().equals(defaultExternalCacheDir.getAbsolutePath())) {
                            removeRef = item;
                            break;
                        }
                    }
                    if (removeRef != null) {
                        externalCacheDirs.remove(removeRef);
                    }
                }
            }
        }

        // The listener ignores other keys, a null json flag and a null value. Only a usable value
        // reaches applyConfig and so starts a sweep.
        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("android_switch_high", "garbage_sweeper_cfg", null, new ConfigFetchListener() {

            @Override
            public void onConfigFetched(String ns, String key, Boolean json, String value) {
                if (!"garbage_sweeper_cfg".equals(key)) {
                    return;
                }
                if (json == null) {
                    return;
                }
                if (value == null) {
                    return;
                }
                log("onConfig:" + value);
                try {
                    // JSON field names map onto the Config fields. A failure while parsing or
                    // applying is swallowed outside debug and rethrown in debug.
                    Config cfg = JSON.parseObject(value, Config.class);
                    applyConfig(cfg);
                } catch (Throwable e) {
                    if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                        throw new RuntimeException(e);
                    }
                }
            }

        });
        // The same STARTUP_TIMESTAMP is the cutoff that deleteFile uses when checkDate is true.
        log("GarbageSweeper init, startup timestamp:" + dateFormat.format(new Date(FishBlink.STARTUP_TIMESTAMP)));
    }

    final Context mCtx;
    final File internalCacheRoot;
    final File externalCacheRoot;

    /**
     * Cache directories on secondary storage. collectRecord scans their files but never registers
     * them in dirSizes, and abbreviatePath leaves a path unchanged when it starts with neither
     * root.
     */
    final List<File> externalCacheDirs = new ArrayList<File>();
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Creates the instance with double-checked locking on the class. The first check skips the
     * lock once the instance exists, and the second check stops two racing callers from each
     * building one. May return null outside debug when the constructor throws.
     */
    public static GarbageSweeper getInstance(Application ctx){
        if(singleton != null) {
            return singleton;
        }
        synchronized (GarbageSweeper.class) {
            if(singleton != null) {
                return singleton;
            }
            try {
                singleton = new GarbageSweeper(ctx.getApplicationContext());
            } catch (Throwable e) {
                if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                    throw new RuntimeException(e);
                }
            }
            return singleton;
        }
    }

    /**
     * Idle-phase entry point. Creating the instance is what starts the config fetch and, through
     * it, the first sweep.
     */
    @ExecInit(phase = "idle")
    public static void instance(Application ctx) {
        GarbageSweeper.getInstance(ctx);
    }

    /**
     * Remote rule set. checkFiles maps a regex to a byte limit; matching files above that limit
     * are deleted. suitFileSize is the size above which a file is listed in the report. fileKeys
     * are abbreviated path prefixes whose files are always listed.
     */
    public static final class Config {
        public Map<String, Long> checkFiles = new HashMap<String, Long>();
        public long suitFileSize = 2 * MB;
        public List<String> fileKeys = new ArrayList<String>();
    }

    /**
     * scanDirs must run before scanFile so that every tracked directory already has a zero entry
     * for scanFile to add to. Swapping the order would leave every directory total at 0.
     */
    private GarbageSweeper.CollectRecord collectRecord() {
        CollectRecord record = new CollectRecord();
        scanDirs(record, internalCacheRoot, 0);
        scanDirs(record, externalCacheRoot, 0);
        scanFile(record, internalCacheRoot);
        scanFile(record, externalCacheRoot);
        if (!externalCacheDirs.isEmpty()) {
            for (File item : externalCacheDirs) {
                scanFile(record, item);
            }
        }
        return record;
    }

    /**
     * A null cfg keeps the current config, but the method still logs it and sweeps.
     */
    private void applyConfig(Config cfg) {
        if (cfg != null) {
            this.config = cfg;
        }
        log("onConfig:" + JSON.toJSONString(this.config));
        sweep();
    }

    /**
     * Sizes are sent in MB with two decimals. Directories are joined into one string such as
     * "I=3.50,I/cache=1.25". Listed files go as a map from abbreviated path to size, and the total
     * is sent as its own value.
     */
    private void reportRecord(CollectRecord record, Config cfg) {
        try {
            StringBuilder dirRecord = new StringBuilder();
            for (Map.Entry<String, Long> entry : record.dirSizes.entrySet()) {
                dirRecord.append(entry.getKey() + "=" + formatValue(entry.getValue(), "MB") + ",");
            }
            String dirRecordStr = dirRecord.toString();
            // There can be only one trailing comma, and the anchored pattern removes just that
            // one.
            if (dirRecordStr.endsWith(",")) {
                dirRecordStr = dirRecordStr.replaceAll(",$", "");
            }

            Map<String, String> fileRecord = new HashMap<String, String>();
            for (Map.Entry<String, Long> entry : record.files.entrySet()) {
                fileRecord.put(entry.getKey(), formatValue(entry.getValue(), "MB"));
            }

            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent(REPORT_ID, REPORT_KEY, formatValue(record.totalSize, "MB"), dirRecordStr, fileRecord);
            log(record.toString());
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    public static final String formatSizeAuto(long size) {
        return formatSize(size, "auto");
    }

    /**
     * An explicit unit wins; otherwise the largest unit that the size strictly exceeds is chosen.
     * For example, 1536 gives "1.50KB", while exactly 1024 is not above KB and gives "1024B".
     */
    public static final String formatSize(long size, String fmt) {
        if (TextUtils.equals(fmt, "KB")) {
            return formatValue(size, "KB") + "KB";
        } else if (TextUtils.equals(fmt, "MB")) {
            return formatValue(size, "MB") + "MB";
        } else if (TextUtils.equals(fmt, "GB")) {
            return formatValue(size, "GB") + "GB";
        } else if (size > GB) {
            return formatSize(size, "GB");
        } else if (size > MB) {
            return formatSize(size, "MB");
        } else if (size > KB) {
            return formatSize(size, "KB");
        } else {
            return formatValue(size, null) + "B";
        }
    }

    /**
     * Divides by the unit and keeps two decimals, so 3,145,728 with "MB" gives "3.00". Any other
     * fmt, including null, returns the raw byte count.
     */
    public static final String formatValue(long size, String fmt) {
        if (TextUtils.equals(fmt, "KB")) {
            return String.format("%.2f", (size / (1.0 * KB)));
        } else if (TextUtils.equals(fmt, "MB")) {
            return String.format("%.2f", (size / (1.0 * MB)));
        } else if (TextUtils.equals(fmt, "GB")) {
            return String.format("%.2f", (size / (1.0 * GB)));
        } else {
            return String.valueOf(size);
        }
    }

    /**
     * All scanning, reporting and deletion are wrapped in one runnable handed to PExecutor.run.
     */
    public void sweep() {
        XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {

            @Override
            public void run() {
                CollectRecord record = collectRecord();
                if (record != null) {
                    reportRecord(record, config);
                }
                if (record != null) {
                    // A second report follows only when checkFiles selected something. The maps
                    // are cleared and a fresh record is collected, so the second report shows what
                    // deletion left.
                    Map<String, Long> rec = record.checkFiles(config);
                    if (rec != null && !rec.isEmpty()) {
                        record.deleteFiles(GarbageSweeper.this, rec);
                        record.dirSizes.clear();
                        record.files.clear();
                        record = collectRecord();
                        reportRecord(record, config);
                    }
                }
            }

        });
    }

    /**
     * Result of one scan. fileCount and totalSize cover every regular file counted. dirSizes holds
     * totals for tracked directories, keyed by abbreviated path. files holds only the listed files
     * with their lengths.
     */
    public static final class CollectRecord {

        public long fileCount = 0;
        public long totalSize;
        public Map<String, Long> dirSizes = new HashMap<String, Long>();
        public Map<String, Long> files = new HashMap<String, Long>();

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("jW:" + fileCount + "\n");
            builder.append("totalSize:" + totalSize + "\n");
            builder.append("dirs:\n");
            for (Map.Entry<String, Long> entry : dirSizes.entrySet()) {
                builder.append(entry.getKey() + "=" + formatSizeAuto(entry.getValue()) + "\n");
            }
            builder.append("files:\n");
            for (Map.Entry<String, Long> entry : files.entrySet()) {
                builder.append(entry.getKey() + "=" + formatSizeAuto(entry.getValue()) + "\n");
            }
            return builder.toString();
        }

        /**
         * Matches each listed file's abbreviated key, such as "I/cache/a.log", against the rule
         * regexes as full matches, in the map's iteration order. The first matching rule decides
         * and the inner loop stops there. The file is selected only if it is strictly larger than
         * that rule's limit; for example, a 2 MB file against a 1,048,576 limit is selected.
         * Returns null, not an empty map, when nothing is selected or no rules apply.
         */
        public Map<String, Long> checkFiles(Config config) {
            if (files == null || files.isEmpty() || config == null || config.checkFiles == null || config.checkFiles.isEmpty()) {
                return null;
            }
            Map<String, Long> pendingDelete = new HashMap<String, Long>();
            for (Map.Entry<String, Long> item : files.entrySet()) {
                String key = item.getKey();
                Long value = item.getValue();
                for (Map.Entry<String, Long> check : config.checkFiles.entrySet()) {
                    String ruleKey = check.getKey();
                    Long ruleValue = check.getValue();
                    if (!key.matches(ruleKey)) {
                        continue;
                    } else {
                        if (value > ruleValue) {
                            pendingDelete.put(key, value);
                        }
                        break;
                    }
                }
            }
            if (pendingDelete.isEmpty()) {
                return null;
            } else {
                return pendingDelete;
            }
        }

        /**
         * Each key is turned back into an absolute path and deleted with checkDate true, so files
         * modified since startup are kept. Returns this for chaining.
         */
        public CollectRecord deleteFiles(GarbageSweeper sweeper, Map<String, Long> pendingDelete) {
            for (Map.Entry<String, Long> item : pendingDelete.entrySet()) {
                String value = item.getKey();
                File file = new File(sweeper.resolvePath(value));
                sweeper.deleteFile(file, true);
            }
            return this;
        }
    }

    /**
     * Directories are walked recursively and only their files are removed; the directories
     * themselves stay. With checkDate, a file is removed only if its lastModified is earlier than
     * FishBlink.STARTUP_TIMESTAMP, so anything written during this run is kept.
     */
    private void deleteFile(File f, boolean checkDate) {
        if (f == null || !f.exists()) {
            return;
        }
        try {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File sub : files) {
                    // Skips "." and ".." entries, which would otherwise make the recursion revisit
                    // the same directory or its parent.
                    if (".".equals(sub.getName()) || "..".equals(sub.getName())) {
                        continue;
                    }
                    deleteFile(sub, checkDate);
                }
                return;
            }
            if (checkDate) {
                try {
                    long fileTimestamp = f.lastModified();
                    if (f.lastModified() < FishBlink.STARTUP_TIMESTAMP) {
                        f.delete();
                        log("delete file:" + f.getAbsolutePath() + " lastModified:" + dateFormat.format(new Date(fileTimestamp)));
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            } else {
                try {
                    f.delete();
                    log("delete file:" + f.getAbsolutePath());
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    // Adds each regular file to the record and to every tracked directory it lies in
    private void scanFile(CollectRecord record, File f) {
        if (f == null || !f.exists()) {
            return;
        }
        try {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                // A null listing, such as for an unreadable directory, is skipped instead of
                // failing the scan.
                if ((files != null) && (files.length > 0)) {
                    for (File sub : files) {
                        if (".".equals(sub.getName()) || "..".equals(sub.getName())) {
                            continue;
                        }
                        scanFile(record, sub);
                    }
                }
            } else {
                // A file that matches a rule and exceeds its limit is handed to deleteFile and
                // left out of every count, even when the date check keeps it on disk.
                if (deleteIfOversized(f)) {
                    return;
                }
                long fileLength = f.length();
                record.fileCount++;
                record.totalSize += fileLength;
                String abPath = abbreviatePath(f.getAbsolutePath());
                // A file is listed when it is strictly above suitFileSize (2 MB by default) or
                // when its abbreviated path starts with a file key.
                if (fileLength > config.suitFileSize || matchesFileKey(abPath)) {
                    record.files.put(abPath, fileLength);
                }
                // Adds the length to every tracked ancestor, so nested directories each count it:
                // a 100-byte file at "I/cache/img/a" adds 100 to "I", "I/cache" and "I/cache/img".
                // The "/" suffix keeps a file under "I/cache2" from counting toward "I/cache".
                for (Map.Entry<String, Long> item : record.dirSizes.entrySet()) {
                    String path = item.getKey();
                    Long size = item.getValue();
                    if (abPath != null && abPath.startsWith(path + "/")) {
                        record.dirSizes.put(path, size + fileLength);
                    }
                }
            }
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * A plain prefix test, not a regex: the key "I/files" matches both "I/files/x" and
     * "I/filesystem".
     */
    private boolean matchesFileKey(String path) {
        if (config.fileKeys == null || config.fileKeys.isEmpty()) {
            return false;
        }
        for (String item : config.fileKeys) {
            if (path.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the root and the directories up to two levels below it with size 0. For example,
     * "I" at depth 0, "I/cache" at 1 and "I/cache/img" at 2 are tracked, but "I/cache/img/thumbs"
     * at depth 3 is not, and its files count only toward those three.
     */
    private void scanDirs(CollectRecord record, File root, int depth) {
        if (root == null || !root.exists() || !root.isDirectory() || depth > 2) {
            return;
        }
        record.dirSizes.put(abbreviatePath(root.getAbsolutePath()), 0L);
        File[] files = root.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (".".equals(file.getName()) || "..".equals(file.getName())) {
                    continue;
                }
                scanDirs(record, file, depth + 1);
            }
        }
    }

    /**
     * Reverses abbreviatePath: the letter in "I/..." or "E/..." is replaced by its root path. An
     * "E/" path with no external root gives null. Anything else, such as a secondary-storage path,
     * is returned unchanged.
     */
    private String resolvePath(String abPath) {
        if (TextUtils.isEmpty(abPath)) {
            return null;
        }
        if (abPath.startsWith("E/")) {
            if (externalCacheRoot == null) {
                return null;
            }
            return abPath.replaceFirst("^E", externalCacheRoot.getAbsolutePath());
        }
        if (abPath.startsWith("I/")) {
            return abPath.replaceFirst("^I", internalCacheRoot.getAbsolutePath());
        }
        return abPath;
    }

    /**
     * Replaces a leading root path with "I" or "E", so "<internal root>/cache/x" becomes
     * "I/cache/x". The internal root is tried first, and a path under neither root comes back
     * unchanged.
     */
    private String abbreviatePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith(internalCacheRoot.getAbsolutePath())) {
            return path.replaceFirst(internalCacheRoot.getAbsolutePath(), "I");
        }
        if (externalCacheRoot != null) {
            if (path.startsWith(externalCacheRoot.getAbsolutePath())) {
                return path.replaceFirst(externalCacheRoot.getAbsolutePath(), "E");
            }
        }
        return path;
    }

    /**
     * Unlike checkFiles, this matches the rule regexes against the full absolute path. A matching
     * rule whose limit is not exceeded does not end the search, so a later matching rule can still
     * trigger deletion.
     */
    private boolean deleteIfOversized(File file) {
        if (config.checkFiles == null || config.checkFiles.isEmpty() || file.isDirectory()) {
            return false;
        }
        for (Map.Entry<String, Long> item : config.checkFiles.entrySet())  {
            if (!file.getAbsolutePath().matches(item.getKey())) {
                continue;
            } else {
                if (file.length() > item.getValue()) {
                    deleteFile(file, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs at error level under the "GS>>" tag, and only when PEnv reports debug.
     */
    public static void log(String msg) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            Log.e("GS>>", msg);
        }
    }
}
