package com.taobao.taopai.dlc;

import com.taobao.taopai.business.request.paster.PasterItemBean;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One material of a style directory; its content is the material's archive, unpacked into the
 * content cache.
 */
public class ContentItem extends ContentNode {

    private final int type;

    private final PasterItemBean item;

    private File contentDir;

    public ContentItem(DownloadableContentCatalog catalog, int type, PasterItemBean item) {
        super(catalog);
        this.type = type;
        this.item = item;
    }

    public PasterItemBean getPasterItem() {
        return item;
    }

    @Override
    public String getName() {
        return item.name;
    }

    @Override
    public boolean hasContent() {
        return contentDir != null;
    }

    /**
     * The folder the archive was unpacked into; null until the content is there.
     */
    public File getContentDir() {
        return contentDir;
    }

    @Override
    protected void doLoadContent() {
        catalog.getCache().addArchiveToCache(type, item.tid, item.zipUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((dir, error) -> {
                    if (dir != null) {
                        contentDir = dir;
                        item.zipPath = dir.getAbsolutePath();
                    }
                    onLoadFinished(error);
                });
    }
}
