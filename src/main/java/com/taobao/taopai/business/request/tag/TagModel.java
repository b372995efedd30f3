package com.taobao.taopai.business.request.tag;

import java.io.Serializable;
import java.util.List;

/**
 * The tag page's data for an item: the recommended tag texts and the input hints.
 */
public class TagModel implements Serializable {
    public List<AnchorTextDO> anchorTextDOList;
    public List<AnchorTipDO> anchorTipDOList;

    public static class AnchorTextDO implements Serializable {
        public String text;
    }

    public static class AnchorTipDO implements Serializable {
        public String tip;
    }
}
