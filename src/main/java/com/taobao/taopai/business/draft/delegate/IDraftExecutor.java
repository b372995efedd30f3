/*
 * Declares how photo drafts are saved, read and restored, keyed by category, subcategory and draft
 * id. Restoring puts each part of a draft back through the IDraftWorker supplied by
 * setDraftWorker. Extras are string maps that are stored with a draft and can be read or updated
 * later.
 */
package com.taobao.taopai.business.draft.delegate;

import com.taobao.taopai.business.draft.model.SaveDraftResult;
import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.List;
import java.util.Map;

/**
 * Saves and restores photo drafts.
 */
public interface IDraftExecutor {

    void setDraftWorker(IDraftWorker draftWorker);

    String getOriginalPhotoPath(int category, String subCategory, String draftId);

    boolean restorePhotoDraft(int category, String subCategory, String draftId);

    boolean restorePhotoDraft(String subCategory, String draftId);

    /**
     * Gives one SaveDraftResult for each draft that was saved.
     */
    List<SaveDraftResult> savePhotoDraft(String subCategory, Map<String, String> extras, Project project);

    boolean updateDraftExtras(String subCategory, String draftId, Map<String, String> extras);

    TrackGroup getDraft(String category, String draftId);

    Map<String, String> getDraftExtras(String category, String draftId);

    boolean restoreDraftGroup(int category, String subCategory, String draftId);
}
