package com.taobao.taopai.business.edit;

import android.widget.FrameLayout;

/**
 * The editing page as its feature fragments see it.
 */
public interface EditorHost {

    /**
     * The layer above the preview that holds the text views being edited.
     */
    FrameLayout getTextEditorLayer();

    /**
     * The cut feature has applied its range to the project.
     */
    void onCutFinish();
}
