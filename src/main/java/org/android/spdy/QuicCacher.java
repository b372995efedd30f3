/*
 * Declares a context-initialized key-value cache that stores strings and loads bytes.
 */
package org.android.spdy;

import android.content.Context;

public interface QuicCacher {

    public void init(Context context);
    
    public boolean store(String key, String value);
    
    public byte[] load(String key);
}
