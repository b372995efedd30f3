/*
 * Turns a block's template description, a JSON object with name, version and url, into a Template
 * and then into the DinamicX engine's template item; a version that is absent or not an integer
 * leaves 0.
 */
package com.taobao.idlefish.dx.base.template;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

/**
 * 区块数据里的模板描述：{"name", "version", "url"}
 */
public class TemplateUtils {

    public static class Template {
        public String name;
        public long version;
        public String url;

        public DXTemplateItem toDXTemplateItem() {
            DXTemplateItem item = new DXTemplateItem();
            item.name = name;
            item.version = version;
            item.templateUrl = url;
            return item;
        }
    }

    public static Template parseTemplate(JSONObject templateObj) {
        Template template = new Template();
        template.name = templateObj.getString("name");
        // The version may arrive as a number or a string, so it goes through String.valueOf: 12
        // and "12" both give 12, while "1.0" throws and gives 0.
        Object version = templateObj.get("version");
        if (version != null) {
            try {
                template.version = Long.parseLong(String.valueOf(version));
            } catch (NumberFormatException e) {
                template.version = 0;
            }
        }
        template.url = templateObj.getString("url");
        return template;
    }
}
