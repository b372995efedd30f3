/*
 * doLoadContent asks the catalog's data service for the material types of its scene. When types
 * arrive, it replaces childNodes with one StyleContentDirectory per type and sets loaded, which
 * makes hasContent true and stops further loadContent calls. When no types arrive, the old
 * children and flag stay as they were, so the node can load again.
 */
package com.taobao.taopai.dlc;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;

import com.taobao.taopai.business.request.paster.MaterialType;

/**
 * The materials of one kind (e.g. face stickers) of the catalog's scene; its content is the list
 * of their styles.
 */
public class CategoryDirectory extends ContentNode {

    /**
     * The cache content type handed to every child style directory.
     */
    private final int type;

    private final String name;

    /**
     * Observable so that a list callback registered on it updates an adapter as children are
     * cleared and added.
     */
    private final ObservableArrayList<ContentNode> childNodes = new ObservableArrayList<>();

    private boolean loaded;

    public CategoryDirectory(DownloadableContentCatalog catalog, int type, String name) {
        super(catalog);
        this.type = type;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public ObservableList<ContentNode> getChildNodes() {
        return childNodes;
    }

    @Override
    public boolean hasContent() {
        return loaded;
    }

    @Override
    protected void doLoadContent() {
        catalog.getDataService()
                .getMaterialTypes(catalog.getAffId(), catalog.getBizLine(), catalog.getTemplateId(), 2)
                .subscribe((types, error) -> {
                    if (types != null) {
                        // Clearing first keeps a repeated load from duplicating styles; every add
                        // fires a list change.
                        childNodes.clear();
                        for (MaterialType materialType : types) {
                            childNodes.add(new StyleContentDirectory(catalog, type, materialType));
                        }
                        loaded = true;
                    }
                    // Runs whether or not types came back, so loading always ends; an error is
                    // kept only to be reported.
                    onLoadFinished(error);
                });
    }
}
