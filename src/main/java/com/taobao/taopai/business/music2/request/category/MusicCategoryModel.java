package com.taobao.taopai.business.music2.request.category;

import java.io.Serializable;
import java.util.List;

/**
 * The music categories; the first one is the recommended list.
 */
public class MusicCategoryModel implements Serializable {
    public List<CategoryInfo> result;

    public static class CategoryInfo implements Serializable {
        public int tag;
        public String name;
        public String logo;
    }
}
