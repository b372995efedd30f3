package com.taobao.taopai.business.qianniu.request;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the shop's goods.
 */
public class FetchGoodsResultModel {

    public List<GoodsItemDTO> data;

    public boolean hasNext;

    public int pageIndex;

    public int pageSize;

    public int totalNum;

    /**
     * One goods item.
     */
    public static class GoodsItemDTO implements Serializable {
        public String itemId;
        public String title;
        public String category;
        public String categoryId;
        public String picUrl;
    }
}
