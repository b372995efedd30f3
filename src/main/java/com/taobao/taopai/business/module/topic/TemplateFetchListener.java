/*
 * Receives the result of the template download. On success it unzips the archive next to the
 * downloaded file and hands over to UnzipListener. On failure it reports the localized
 * template-load error through the parser. Download start and progress are ignored.
 */
package com.taobao.taopai.business.module.topic;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.music.helper.FileFetcher;
import com.taobao.taopai.business.music.helper.UnZipManager;

import java.io.File;

class TemplateFetchListener implements FileFetcher.FetchListener {

    final RecordTemplateParser parser;

    TemplateFetchListener(RecordTemplateParser parser) {
        this.parser = parser;
    }

    @Override
    public void onFetchSuccess(FileFetcher.FetchEvent fetchEvent) {
        // A success without a file ends the chain quietly. Neither a model nor a failure reaches
        // the callback.
        if (null == fetchEvent.file) {
            return;
        }
        // The archive is unzipped into template_unzip_dir beside the downloaded file; the
        // directory is created first if it is missing.
        File unzipDir = new File(fetchEvent.file.getParentFile(), "template_unzip_dir");
        if (!unzipDir.exists()) {
            unzipDir.mkdirs();
        }
        UnZipManager unZipManager = UnZipManager.getInstance(parser.context);

        // The fetch event is handed on to the unzipper. The new listener keeps this one so that
        // later stages can reach the parser.
        unZipManager.unzip(fetchEvent, unzipDir, new UnzipListener(this));
    }

    @Override
    public void onFetchFailure(FileFetcher.FetchEvent fetchEvent) {
        // Every fetch failure maps to the same localized message; details from the event are not
        // passed on.
        parser.reportFailure(parser.context.getString(R.string.taopai_template_load_error));
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onFetchProgress(int percent) {

    }
}
