/*
 * A JSON model of one mandatory stream combination: a reprocessable flag and its description text.
 */
package com.taobao.tixel.tracking.model.android.camera2;

import com.alibaba.fastjson.annotation.JSONField;

public class MandatoryStreamCombinationReport {

    @JSONField(name = "reprocessable")
    public boolean reprocessable;

    @JSONField(name = "description")
    public CharSequence description;

}
