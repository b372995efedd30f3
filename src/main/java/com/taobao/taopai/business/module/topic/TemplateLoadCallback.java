/*
 * Reacts to a loaded MLT template document. It stores the document in the parser, extracts clips
 * and filters through setData, and starts a catalog download for each of the audio, face-filter
 * paster and table filter that the document names. A download that succeeds writes its result into
 * the parser, clears its pending flag and calls dispatchIfReady, so the model goes out once
 * nothing is outstanding. All shared state lives in the parser, reached through
 * owner.listener.parser.
 */
package com.taobao.taopai.business.module.topic;

import android.text.TextUtils;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.template.mlt.MLTDocumentElement;
import com.taobao.tixel.api.content.FilterDocument2;
import com.taobao.tixel.api.content.StickerDocuments;
import com.taobao.tixel.dom.v1.Track;

import io.reactivex.functions.Consumer;

import java.io.File;

class TemplateLoadCallback implements Consumer<MLTDocumentElement> {

    final UnzipListener owner;

    TemplateLoadCallback(UnzipListener owner) {
        this.owner = owner;
    }

    @Override
    public void accept(MLTDocumentElement mltDocumentElement) throws Exception {
        // Called by TemplateLoader with the parsed document.
        onTemplateLoaded(mltDocumentElement);
    }

    /**
     * Stores the document, then starts up to three downloads. Each pending flag is set before its
     * subscribe, so a result delivered at once still finds the flag set. The final
     * dispatchIfReady sends the model immediately when nothing needed downloading.
     */
    public void onTemplateLoaded(MLTDocumentElement mltElement) {
        // A null document is reported as the template-load error, and nothing else runs.
        if (null == mltElement) {
            owner.listener.parser.reportFailure(owner.listener.parser.context.getString(R.string.taopai_template_load_error));
            return;
        }
        owner.listener.parser.mltElement = mltElement;
        // A nonzero setData code becomes the failure reason, so a document with no producers
        // reports "1".
        int ret = owner.listener.parser.setData(mltElement);
        if (ret != RecordTemplateParser.ERROR_NONE) {
            owner.listener.parser.reportFailure(ret + "");
            return;
        }

        // An empty or null audio id means there is nothing to download, so audioPending is left as
        // it is.
        final String tid = ProjectCompat.getAudioResourceId((Track) owner.listener.parser.audioTrack);
        if (!TextUtils.isEmpty(tid)) {
            owner.listener.parser.audioPending = true;
            // The two-argument handler receives either the downloaded file or the error.
            owner.listener.parser.catalog.fetchMusic(tid, ProjectCompat.getAudioResourceType(owner.listener.parser.audioTrack))
                    .subscribe(this::onAudioDownloaded);
        }

        if (null != owner.listener.parser.faceFilter && null!=owner.listener.parser.faceFilter.getResourceId()) {
            owner.listener.parser.pasterPending = true;
            // The paster's tid is recorded before the download so the model carries it. Its other
            // fields are filled in from the downloaded item.
            owner.listener.parser.pasterItem.tid = owner.listener.parser.faceFilter.getResourceId();
            owner.listener.parser.catalog.fetchPaster(owner.listener.parser.faceFilter.getResourceId())
                    .subscribe(this::onPasterLoaded);
        } else {
            // Without a face filter resource id, the model carries no paster item.
            owner.listener.parser.pasterItem = null;
        }

        if (null!=owner.listener.parser.tableFilter && null!=owner.listener.parser.tableFilter.getResourceId()){
            owner.listener.parser.filterPending = true;
            final String filterTid = owner.listener.parser.tableFilter.getResourceId();
            // The downloaded filter file is parsed into a FilterRes1 before the handler runs. A
            // parse exception reaches the handler as the error.
            owner.listener.parser.catalog.fetchFilter(filterTid)
                    .map(file -> createFilterRes(filterTid, file))
                    .subscribe(this::onFilterLoaded);
        }

        owner.listener.parser.dispatchIfReady();
    }

    final void onPasterLoaded(PasterItemBean item,Throwable error) {
        // A failed paster download still lets the model go out, with pasterItem null.
        if (item != null) {
            owner.listener.parser.pasterItem.zipUrl = item.zipUrl;
            // materialType is set to the fixed value "9" for every paster built here.
            owner.listener.parser.pasterItem.materialType = "9";
            owner.listener.parser.pasterItem.zipPath = item.zipPath;
        } else {
            owner.listener.parser.pasterItem = null;
        }
        owner.listener.parser.pasterPending = false;
        owner.listener.parser.dispatchIfReady();
    }

    final void onAudioDownloaded(File file, Throwable error) {
        // Only success clears the flag and dispatches. A failed download reports the error's
        // message, and the flag left set keeps any model from being sent.
        if (null != file) {
            owner.listener.parser.audioPending = false;
            ProjectCompat.setAudioPath(owner.listener.parser.audioTrack, file.getAbsolutePath());
            owner.listener.parser.dispatchIfReady();
        } else {
            owner.listener.parser.reportFailure(error.getMessage());
        }
    }

    final void onFilterLoaded(FilterRes1 item,Throwable error){
        // Both branches clear the flag, so a failed filter never blocks the model; on failure,
        // filterRes is null.
        if (item!=null){
            owner.listener.parser.filterPending = false;
            owner.listener.parser.filterRes = item;
        }else {
            owner.listener.parser.filterPending = false;
            owner.listener.parser.filterRes = null;
        }
        owner.listener.parser.dispatchIfReady();
    }

    /**
     * Builds the filter entry from the config in the downloaded file and uses the config's title
     * as the name. Any parse exception propagates into the stream.
     */
    static final FilterRes1 createFilterRes(String tid, File file) throws Exception {
        FilterDocument2 filterDocument = StickerDocuments.parseFilterConfig(file);
        FilterRes1 filterRes = new FilterRes1();
        filterRes.tid = tid;
        filterRes.status = 1;
        filterRes.name = StickerDocuments.getFilterTitle(filterDocument);
        return filterRes;
    }
}
