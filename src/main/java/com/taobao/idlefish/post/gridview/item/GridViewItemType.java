package com.taobao.idlefish.post.gridview.item;

import com.taobao.idlefish.R;

/**
 * The cells of the publish page's picture grid, each with its layout. Names are the
 * PGridItemType keys, spelled as they are (VEDIO).
 */
public enum GridViewItemType {
    PICTURE(R.layout.post_grid_item_picture),
    PICTURE_MAIN_VIEW(R.layout.post_grid_item_picture_main_view),
    ADD_PICTURE_ICON(R.layout.post_grid_item_add_picture_icon),
    VEDIO(R.layout.post_grid_item_video);

    private final int rid;

    GridViewItemType(int rid) {
        this.rid = rid;
    }

    public int getRid() {
        return rid;
    }
}
