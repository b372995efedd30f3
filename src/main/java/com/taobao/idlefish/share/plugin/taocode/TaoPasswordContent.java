/*
 * Mutable share input: the executor sends title, url, sourceType, picUrl and businessId, and the
 * tips class uses withUrl, taocodePrefix and taocodeSubfix with the result.
 */
package com.taobao.idlefish.share.plugin.taocode;

import java.util.Map;

public class TaoPasswordContent {
    public String businessId;
    public String url;
    public String sourceType;
    public String text;
    public String title;
    public String subtitle;
    public boolean withUrl;        //拼接文案时是否带上链接
    public String picUrl;        //调用口令接口的参数
    public Map<String, String> params;

    public String taocodePrefix;
    public String taocodeSubfix;
    public String description;
}
