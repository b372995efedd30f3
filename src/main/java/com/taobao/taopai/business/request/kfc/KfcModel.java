package com.taobao.taopai.business.request.kfc;

import java.io.Serializable;

/**
 * The content check of tags: whether they may be used, and the hint when not.
 */
public class KfcModel implements Serializable {
    public boolean valid;
    public String resultTip;
}
