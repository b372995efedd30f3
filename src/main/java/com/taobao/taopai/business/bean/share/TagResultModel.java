/*
 * Holds a tag response as plain serializable beans. A TagResultModel has a list of groups, and
 * each group has an id, a name and an ArrayList of tags, each tag with an id and a name.
 */
package com.taobao.taopai.business.bean.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Video tags offered for publishing, in groups; one tag is picked from each group.
 */
public class TagResultModel implements Serializable {

    /**
     * Null until setGroups() is called. The getter returns the stored list itself, so a caller's
     * changes to it change this model.
     */
    private List<GroupBean> groups;

    public List<GroupBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupBean> groups) {
        this.groups = groups;
    }

    /**
     * Must stay Serializable, because serializing a TagResultModel also serializes every group in
     * its list. The same holds for TagsBean inside each group.
     */
    public static class GroupBean implements Serializable {
        private String categoryId;
        private String categoryName;
        /**
         * Declared as ArrayList, which is Serializable, rather than List. Like the groups field,
         * it is null until set, and the getter hands out the stored list itself.
         */
        private ArrayList<TagsBean> tags;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public ArrayList<TagsBean> getTags() {
            return tags;
        }

        public void setTags(ArrayList<TagsBean> tags) {
            this.tags = tags;
        }

        public static class TagsBean implements Serializable {
            private String tagId;
            private String name;

            public String getTagId() {
                return tagId;
            }

            public void setTagId(String tagId) {
                this.tagId = tagId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
