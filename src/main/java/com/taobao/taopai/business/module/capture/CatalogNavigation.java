/*
 * Tracks which downloadable content item is selected across the paster pages, and puts off a
 * selection until that item's content has loaded. selectItem either selects at once or starts a
 * load, which registers a property callback on the loading item. When that item reports content,
 * onItemPropertyChanged clears the loading slot and makes the item the selection. Each selection
 * change redraws the old and new rows through their directories' notifyItemChanged and notifies
 * bindings, so getSelectedBean is read again. Only one item loads at a time, because starting a
 * new load detaches the callback from the previous item.
 */
package com.taobao.taopai.business.module.capture;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.Observable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.dlc.CategoryDirectory;
import com.taobao.taopai.dlc.ContentItem;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.dlc.StyleContentDirectory;

public class CatalogNavigation extends BaseObservable {

    private final DownloadableContentCatalog catalog;
    private final CategoryDirectory categoryDirectory;

    private ContentItem selectedItem;

    private StyleContentDirectory selectedDirectory;

    /**
     * -1 means nothing is selected; kept in step with selectedDirectory and selectedItem.
     */
    private int currentIndex = -1;

    private ContentItem loadingItem;

    private StyleContentDirectory loadingDirectory;

    private int loadingIndex;

    public CatalogNavigation(final DownloadableContentCatalog catalog, final CategoryDirectory category) {
        this.catalog = catalog;
        this.categoryDirectory = category;
    }

    private final Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int propertyId) {
            onItemPropertyChanged();
        }
    };

    /**
     * Runs on any property change of the loading item, but acts only once hasContent is true. The
     * fields are copied to locals first because startLoading(null, null, -1) clears them and
     * unregisters this callback, so the finished item stops reporting before it is selected.
     */
    private void onItemPropertyChanged() {
        if (loadingItem != null && loadingItem.hasContent()) {
            final ContentItem item = loadingItem;
            final StyleContentDirectory dir = loadingDirectory;
            final int index = loadingIndex;
            startLoading(null, null, -1);
            setSelected(dir, item, index);
        }
    }

    /**
     * Returns early when item is already the selection, so a repeat fires no notifications. The
     * old values are captured first so that, after the fields change, the previously selected row
     * can be redrawn as unselected in its own directory.
     */
    private void setSelected(@Nullable final StyleContentDirectory dir, @Nullable final ContentItem item, int index) {
        final StyleContentDirectory oldDir = selectedDirectory;
        final ContentItem oldItem = selectedItem;
        final int oldIndex = currentIndex;

        if (selectedItem == item) {
            return;
        }

        selectedDirectory = dir;
        selectedItem = item;
        currentIndex = index;

        if (null != oldDir && null != oldItem) {
            oldDir.notifyItemChanged(oldItem, oldIndex);
        }

        if (null != selectedDirectory && null != selectedItem) {
            selectedDirectory.notifyItemChanged(selectedItem, currentIndex);
        }

        // notify bindings of the new selection
        notifyPropertyChanged(15);
    }

    /**
     * Replaces any pending load, and a null item only cancels it. The callback must come off the
     * previous item before the field is overwritten, or that item could still finish later and
     * become selected.
     */
    private void startLoading(@Nullable final StyleContentDirectory dir, @Nullable final ContentItem item, int index) {

        if (null != loadingItem) {
            loadingItem.removeOnPropertyChangedCallback(onPropertyChanged);
        }

        loadingDirectory = dir;
        loadingItem = item;
        loadingIndex = index;

        if (null != loadingItem) {
            loadingItem.addOnPropertyChangedCallback(onPropertyChanged);
            loadingItem.loadContent();
        }
    }

    public void reset() {
        setSelected(null, null, -1);
        startLoading(null, null, -1);
    }

    @Bindable
    public PasterItemBean getSelectedBean() {
        return selectedItem != null ? selectedItem.getPasterItem() : null;
    }

    public CategoryDirectory getCategoryDirectory() {
        return categoryDirectory;
    }

    /**
     * Any pending load is cancelled first, so the latest tap wins. For example, tapping A (not
     * loaded) and then B (loaded) selects B, and A finishing later changes nothing.
     */
    public void selectItem(@NonNull StyleContentDirectory dir, @NonNull ContentItem item, int index) {
        startLoading(null, null, -1);
        if (!item.hasContent()) {
            // load first; selection follows once the content arrives
            startLoading(dir, item, index);
        } else if (!isSelected(item) || item.getPasterItem().itemId == null) {
            setSelected(dir, item, index);
        }
    }

    public boolean isSelected(ContentItem item) {
        // Compares by reference, so only the very same ContentItem instance counts as selected.
        return selectedItem == item ? true : false;
    }

    /**
     * The material of the selected item, or null.
     */
    public PasterItemBean getCurrentItem() {
        return getSelectedBean();
    }
}
