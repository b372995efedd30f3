/*
 * Mutable carrier for one selection's settings; the defaults are video-or-image mode and the item
 * auction type, and params starts empty for callers to fill in.
 */
package com.taobao.idlefish.mms;

import com.taobao.idlefish.protocol.mms.ActionDone;
import com.taobao.idlefish.protocol.mms.PMultiMediaSelector;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次选择/编辑：模式、宝贝类型、交给媒体模块的参数和结束回调
 */
public class Transaction {
    public int mode = PMultiMediaSelector.MODE_VIDEO_OR_IMG;
    public String auctionType = PMultiMediaSelector.AUCTION_TYPE_ITEM;
    public final Map<String, String> params = new HashMap<>();
    public ActionDone actionDone;
}
