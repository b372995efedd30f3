/*
 * Callback through which MusicCategoryAdapter reports a tapped category row.
 */
package com.taobao.taopai.business.music2.adapter;

import com.taobao.taopai.business.music2.request.category.MusicCategoryModel;

/**
 * ******************************************
 * Package Name:com.taobao.taopai.business.music2.adapter
 * <p>
 * 音乐分类的Adapter的回调
 * <p>
 * *******************************************
 */

public interface OnCategorySelectListener {
    /**
     * Receives the bound adapter position and the category shown in that row.
     */
    void categorySelected(int position, MusicCategoryModel.CategoryInfo info);
}
