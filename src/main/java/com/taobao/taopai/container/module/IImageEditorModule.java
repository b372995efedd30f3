package com.taobao.taopai.container.module;

import android.content.Context;
import android.content.Intent;

import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;

/**
 * A panel or overlay of the image editor: it keeps its work per page in the draft and merges its
 * overlay into a page's bitmap.
 */
public interface IImageEditorModule {

    void merge(int index, Context context, int width, int height, Object baseBitmap, ImageMergeCallback callback);

    void saveDraft(DraftHelperV2 helper);

    void restoreDraft(int subProject, Object projectObject);

    void commit();

    void rollback();

    void updateState(String state, Object data);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
