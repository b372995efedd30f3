/*
 * Maps a type name onto a GridViewItemType enum constant and returns a bean holding that
 * constant's rid and the given name, or null when no constant matches.
 */
package com.taobao.idlefish.post.gridview.item;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.apibean.GridViewItemTypeBean;
import com.taobao.idlefish.protocol.griditemtype.PGridItemType;

@FishModule(protocol = "com.taobao.idlefish.protocol.griditemtype.PGridItemType")
public class GridItemType implements PGridItemType {
    @Override
    public GridViewItemTypeBean getType(String type) {
        try {
            // valueOf throws for a null or unknown name; the catch below turns that into a null
            // result.
            GridViewItemType gridViewItemType = GridViewItemType.valueOf(type);
            GridViewItemTypeBean gridViewItemTypeBean = new GridViewItemTypeBean();
            gridViewItemTypeBean.rid = gridViewItemType.getRid();
            gridViewItemTypeBean.type = type;
            return gridViewItemTypeBean;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
