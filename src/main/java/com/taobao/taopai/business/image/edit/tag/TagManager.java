/*
 * Keeps tags in lists grouped by a string key, where an empty key and null share one bucket.
 * addTag stamps each tag with a new, increasing index, and removeTag and updateTag find tags by
 * that index within the key's list. Each change is reported to one optional ITagChangedListener.
 * toJsonArray exports the null-key bucket through fastjson and leaves out guide tags.
 */
package com.taobao.taopai.business.image.edit.tag;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TagManager {
    private final String TAG = "TagManager";

    /**
     * HashMap accepts null as a key, which is where tags with an empty key go.
     */
    private HashMap<String, List<Tag>> tagsByKey;
    private int index;

    private ITagChangedListener listener;
    private static TagManager instance = null;

    public static interface ITagChangedListener {
        public void onTagAdd(Tag tag);

        public void onTagDelete(int index);

        public void onTagUpdate(Tag tag);
    }

    public TagManager() {
        tagsByKey = new HashMap<String, List<Tag>>();
        index = 0;
        listener = null;
    }

    public void setListener(ITagChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Indexes start at 1 and only grow, so within one manager a removed index is never handed out
     * again.
     */
    private int nextIndex() {
        synchronized (this) {
            index += 1;
            return index;
        }
    }

    public void addTag(String key, Tag tag) {
        // "" and null map to the same list, so callers may use either.
        if ("".equals(key)) {
            key = null;
        }
        if (tagsByKey.get(key) == null) {
            tagsByKey.put(key, new ArrayList<Tag>());
        }

        // Overwrites any index the tag already carried.
        tag.setIndex(nextIndex());
        tagsByKey.get(key).add(tag);

        if (listener != null) {
            listener.onTagAdd(tag);
        }
    }

    public void removeTag(String key, int tagIndex) {
        if ("".equals(key)) {
            key = null;
        }
        if (tagsByKey.get(key) != null) {
            List<Tag> tags = tagsByKey.get(key);

            // The break after remove is required: continuing the for-each over the modified list
            // would throw ConcurrentModificationException. Only the first matching tag is removed,
            // and an unknown key or index does nothing and sends no callback.
            for (Tag tag : tags) {
                if (tag.getIndex() == tagIndex) {
                    tags.remove(tag);

                    if (listener != null) {
                        listener.onTagDelete(tagIndex);
                    }

                    break;
                }
            }
        }
    }

    public void updateTag(String key, Tag newTag) {
        if ("".equals(key)) {
            key = null;
        }
        if (tagsByKey.get(key) != null) {
            for (Tag tag : tagsByKey.get(key)) {
                if (tag.getIndex() == newTag.getIndex()) {

                    // The type is copied only when the stored tag already had a name and that name
                    // changes; a first naming keeps the old type.
                    if (!TextUtils.isEmpty(tag.getTagName()) && !tag.getTagName().equals(newTag.getTagName())) {
                        tag.setType(newTag.getType());
                    }

                    tag.setTagName(newTag.getTagName());

                    float posX = newTag.getPosX();
                    float posY = newTag.getPosY();

                    // Negative coordinates are clamped to 0, but when both are exactly -1, the
                    // stored position is left unchanged.
                    posX = posX < 0 ? 0 : posX;
                    posY = posY < 0 ? 0 : posY;

                    if (!(newTag.getPosX() == -1 && newTag.getPosY() == -1)) {
                        tag.setPosX(posX);
                        tag.setPosY(posY);
                    }

                    tag.setDirection(newTag.getDirection());

                    if (listener != null) {
                        // The listener receives newTag, not the stored object that was updated.
                        listener.onTagUpdate(newTag);
                    }

                    break;
                }
            }
        }
    }

    /*
     * 返回非引导标签序列化后的 JSON 数组
     */
    public JSONArray toJsonArray() {
        JSONArray resultTags;

        // Only the null bucket is exported, which holds tags added with a null or "" key; other
        // keys are ignored.
        if (tagsByKey == null || tagsByKey.size() == 0 || tagsByKey.get(null) == null) {
            resultTags = new JSONArray();
        } else {
            JSONArray rawArray = new JSONArray();

            for (Tag tag : tagsByKey.get(null)) {
                if (tag.getType() != Tag.TYPE_GUIDE) {
                    tag.setPosX(tag.getPosX());
                    tag.setPosY(tag.getPosY());
                    rawArray.add(JSON.toJSON(tag));
                }
            }
            resultTags = rawArray;
        }

        return resultTags;
    }
}
