package com.taobao.idlefish.protocol.ab;

import java.util.HashMap;

/**
 * Result of an AB lookup: the chosen values by variation name, or onFail when none was chosen.
 */
public interface ABTestCallback {

    void onSuccess(HashMap<String, IABResult> results);

    void onFail();
}
