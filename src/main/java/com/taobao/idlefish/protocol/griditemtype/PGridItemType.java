/*
 * Resolves a grid item type string, such as the declared constants, into a GridViewItemTypeBean.
 */
package com.taobao.idlefish.protocol.griditemtype;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.apibean.GridViewItemTypeBean;

public interface PGridItemType extends Protocol {

    /**
     * Each constant's value equals its own name, so the strings can be compared directly with the
     * names.
     */
    public final static String PICTURE = "PICTURE";
    public final static String PICTURE_MAIN_VIEW = "PICTURE_MAIN_VIEW";
    public final static String ADD_PICTURE_ICON = "ADD_PICTURE_ICON";
    public final static String VEDIO = "VEDIO";

    public GridViewItemTypeBean getType(String type);
}
