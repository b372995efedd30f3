/*
 * Serializable record for one image tag: its text, its direction string ("left" or "right", as
 * OnionLabel uses), its normalized position, an item id and a cover URL. index, type, realX and
 * realY are transient, so Java serialization drops them. TagManager assigns index and reads type
 * to leave guide tags out of its JSON.
 */
package com.taobao.taopai.business.image.edit.tag;

import java.io.Serializable;

public class Tag implements Serializable {
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_GUIDE = 1;

    private String direction;
    private String tagName;
    /**
     * -1 marks an unset position; TagManager.updateTag keeps the stored position when both
     * coordinates are -1.
     */
    private float posX = -1;
    private float posY = -1;
    private String itemId = "";
    private String coverUrl = "";
    /**
     * Assigned by TagManager.addTag and used to find the tag for updates and removal.
     */
    private transient int index;
    private transient int type = TYPE_NORMAL;

    private transient float realX;
    private transient float realY;

    public float getRealX() {
        return realX;
    }

    public void setRealX(float realX) {
        this.realX = realX;
    }

    public float getRealY() {
        return realY;
    }

    public void setRealY(float realY) {
        this.realY = realY;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDirection() {
        return direction;
    }

    public int getIndex() {
        return index;
    }

    public String getItemId() {
        return itemId;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public String getTagName() {
        return tagName;
    }

    public int getType() {
        return type;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setType(int type) {
        this.type = type;
    }

}
