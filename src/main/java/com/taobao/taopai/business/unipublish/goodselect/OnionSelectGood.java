package com.taobao.taopai.business.unipublish.goodselect;

import java.io.Serializable;

/**
 * A good the user picked to tag.
 */
public class OnionSelectGood implements Serializable {
    private String itemId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
