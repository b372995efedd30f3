/*
 * Receives the unzip result of a template archive. Failure is reported to the parser with a fixed
 * English reason. Success loads the MLT template from the extracted directory and passes the
 * document to TemplateLoadCallback.
 */
package com.taobao.taopai.business.module.topic;

import android.util.Log;

import com.taobao.taopai.business.music.helper.UnZipManager;
import com.taobao.taopai.business.template.TemplateLoader;

class UnzipListener implements UnZipManager.UnZipListener {

    final TemplateFetchListener listener;

    UnzipListener(TemplateFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void UnZipFailure(UnZipManager.UnZipEvent unZipEvent) {
        listener.parser.reportFailure("template parse fail");
    }

    @Override
    public void UnZipSuccess(UnZipManager.UnZipEvent unZipEvent) {
        Log.i("TemplateUnzip", "UnZipSuccess:path= " + unZipEvent.targetDir.getAbsolutePath());
        // The loader reads the template from the directory the archive was extracted to.
        TemplateLoader mltLoader = new TemplateLoader(unZipEvent.targetDir.getAbsolutePath());

        // The document goes to TemplateLoadCallback, which continues the chain.
        mltLoader.load(new TemplateLoadCallback(this));
    }
}
