package com.taobao.taopai.business.template.mlt;

import java.util.HashMap;
import java.util.Map;

/**
 * A &lt;filter&gt; of a template producer: its service and properties.
 */
public class MLTFilterElement {

    public String service;

    public final Map<String, String> properties = new HashMap<>();

    /**
     * The id of the material the filter uses on the content server.
     */
    public String getResourceId() {
        return properties.get("resource_id");
    }
}
