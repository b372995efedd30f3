/*
 * Loads one material category as a single page of up to PAGE_SIZE items from the catalog's data
 * service, keyed by the category's id, and keeps them as ContentItem nodes in an observable list.
 * hasContent turns true only once a response carries data, and notifyItemChanged puts an element
 * back in place so observers of the list see a change.
 */
package com.taobao.taopai.dlc;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;

import com.taobao.taopai.business.request.paster.MaterialType;
import com.taobao.taopai.business.request.paster.PasterItemBean;

/**
 * One category (style) of materials; its content is the list of its items.
 */
public class StyleContentDirectory extends ContentNode {

    /**
     * Only page 1 is ever requested, so items past the first 80 of a category are not listed.
     */
    static final int PAGE_SIZE = 80;

    private final int type;

    private final MaterialType materialType;

    private final ObservableArrayList<ContentNode> childNodes = new ObservableArrayList<>();

    private boolean loaded;

    public StyleContentDirectory(DownloadableContentCatalog catalog, int type, MaterialType materialType) {
        super(catalog);
        this.type = type;
        this.materialType = materialType;
    }

    @Override
    public String getName() {
        return materialType.name;
    }

    public ObservableList<ContentNode> getChildNodes() {
        return childNodes;
    }

    @Override
    public boolean hasContent() {
        return loaded;
    }

    /**
     * Tells the observers of the list that the item at index changed (e.g. was selected).
     */
    public void notifyItemChanged(ContentItem item, int index) {
        // The identity check skips calls for an item that a reload has moved or removed; setting
        // the same item back makes the list send its change event.
        if (index >= 0 && index < childNodes.size() && childNodes.get(index) == item) {
            childNodes.set(index, item);
        }
    }

    @Override
    protected void doLoadContent() {
        catalog.getDataService()
                .getPasterData(catalog.getBizLine(), 1, PAGE_SIZE, catalog.getAffId(), catalog.getTemplateId(),
                        materialType.categoryId)
                .subscribe((data, error) -> {
                    if (data != null) {
                        // A response without data leaves the old items and loaded as they were;
                        // data whose items are null gives an empty list that still counts as
                        // loaded.
                        childNodes.clear();
                        if (data.items != null) {
                            for (PasterItemBean bean : data.items) {
                                childNodes.add(new ContentItem(catalog, type, bean));
                            }
                        }
                        loaded = true;
                    }
                    onLoadFinished(error);
                });
    }
}
