// Stand-in for the AliNN kit SDK (com.taobao.android.alinnkit), which can't be had: the detector's
// native face record. Without the native library no record is ever filled, so it stays invalid.
package com.taobao.android.alinnkit.entity;

public class NativeFaceInfo {

    private long address;
    private long size;

    public boolean isValid() {
        return 0 != address && size > 0;
    }

    /**
     * @return the record's native address and its size in bytes
     */
    public long[] e() {
        return new long[]{address, size};
    }

    public void release() {
        address = 0;
        size = 0;
    }
}
