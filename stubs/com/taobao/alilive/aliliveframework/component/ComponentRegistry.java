// Stand-in for the live room framework (com.taobao.alilive), which can't be had: a(name, creator)
// registers the creator of a live room component by name.
package com.taobao.alilive.aliliveframework.component;

import java.util.HashMap;
import java.util.Map;

public class ComponentRegistry {

    private static final Map<String, Object> CREATORS = new HashMap<>();

    public static synchronized void a(String name, Object creator) {
        CREATORS.put(name, creator);
    }
}
