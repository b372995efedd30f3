package com.taobao.taopai.business.template.mlt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A producer of a template document (a &lt;producer&gt;, &lt;playlist&gt; or &lt;tractor&gt;):
 * its properties, the producers it plays one per &lt;track&gt; or &lt;entry&gt;, and its filters.
 */
public class MLTProducer {

    public String id;

    /** the element name: producer, playlist or tractor */
    public String type;

    public final Map<String, String> properties = new HashMap<>();

    /** ids of the producers played, in order */
    public final List<String> tracks = new ArrayList<>();

    public final List<MLTFilterElement> filters = new ArrayList<>();

    public String getProperty(String name) {
        return properties.get(name);
    }

    public float getFloatProperty(String name, float defaultValue) {
        String value = properties.get(name);
        return value == null ? defaultValue : Float.parseFloat(value);
    }
}
