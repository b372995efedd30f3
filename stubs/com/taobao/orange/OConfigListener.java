// Stand-in for the Orange SDK's OConfigListener: told when a namespace's configs are (re)loaded.
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> args);
}
