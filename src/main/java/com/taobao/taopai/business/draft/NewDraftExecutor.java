/*
 * Stores photo-editing drafts as project files under the app data directory and replays them into
 * an IDraftWorker. Saving splits the project's root track group so that each top-level child track
 * becomes its own draft directory named by a random UUID. Reading opens a directory through
 * ProjectBuilder1 and walks its tracks. Restoring sends the tags, filters, pasters, graffiti and
 * mosaic found in a track group to the worker, which must be set with setDraftWorker first or
 * those callbacks are skipped. Three read paths share a one-entry project cache, and deletion runs
 * on an AsyncTask.
 */
package com.taobao.taopai.business.draft;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.draft.delegate.IDraftExecutor;
import com.taobao.taopai.business.draft.delegate.IDraftWorker;
import com.taobao.taopai.business.draft.model.SaveDraftResult;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectBuilder1;
import com.taobao.taopai.business.project.json.Project1;
import com.taobao.taopai.business.util.FileUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeList;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.PasterTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NewDraftExecutor implements IDraftExecutor {
    private static final String TAG = "NewDraftExecutor";

    /**
     * Name of the top-level folder under the app data directory; getDraftDir and findDraftFile
     * both build paths beneath it, so changing it hides existing drafts from both.
     */
    public static final String TAOPAI_DRAFT_DIR_NAME = "taopai_draft";

    /**
     * Used to resolve the data directory for every draft path and to show the restore-error toast.
     */
    private Context context;

    /**
     * 恢复草稿的回调
     * 在此还原 标签信息 滤镜信息 贴纸信息 涂鸦信息 马赛克信息
     */
    private IDraftWorker draftWorker;

    public NewDraftExecutor(Context context) {
        // Only the context is set here; the worker stays null until setDraftWorker is called.
        this.context = context;
    }

    /**
     * 设置草稿管理者
     */
    public void setDraftWorker(IDraftWorker draftWorker) {
        this.draftWorker = draftWorker;
    }

    /**
     * Returns the path of the first ImageTrack found directly under the root track. If the draft
     * cannot be loaded, or no ImageTrack is found, the result is an empty string rather than null.
     */
    @Override
    public String getOriginalPhotoPath(int category, String subCategory, String draftId) {
        Project1 project1 = loadProject(subCategory, draftId);
        if(project1 == null){
            return "";
        }
        NodeList<?> children = project1.rootTrack.getChildNodes();
        for (Node node : children) {
            // Every child is cast to Track before the type test, so the root is expected to hold
            // only tracks.
            Track track = (Track) node;
            //如果是图片轨道
            if (track instanceof ImageTrack) {
                return ((ImageTrack) track).getPath();
            }
        }
        return "";
    }

    /**
     * Restores a draft whose root is itself one picture's track group, through the shared cache in
     * loadProject. The category is handed to the worker as the track index.
     */
    @Override
    public boolean restorePhotoDraft(int category, String subCategory, String draftId) {
        Project1 project1 = loadProject(subCategory, draftId);
        if (project1 != null && project1.rootTrack instanceof TrackGroup) {
            // The rootTrack instanceof check above guards this cast; a root of any other type
            // gives false without touching the worker.
            boolean result = restoreTrackGroup(category, (TrackGroup) project1.rootTrack);
            Log.d(TAG, project1.rootTrack.toString());
            return result;
        }
        return false;
    }

    /**
     * @param draftId     本地草稿id
     * @return 返回是否恢复草稿成功
     */
    @Override
    public boolean restorePhotoDraft(String subCategory, String draftId) {
        // getDraftDir creates the directories when they are missing and never returns null, so the
        // read below runs even for an unknown id and fails inside the try block.
        File draftDir = getDraftDir(subCategory, draftId);
        if (draftDir != null) {
            Project1 project1;
            try {
                project1 = ProjectBuilder1.open(draftDir).getProject();
            } catch (Exception e) {
                Log.d(TAG, "restorePhotoDraft read draft error", e);
                return false;
            }

            // This variant expects the root to hold one track group per picture, the layout built
            // by restoring each saved child.
            if (project1.rootTrack instanceof TrackGroup) {
                boolean success = true;
                NodeList<?> children = project1.rootTrack.getChildNodes();
                for (int index = 0; index < children.getLength(); index++) {
                    // The position among the root's children becomes the worker's track index, so
                    // a root with three groups restores indices 0, 1 and 2.
                    Track track = (Track) children.item(index);
                    //如果轨道是轨道组
                    if (track instanceof TrackGroup) {
                        //还原图片轨道
                        success &= restoreTrackGroup(index, (TrackGroup) track);
                    }
                }
                Log.d(TAG, project1.rootTrack.toString());
                return success;
            }
        }
        return false;
    }

    /**
     * 保存草稿
     */
    @Override
    public List<SaveDraftResult> savePhotoDraft(String subCategory, Map<String, String> extras, Project project) {
        // Each top-level child of the root is written to its own new draft, so a root with three
        // children yields three results with three different draftIds, in child order.
        List<SaveDraftResult> results = new ArrayList<>();
        TrackGroup rootTrack = project.getRootTrack();
        if (rootTrack != null) {
            NodeList<?> children = rootTrack.getChildNodes();
            for (Node n : children) {
                SaveDraftResult result = saveDraft(subCategory, extras, (Track) n);
                results.add(result);
            }
        } else {
            // A null root yields an empty list, never null.
            results = new ArrayList<>();
        }

        return results;
    }

    @Override
    public boolean updateDraftExtras(String subCategory, String draftId, Map<String, String> extras) {
        // Merges extras into the root track's extras and writes the project file again through a
        // fresh ProjectBuilder1 on the same directory.
        File draftDir = getDraftDir(subCategory, draftId);
        Project1 project1;
        try {
            project1 = ProjectBuilder1.open(draftDir).getProject();
        } catch (Exception e) {
            Log.d(TAG, "restorePhotoDraft read draft error", e);
            return false;
        }

        if (project1.rootTrack instanceof TrackGroup) {
            if (project1.rootTrack.getExtras() == null) {
                project1.rootTrack.setExtras(new HashMap<String, String>());
            }
            // putAll overwrites any existing value under the same key and keeps keys that the
            // caller did not pass.
            project1.rootTrack.getExtras().putAll(extras);

            //delete old draft directory
            draftDir.delete();
            ProjectBuilder1 builder = new ProjectBuilder1(draftDir);
            try {
                builder.commit();
                Project1 projectDom = project1;
                FileWriter writer = new FileWriter(builder.getProjectFile());
                try {
                    JSON.writeJSONStringTo(projectDom, writer);
                } finally {
                    writer.close();
                }
                Log.d(TAG, "save draft success: " + draftId);
                return true;
            } catch (Exception e) {
                // abandon is called only when commit or the JSON write fails; the method then
                // falls through and returns false.
                builder.abandon();
                Log.e(TAG, "runSave: ", e);
            }
        }

        return false;
    }

    //保存草稿项目文件
    private SaveDraftResult saveDraft(String subCategory, Map<String, String> extras, Track track) {
        // A new UUID is drawn per call, so saving the same track twice creates two separate
        // drafts.
        SaveDraftResult result = new SaveDraftResult();
        result.draftId = UUID.randomUUID().toString();

        File draftDir = getDraftDir(subCategory, result.draftId);
        ProjectBuilder1 builder = new ProjectBuilder1(draftDir);
        try {
            // The track is added before commit, so the committed project contains only this one
            // track under its root.
            builder.addTrack(track);
            builder.commit();
            Project1 projectDom = builder.getProject();
            File projectFile = builder.getProjectFile();
            FileWriter writer = new FileWriter(projectFile);
            try {
                JSON.writeJSONStringTo(projectDom, writer);
            } finally {
                writer.close();
            }

            // 读取已写入的草稿内容用于调试输出
            FileInputStream inputStream = new FileInputStream(projectFile);
            try {
                // Only a single read is made, so at most the first 1024 bytes of the project file
                // reach the log.
                byte[] bytes = new byte[1024];
                int valueLength = inputStream.read(bytes);
                String value = new String(bytes, 0, valueLength);
                Log.e("draft_debug","--->"+value);
            } finally {
                inputStream.close();
            }

            Log.d(TAG, "save draft success: " + result.draftId);
        } catch (Exception e) {
            builder.abandon();
            Log.e(TAG, "runSave: ", e);
            // Any exception from building, writing or the debug read marks the result as failed
            // after abandoning the builder.
            result.isSuccess = false;
            return result;
        }
        result.isSuccess = true;
        return result;
    }

    /**
     * One-entry cache for loadProject; cachedSubCategory and cachedDraftId record which draft
     * cachedProject came from.
     */
    @Nullable
    private Project1 cachedProject;

    @Nullable
    private String cachedSubCategory;

    @Nullable
    private String cachedDraftId;

    /**
     * Shared by getOriginalPhotoPath, restorePhotoDraft(int, String, String) and
     * restoreDraftGroup, so calling them one after another for the same draft reads the files only
     * once. Callers get the same cached object back, so changes one caller makes to it are seen by
     * the next.
     */
    @Nullable
    private Project1 loadProject(String subCategory, String draftId) {
        // The cache is keyed by subCategory and draftId, so a call with other values loads that
        // draft instead. A failed load returns null, so the next call tries again.
        if (cachedProject == null || !TextUtils.equals(subCategory, cachedSubCategory)
                || !TextUtils.equals(draftId, cachedDraftId)) {
            // findDraftFile does not create directories and returns null when the draft folder is
            // missing.
            File draftDir = findDraftFile(context, subCategory, draftId);
            try {
                cachedProject = ProjectBuilder1.open(draftDir).getProject();
                // The keys are updated only after a successful open, so a failed load never leaves
                // them paired with an older project.
                cachedSubCategory = subCategory;
                cachedDraftId = draftId;
            } catch (Exception e) {
                Log.d(TAG, "restorePhotoDraft read draft error", e);
                return null;
            }
        }

        return cachedProject;
    }

    //还原单个图片版本的草稿
    private boolean restoreTrackGroup(int trackIndex, TrackGroup trackGroup) {
        try {
            List<PasterTrack> pasterTrackList = new ArrayList<>();
            NodeList<?> trackGroupList = trackGroup.getChildNodes();
            for (Node item : trackGroupList) {
                Track child = (Track) item;
                // ----- 还原图片轨道 -----
                if (child instanceof ImageTrack) {
                    // 还原图片标签信息
                    if (child.getExtras() != null) {
                        String tagsData = child.getExtras().get("draft_key_tag");
                        if (!TextUtils.isEmpty(tagsData)) {
                            List<Tag> tags = JSON.parseArray(tagsData, Tag.class);
                            if (draftWorker != null) {
                                draftWorker.restoreTag(trackIndex, tags);
                            }
                        }
                    }
                    if (child.getExtras() != null) {
                    }
                }else if (child instanceof PasterTrack) {
                    // Pasters are collected rather than restored one by one, so the worker gets
                    // them all in a single call after the loop.
                    pasterTrackList.add((PasterTrack)child);
                } else if (child instanceof FilterTrack) {
                    if (child.getExtras() != null) {
                        String filterInfo = child.getExtras().get("draft_key_filter_info");
                        if (!TextUtils.isEmpty(filterInfo) && !"null".equals(filterInfo)) {
                            // Parsing runs even when no worker is set; a malformed value still
                            // throws and ends in the catch below.
                            FilterRes1 filterRes = JSON.parseObject(filterInfo, FilterRes1.class);
                            if (draftWorker != null) {
                                draftWorker.restoreFilter(trackIndex, filterRes);
                            }
                        }
                    }
                } else if (child instanceof DrawingTrack) {
                    if ("draft_key_graffiti".equals(child.getName())) {
                        if (draftWorker != null) {
                            draftWorker.restoreGraffiti(trackIndex, (DrawingTrack) child);
                        }
                    } else if ("draft_key_mosaic".equals(child.getName())) {
                        if (draftWorker != null) {
                            draftWorker.restoreMosaic(trackIndex, (DrawingTrack) child);
                        }
                    }
                }
            }

            if (draftWorker != null) {
                // Called even when the group has no pasters, so the worker always receives a list,
                // possibly empty.
                draftWorker.restorePasters(trackIndex, pasterTrackList);
            }
            return true;
        } catch (Throwable t) {
            // Any Throwable from parsing, casting or a worker callback stops the restore, shows
            // the error toast and returns false; callbacks already made before the failure are not
            // undone.
            if (context != null) {
                ToastUtil.showToast(context, R.string.taopai_restore_draft_error_message);
            }
            Log.e(TAG, "restoreSinglePhotoDraft error", t);
            return false;
        }
    }

    //还原单个图片版本的草稿 (贴纸保存在子轨道组中)
    private boolean restoreTrackGroupWithTags(int trackIndex, TrackGroup trackGroup) {
        try {
            List<PasterTrack> pasterTrackList = new ArrayList<>();
            NodeList<?> trackGroupList = trackGroup.getChildNodes();
            for (Node item : trackGroupList) {
                Track child = (Track) item;
                // ----- 还原图片轨道 -----
                if (child instanceof ImageTrack) {
                    // 还原图片标签信息
                    if (child.getExtras() != null) {
                        String tagsData = child.getExtras().get("draft_key_tag");
                        if (!TextUtils.isEmpty(tagsData)) {
                            List<Tag> tags = JSON.parseArray(tagsData, Tag.class);
                            if (draftWorker != null) {
                                draftWorker.restoreTag(trackIndex, tags);
                            }
                        }
                    }
                    if (child.getExtras() != null) {
                    }
                }else if (child instanceof TrackGroup) {
                    NodeList<?> list = child.getChildNodes();
                    for(Node nodeChild : list){
                        // Each child of the nested group is cast to PasterTrack; a child of any
                        // other type throws, and the catch below turns that into the toast and a
                        // false result.
                        pasterTrackList.add((PasterTrack)nodeChild);
                    }
                    if (draftWorker != null) {
                        // The list is shared across nested groups, so with two such groups the
                        // second call passes the pasters of both groups together.
                        draftWorker.restorePasters(trackIndex, pasterTrackList);
                    }
                } else if (child instanceof FilterTrack) {
                    if (child.getExtras() != null) {
                        String filterInfo = child.getExtras().get("draft_key_filter_info");
                        if (!TextUtils.isEmpty(filterInfo) && !"null".equals(filterInfo)) {
                            FilterRes1 filterRes = JSON.parseObject(filterInfo, FilterRes1.class);
                            if (draftWorker != null) {
                                draftWorker.restoreFilter(trackIndex, filterRes);
                            }
                        }
                    }
                } else if (child instanceof DrawingTrack) {
                    if ("draft_key_graffiti".equals(child.getName())) {
                        if (draftWorker != null) {
                            draftWorker.restoreGraffiti(trackIndex, (DrawingTrack) child);
                        }
                    } else if ("draft_key_mosaic".equals(child.getName())) {
                        if (draftWorker != null) {
                            draftWorker.restoreMosaic(trackIndex, (DrawingTrack) child);
                        }
                    }else{
                        Log.e("draft_debug","----->"+child.getName());
                    }
                }
            }

            return true;
        } catch (Throwable t) {
            if (context != null) {
                ToastUtil.showToast(context, R.string.taopai_restore_draft_error_message);
            }
            Log.e(TAG, "restoreSinglePhotoDraft error", t);
            return false;
        }
    }

    /**
     * 获取草稿文件路径，不存在时逐级创建目录
     */
    private File getDraftDir(String projectId, String uuid) {
        // Builds data/taopai_draft/<projectId>/<uuid>, making each level that is missing one mkdir
        // at a time; for example project "p" and id "x" give taopai_draft/p/x under the app data
        // directory.
        File draftDir = new File(ContextCompat.getDataDir(context), TAOPAI_DRAFT_DIR_NAME);
        if (!draftDir.exists()) {
            draftDir.mkdir();
        }

        draftDir = new File(draftDir, projectId);
        if (!draftDir.exists()) {
            draftDir.mkdir();
        }

        draftDir = new File(draftDir, uuid);
        if (!draftDir.exists()) {
            draftDir.mkdir();
        }

        return draftDir;
    }

    /**
     * 通过项目id和uuid找到草稿文件
     */
    @Nullable
    public static File findDraftFile(Context context, String projectId, String uuid) {
        // Builds the same path as getDraftDir but creates nothing, returning null when the final
        // folder does not exist.
        File draftDir = new File(ContextCompat.getDataDir(context), TAOPAI_DRAFT_DIR_NAME);

        File file = new File(draftDir, projectId);
        File projectDraft = new File(file, uuid);
        if (projectDraft.exists()) {
            return projectDraft;
        }

        return null;
    }

    public static boolean deleteDraft(Context context ,String projectId, String draftId) {
        // An empty id returns false at once; otherwise the single id is handed to the batch
        // delete.
        if (TextUtils.isEmpty(draftId)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(draftId);

        return deleteDrafts(context,projectId, list);
    }

    /**
     * Returns true as soon as the background task is started, not when it finishes, so the caller
     * never learns whether any file was deleted. The false result from doInBackground is only
     * logged.
     */
    public static boolean deleteDrafts(final Context context,final String projectId, ArrayList<String> draftIds) {
        if (context == null || TextUtils.isEmpty(projectId) || draftIds == null || draftIds.size() == 0) {
            return false;
        }

        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = true;
                for (String draftId : params) {
                    // Empty ids and ids without an existing draft directory are skipped without
                    // counting as errors.
                    if (TextUtils.isEmpty(draftId)) {
                        continue;
                    }

                    try {
                        File subfile = findDraftFile(context,projectId, draftId);
                        if (subfile == null || !subfile.exists() || !subfile.isDirectory()) {
                            continue;
                        }

                        // The whole draft directory, including the project file written by
                        // saveDraft, is removed.
                        FileUtil.deleteRecursively(subfile);
                    } catch (Throwable t) {
                        result = false;
                        Log.e(TAG, "deleteDrafts error", t);
                    }
                }

                return result;
            }
        }.execute(draftIds.toArray(new String[0]));

        return true;
    }

    @Override
    @Nullable
    public TrackGroup getDraft(String category, String draftId) {
        // Opens the files directly on each call and does not use or fill the loadProject cache.
        File draftDir = getDraftDir(category, draftId);
        Project1 project1;
        try {
            project1 = ProjectBuilder1.open(draftDir).getProject();
        } catch (Exception e) {
            Log.d(TAG, "restorePhotoDraft read draft error", e);
            return null;
        }

        // A root that is not a TrackGroup is treated like a missing draft and gives null.
        if (!(project1.rootTrack instanceof TrackGroup)) {
            return null;
        }

        return (TrackGroup) project1.rootTrack;
    }

    @Override
    @Nullable
    public Map<String, String> getDraftExtras(String category, String draftId) {
        // Reads from the same path as getDraft; the result is the root's extras as stored, which
        // may itself be null if none were saved.
        File draftDir = getDraftDir(category, draftId);
        Project1 project1;
        try {
            project1 = ProjectBuilder1.open(draftDir).getProject();
        } catch (Exception e) {
            Log.d(TAG, "restorePhotoDraft read draft error", e);
            return null;
        }

        if (!(project1.rootTrack instanceof TrackGroup)) {
            return null;
        }

        return project1.rootTrack.getExtras();
    }

    /**
     * Restores a draft whose pasters sit in a nested track group, loading through the shared cache
     * and passing category as the worker's track index.
     */
    public boolean restoreDraftGroup(int category, String subCategory, String draftId){

        Project1 project1 = loadProject(subCategory, draftId);
        if(project1 != null && project1.rootTrack instanceof TrackGroup){
            TrackGroup trackGroup = (TrackGroup) project1.rootTrack;
            boolean result = restoreTrackGroupWithTags(category, trackGroup);
            Log.d(TAG, project1.rootTrack.toString());
            return result;
        }
        return false;
    }
}
