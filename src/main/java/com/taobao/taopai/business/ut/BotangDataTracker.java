/*
 * Static helpers that record draft save and restore button events on Page_ImageEdit through
 * TPUTUtil.commit, each carrying only the business type and scene from the given params.
 */
package com.taobao.taopai.business.ut;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.util.TPUTUtil;

import java.util.Map;

public class  BotangDataTracker {

    public static final String KEY_BIZ_TYPE = "biz_type";
    public static final String KEY_BIZ_SCENE = "biz_scene";

    /**
     * params must be non-null because its fields are read directly.
     */
    public static void commitDraftRestore(TaopaiParams params) {
        Map<String, String> propertyMap = new TPUTUtil.CommonMap<>();
        propertyMap.put(KEY_BIZ_TYPE, params.bizType);
        propertyMap.put(KEY_BIZ_SCENE, params.bizScene);
        TPUTUtil.commit("Page_ImageEdit","Button","DraftRestore", propertyMap);
    }

    public static void commitDraftSave(TaopaiParams params) {
        Map<String, String> propertyMap = new TPUTUtil.CommonMap<>();
        propertyMap.put(KEY_BIZ_TYPE, params.bizType);
        propertyMap.put(KEY_BIZ_SCENE, params.bizScene);
        TPUTUtil.commit("Page_ImageEdit","Button","DraftSave", propertyMap);
    }

}
