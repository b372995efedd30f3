/*
 * Both methods test the found value with Class.isInstance before casting, so a mismatch gives null
 * rather than a ClassCastException.
 */
package com.taobao.taopai.utils;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Typed reads of intent extras: null when the extra is missing or of another type.
 */
public class IntentSupport {

    public static <T> T getExtra(Intent intent, String key, Class<T> type) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        // Bundle.get reads the value whatever its type; a missing key gives null, which isInstance
        // rejects.
        Object value = extras.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static <T extends Serializable> T getSerializableExtra(Intent intent, String key, Class<T> type) {
        Serializable value = intent == null ? null : intent.getSerializableExtra(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
