/*
 * Keeps a tag list and a tag label on the recorder screen in step with RecorderModel. The
 * constructor finds both views, attaches a RecordTagAdapter built on the same model, and sets the
 * list's first visibility. bindTagInfo() copies the model's current tag into the label, and
 * updateVisibility() shows the list only while a tag can still be picked.
 */
package com.taobao.taopai.business.record;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.recordtag.TagInfo;
import com.taobao.taopai.business.ut.RecordPageTracker;

public class RecordTagBinding {

    public RecorderModel model;
    public TaopaiParams taopaiParams;

    public RecordTagAdapter adapter;
    public RecyclerView recyclerView;
    public TextView tagText;

    public RecordTagBinding(View rootView, RecorderModel model, TaopaiParams taopaiParams) {
        this.model = model;
        this.taopaiParams = taopaiParams;

        recyclerView = rootView.findViewById(R.id.rv_record_tag);
        adapter = new RecordTagAdapter(model);
        recyclerView.setAdapter(adapter);
        tagText = rootView.findViewById(R.id.tv_tag);

        updateVisibility();
    }

    public void bindTagInfo() {
        TagInfo info = model.getCurrentTag();
        // A null current tag clears the label and skips the tracking call below.
        String s = info != null ? info.desc : "";
        setTagText(s);
        if (info != null) {
            RecordPageTracker.TRACKER.trackTagSwitch(info, taopaiParams);
        }
    }

    public void updateVisibility() {
        boolean isNeedTag = adapter.getItemCount() > 0;

        // Visible only when not recording, the params enable record tags, no clip exists yet and
        // the adapter has at least one item. Otherwise it is INVISIBLE, which still keeps its
        // layout space.
        int visibility = !model.isRecording() && taopaiParams.isMaterialRecordTag()
                && model.isClipEmpty() && isNeedTag ? View.VISIBLE : View.INVISIBLE;
        recyclerView.setVisibility(visibility);

        // Refreshes the rows on every call, whether or not the visibility changed.
        adapter.notifyDataSetChanged();
    }

    public void setTagText(String text) {
        tagText.setText(text);
    }
}
