/*
 * A plain serializable data holder for one goods card, made of getters and setters with no logic
 * of its own. MessageCenterSupport fills a list of these from a JSON array with fastjson, which
 * matches JSON keys to the getter and setter names. PublishModel reads only the id of each card,
 * to build the list of goods ids to publish. The tags list and ext map are stored by reference, so
 * a caller that changes them afterwards changes the card too.
 */
package com.taobao.taopai.business.share;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class GoodCard implements Serializable, IMTOPDataObject {

    /**
     * Only this field is read elsewhere. A card whose id is null or empty is skipped when
     * PublishModel collects ids, so such a card counts toward the card total but sends no id.
     */
    private String id;
    private String picUrl;
    private String title;
    private String price;
    private String attr;
    private String actionUrl;
    private long createTime;
    private List<String> tags;
    private boolean disabled;
    private Map<String, String> ext;
    private int saleType;
    private int sourceID;

    public String getActionUrl() {
        return actionUrl;
    }

    public String getAttr() {
        return attr;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPrice() {
        return price;
    }

    public int getSaleType() {
        return saleType;
    }

    public int getSourceID() {
        return sourceID;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public void setSourceID(int sourceID) {
        this.sourceID = sourceID;
    }

    /**
     * The list is kept as given, not copied, so later changes made by the caller show through this
     * card.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
