package com.taobao.taopai.business.request.share;

import java.io.Serializable;

/**
 * One goods item shown with the video.
 */
public class GoodsDetail implements Serializable {

    public String itemId;

    public String title;

    public String picUrl;

    public String price;
}
