package com.taobao.taopai.business.template;

import com.taobao.taopai.business.template.mlt.MLTDocumentElement;

import java.io.File;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the template document of an unpacked template folder ("template.xml", else the first
 * ".xml" or ".mlt" file in it) off the main thread.
 */
public class TemplateLoader {

    private final String dirPath;

    public TemplateLoader(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * The consumer gets the document on the main thread, or null when there is none or it can't be
     * read.
     */
    public void load(final Consumer<MLTDocumentElement> consumer) {
        Single.fromCallable(() -> MLTDocumentElement.parse(findDocument(new File(dirPath))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((document, error) -> consumer.accept(document));
    }

    static File findDocument(File dir) throws java.io.FileNotFoundException {
        File file = new File(dir, "template.xml");
        if (file.isFile()) {
            return file;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (f.getName().endsWith(".xml") || f.getName().endsWith(".mlt"))) {
                    return f;
                }
            }
        }
        throw new java.io.FileNotFoundException("no template document in " + dir);
    }
}
