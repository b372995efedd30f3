/*
 * Keeps video-editing drafts as folders under one root directory, each named by a hexadecimal key,
 * and answers requests about them through local broadcasts. Static run* helpers start the service
 * with an action and extras, and onHandleIntent dispatches each request on the IntentService
 * worker thread, one at a time. A load request queued from onCreate scans the root into the
 * displayList cache and sets the key counter before any later request is handled. After that,
 * saves append to the cache, deletes remove from it, and the get actions broadcast from it. A save
 * writes into a newly allocated folder, then deletes the folder named by the document's old key,
 * which runRestore sets when it loads a draft.
 */
package com.taobao.taopai.business.draft;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.project.ProjectBuilder1;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.json.Project1;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.FileUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class DraftService extends IntentService {

    /**
     * Set in onCreate; its broadcasts reach only receivers inside this app's process.
     */
    @NonNull
    private LocalBroadcastManager localBroadcastManager;

    //草稿文件夹存放路径
    private File rootDir;
    /**
     * Request actions, private to this service; callers go through the run* helpers instead.
     */
    private static final String ACTION_GET_LAST_DRAFT = "com.taobao.taopai.service.draft.action.last_draft";
    private static final String ACTION_GET_DISPLAY_LIST = "com.taobao.taopai.service.draft.action.display_list";
    private static final String ACTION_LOAD_LIST = "com.taobao.taopai.service.draft.action.load_list";
    private static final String ACTION_DELETE_DRAFT = "com.taobao.taopai.service.draft.action.delete";
    private static final String ACTION_RESTORE_SINGLE_DRAFT = "com.taobao.taopai.service.draft.action.restore";
    private static final String ACTION_SAVE_DRAFT = "com.taobao.taopai.service.draft.action.save";

    public static final String K_LAST_DRAFT = "lastDraft";
    public static final String K_DISPLAY_LIST = "displayList";

    private static final String TAG = "DraftService";

    /**
     * Actions of the result broadcasts; the single-draft result carries both K_DOC and
     * K_DRAFT_KEY.
     */
    public static final String RESULT_ACTION_LAST_DRAFT = "com.taobao.taopai.service.draft.display.last";
    public static final String RESULT_ACTION_DRAFT_LIST = "com.taobao.taopai.service.draft.display.list";
    public static final String RESULT_ACTION_DRAFT_SINGLE_INFO = "com.taobao.taopai.service.draft.single_result";
    public static final String K_DOC = "effectSetting";
    /**
     * Names a draft folder under rootDir, in delete and restore requests and in the restore
     * result.
     */
    public static final String K_DRAFT_KEY="draftKey";

    public static void runGetLastDraft(Context context) {
        Intent intent = new Intent(context, DraftService.class);
        intent.setAction(ACTION_GET_LAST_DRAFT);
        context.startService(intent);
    }

    public static void runGetDisplayList(Context context) {
        Intent intent = new Intent(context, DraftService.class);
        intent.setAction(ACTION_GET_DISPLAY_LIST);
        context.startService(intent);
    }

    public static void runDeleteDraft(Context context, String draft) {
        Intent intent = new Intent(context, DraftService.class);
        intent.setAction(ACTION_DELETE_DRAFT);
        intent.putExtra(K_DRAFT_KEY, draft);
        context.startService(intent);
    }

    /**
     * runRestore resolves this value against rootDir, so it must be a folder name rather than a
     * full path.
     */
    public static void runRestoreDraft(Context context, String draftPath) {
        Intent intent = new Intent(context, DraftService.class);
        intent.setAction(ACTION_RESTORE_SINGLE_DRAFT);
        intent.putExtra(K_DRAFT_KEY, draftPath);
        context.startService(intent);
    }

    public static void runSaveDraft(Context context, SessionClient sessionClient) {
        runSaveDraft(context, sessionClient.getProject().getDocument());
    }

    /**
     * A null document starts nothing; otherwise the document travels to the service as a
     * Serializable extra.
     */
    @Deprecated
    public static void runSaveDraft(Context context, TixelDocument effectSetting) {
        if (effectSetting == null) return;
        Intent intent = new Intent(context, DraftService.class);
        intent.setAction(ACTION_SAVE_DRAFT);
        intent.putExtra(K_DOC, effectSetting);
        context.startService(intent);
    }

    public DraftService() {
        super("DraftService");
    }

    /**
     * Null intents and null actions are dropped, and unknown actions are only logged.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case ACTION_GET_DISPLAY_LIST:
                doGetList();
                break;
            case ACTION_GET_LAST_DRAFT:
                doGetLast();
                break;
            case ACTION_LOAD_LIST:
                doLoadList();
                break;
            case ACTION_DELETE_DRAFT:
                runDelete(intent.getStringExtra(K_DRAFT_KEY));
                break;
            case ACTION_RESTORE_SINGLE_DRAFT:
                runRestore(intent.getStringExtra(K_DRAFT_KEY));
                break;
            case ACTION_SAVE_DRAFT: {
                runSave(intent);
            }
            break;
            default:
                Log.warn(TAG,"unsupported action: %s", action);
        }
    }

    /**
     * After a load, the last entry is the draft with the highest key; with no drafts the extra is
     * null.
     */
    private void doGetLast() {
        Log.e(TAG, "accept: doGetLast," + displayList.size());
        DraftDisplayInfo item = displayList.isEmpty() ? null : displayList.get(displayList.size() - 1);
        Intent intent = new Intent(RESULT_ACTION_LAST_DRAFT);
        intent.putExtra(K_LAST_DRAFT, item);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a copy of the cached list, sorted oldest first.
     */
    private void doGetList() {
        Log.e(TAG, "accept: doGetList," + displayList.size());
        Intent intent = new Intent(RESULT_ACTION_DRAFT_LIST);
        intent.putExtra(K_DISPLAY_LIST, new ArrayList<DraftDisplayInfo>(displayList));
        localBroadcastManager.sendBroadcast(intent);
    }

    //Cache
    @NonNull
    private ArrayList<DraftDisplayInfo> displayList;

    /**
     * The only place displayList is assigned; it is queued from onCreate so the cache exists
     * before other handlers read it.
     */
    private void doLoadList() {
        displayList = findDrafts();
    }

    /**
     * 从文件夹中获取恢复草稿
     */
    private void runRestore(String name) {
        File file = new File(rootDir, name);
        File project1File = new File(file, "project1.json");

        // A folder counts as a draft only when its project1.json exists as a regular file.
        if (!project1File.isFile()) {
            Log.warn(TAG,"draft not found: %s", name);
            return;
        }
        try {
            ProjectBuilder1 builder = ProjectBuilder1.open(file);
            Project1 project1 = builder.build();
            TixelDocument tixelDocument = builder.getDocument();
            // Storing the folder name as the project key lets a later runSave of this document
            // delete this folder once the new copy is written.
            ProjectCompat.setProjectKey(tixelDocument,name);

            tixelDocument.setDuration(project1.duration);
            doSendRestoreResponse(name,tixelDocument);

            Log.debug(TAG,"accept runRestore: %s, name=%s", file, name);
        } catch (Exception e) {
            // Any load failure removes the whole folder and its cache entry, so a broken draft is
            // not offered again.
            Log.warn(TAG,"failed to load draft: %s", name);
            runDelete(name);
        }
    }

    private void doSendRestoreResponse(String name,final TixelDocument effectSetting) {
        Intent intent = new Intent(RESULT_ACTION_DRAFT_SINGLE_INFO);
        intent.putExtra(K_DOC, effectSetting);
        intent.putExtra(K_DRAFT_KEY,name);
        localBroadcastManager.sendBroadcast(intent);
    }


    // --- get drafts

    @NonNull
    private ArrayList<DraftDisplayInfo> findDrafts() {
        ArrayList<DraftDisplayInfo> list = new ArrayList<>();
        // listFiles returns null when rootDir is missing or unreadable, and the list then stays
        // empty.
        final File[] files = this.rootDir.listFiles();
        if (files != null) {
            for (final File dir : files) {
                if ( ! ProjectBuilder1.isProjectDir(dir)) continue;

                final DraftDisplayInfo item = new DraftDisplayInfo();

                item.draftKey = dir.getName();
                // Folder names that are not hex get ikey -1 and sort first.
                item.ikey = parseProjectKey(dir.getName());
                item.coverPath = ProjectBuilder1.getCoverFile(dir).getAbsolutePath();

                list.add(item);
            }
        }
        // oldest first, latest last
        Collections.sort(list, new Comparator<DraftDisplayInfo>() {
            @Override
            public int compare(DraftDisplayInfo o1, DraftDisplayInfo o2) {
                // Sorts by ikey ascending; for example, folders "1f", "a" and "foo" give 31, 10
                // and -1 and sort as foo, a, 1f.
                final long diff = o1.ikey - o2.ikey;
                if (diff < 0) {
                    return -1;
                }
                if (diff > 0) {
                    return 1;
                }
                return 0;
            }
        });

        if ( ! list.isEmpty()) {
            // Continues counting after the highest key, clamped at 0 when every name is non-hex;
            // the example above sets 31. With no drafts the counter keeps its value.
            counter = Math.max(list.get(list.size() - 1).ikey, 0);
        }

        return list;
    }

    /**
     * Reads the name in base 16, so "ff" gives 255; anything that fails to parse gives -1.
     */
    private static long parseProjectKey(String key) {
        try {
            return Long.parseLong(key, 16);
        } catch (Exception e) {
            return -1;
        }
    }

    private File allocateProjectPath() {
        return new File(rootDir, Long.toHexString(allocateProjectKey()));
    }

    /**
     * Highest key either found by findDrafts or handed out by allocateProjectKey.
     */
    private long counter;

    /**
     * Probes upward from counter+1 and skips any name already present under rootDir, so a save
     * does not reuse an existing folder. For example, counter 31 with "20" present returns 33
     * ("21").
     */
    private long allocateProjectKey() {
        long counter = this.counter;
        ++counter;

        while (true) {
            File file = new File(this.rootDir, Long.toHexString(counter));
            if ( ! file.exists()) {
                this.counter = counter;
                return counter;
            }

            ++counter;
        }
    }

    /**
     * Appends without setting ikey, so a new save lands at the end of the list, where doGetLast
     * looks.
     */
    private void doAdd(String key, String coverPath) {
        DraftDisplayInfo item = new DraftDisplayInfo();
        item.draftKey = key;
        item.coverPath = coverPath;
        displayList.add(item);
    }

    /**
     * Deletes the folder first, then removes every cache entry with this key, duplicates included;
     * draft must be non-null because equals is called on it.
     */
    private void runDelete(@NonNull String draft) {
        Log.info(TAG, "removing draft: %s", draft);
        FileUtil.deleteRecursively(new File(rootDir, draft));
        // Removing through the iterator avoids a ConcurrentModificationException during the scan.
        ListIterator<DraftDisplayInfo> iterator = displayList.listIterator();
        while (iterator.hasNext()) {
            DraftDisplayInfo info = iterator.next();
            if (draft.equals(info.draftKey)) {
                iterator.remove();
                Log.info(TAG,"removed from the cached list: %s", draft);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        rootDir = TPFileUtils.getDirectory(this, TPFileUtils.DRAFT_DIR);
        // Going through onStartCommand queues the load on the worker thread ahead of the intent
        // that started the service.
        final Intent intent = new Intent(ACTION_LOAD_LIST);
        onStartCommand(intent, 0, 0);
    }

    private void runSave(Intent intent) {

        // A missing or non-TixelDocument extra gives null here.
        Object obj = intent.getSerializableExtra(K_DOC);
        TixelDocument document = null;
        if (obj instanceof TixelDocument) {
            document = (TixelDocument) obj;
        }
        runSave(document);
    }

    private void runSave(@NonNull TixelDocument document) {
        final File projectDir = allocateProjectPath();
        final String projectKey = projectDir.getName();
        // oldKey is the folder name that runRestore stored in the document, if any.
        final String oldKey = ProjectCompat.getProjectKey(document);
        final ProjectBuilder1 builder = new ProjectBuilder1(projectDir);
        final File project1File = builder.getProjectFile();

        try {
            //存储内容
            Log.debug(TAG,"runSave: oldkey=%s, key=%s", oldKey, projectKey);
            projectDir.mkdirs();

            // The returned cover path becomes the cache entry's cover.
            String cover = builder.saveCover(ProjectCompat.getProjectKey(document));

            TrackGroup trackGroup = ProjectCompat.getTrackGroup(document);
            Log.e(TAG, "runSave:size " + trackGroup.getChildNodes().getLength());
            // Each child is cast to VideoTrack; a node of another type throws, and the catch below
            // abandons the save.
            for (Node node : trackGroup.getChildNodes()) {
                builder.addTrack((VideoTrack) node);
            }

            builder.apply(document);
            builder.setDuration(document.getDuration());
            builder.commit();
            Project1 project1 = builder.build();
            // The writer is closed in finally even when serialization throws; the exception still
            // reaches the catch below.
            final Writer writer = new FileWriter(project1File);
            try {
                JSON.writeJSONStringTo(project1, writer);
            } finally {
                writer.close();
            }

            // The cache changes only after project1.json has been written.
            doAdd(projectKey, cover);

            // The old draft is deleted last, so a failed save leaves it intact.
            if ( ! TextUtils.isEmpty(oldKey)) {
                runDelete(oldKey);
            }

        } catch (Exception e) {
            // On failure the builder is abandoned, the cache is left unchanged and the old draft
            // is kept.
            builder.abandon();
            Log.e(TAG, "runSave: ",e);
        }
    }
}
