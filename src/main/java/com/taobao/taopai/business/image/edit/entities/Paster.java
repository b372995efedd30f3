/*
 * Serializable holder of one image URL string, null until set and never checked.
 */
package com.taobao.taopai.business.image.edit.entities;

import java.io.Serializable;

/**
 * 贴纸: its image address.
 */
public class Paster implements Serializable {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
