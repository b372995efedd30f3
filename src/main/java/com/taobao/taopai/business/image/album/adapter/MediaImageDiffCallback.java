/*
 * Tells DiffUtil how two MediaImage lists relate. Items count as the same when their ids match,
 * and their contents count as the same only when both paths are non-empty and equal. The
 * constructor takes the new list first and the old list second.
 */
package com.taobao.taopai.business.image.album.adapter;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.util.Collections;

import java.util.List;

public class MediaImageDiffCallback extends DiffUtil.Callback {

    private List<MediaImage> newItems;

    private List<MediaImage> oldItems;

    private int count;

    public MediaImageDiffCallback(List<MediaImage> newItems, List<MediaImage> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MediaImage newItem = newItems.get(newItemPosition);
        MediaImage oldItem = oldItems.get(oldItemPosition);
        // A null entry on either side counts as changed, so its row is rebound.
        if (newItem == null || oldItem == null) {
            return false;
        }

        String newPath = newItem.getPath();
        String oldPath = oldItem.getPath();
        // Empty paths never compare equal; two images whose paths are both empty are still
        // reported as changed.
        if (TextUtils.isEmpty(newPath) || TextUtils.isEmpty(oldPath)) {
            return false;
        }
        return newPath.equals(oldPath);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        MediaImage newItem = newItems.get(newItemPosition);
        MediaImage oldItem = oldItems.get(oldItemPosition);
        // Identity is the id alone, so the same id with a new path is reported as a content
        // change, not as a removal plus an insertion.
        return newItem.getId() == oldItem.getId();
    }

    @Override
    public int getNewListSize() {
        // The Collections helper guards the size, so a list it treats as empty reports 0.
        if (Collections.isEmpty(newItems)) {
            return 0;
        }
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        if (Collections.isEmpty(oldItems)) {
            return 0;
        }
        return oldItems.size();
    }
}
