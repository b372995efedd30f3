/*
 * A goods list row that adds a selected flag to the goods item fields title, category, picUrl and
 * itemId.
 */
package com.taobao.taopai.business.module.upload;

import com.taobao.taopai.business.qianniu.request.FetchGoodsResultModel;

public class GoodsListItemModel extends FetchGoodsResultModel.GoodsItemDTO{

    public boolean selected;

    public GoodsListItemModel(){
    }

    /**
     * Copies the four fields from an existing item and starts unselected; dto must not be null.
     */
    public GoodsListItemModel(FetchGoodsResultModel.GoodsItemDTO dto){
        this(dto.title,dto.category,dto.picUrl,dto.itemId);
    }

    public GoodsListItemModel(String title,String category,String picUrl,String itemId){
        // Chains to the full constructor with selected set to false.
        this( title, category, picUrl, itemId,false);
    }

    public GoodsListItemModel(String title,String category,String picUrl,String itemId,boolean selected){
        this.title = title;
        this.category = category;
        this.picUrl = picUrl;
        this.itemId = itemId;
        this.selected = selected;
    }
}
