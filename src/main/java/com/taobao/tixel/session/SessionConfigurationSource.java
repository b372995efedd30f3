package com.taobao.tixel.session;

import android.support.annotation.Nullable;

/**
 * Where a session reads its configuration values from, by key.
 */
public interface SessionConfigurationSource {

    /**
     * @return the value, or null when the source has none
     */
    @Nullable
    String getString(String key);
}
