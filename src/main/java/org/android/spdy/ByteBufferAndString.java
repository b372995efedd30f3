/*
 * Wraps a header byte buffer with its UTF-8 text, decoded once on demand, and the last access time
 * that the pool's min-heap orders entries by.
 */
package org.android.spdy;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

class ByteBufferAndString {
    public long lastAccessTime = 0;
    /**
     * Slot in the min-heap, which the heap's swaps keep current; -1 means the entry is not in the
     * heap.
     */
    int heapIndex;
    private ByteBuffer buffer;
    private String text;
    
    public ByteBufferAndString(ByteBuffer buffer_) {
        buffer = buffer_;
        text = null;
        heapIndex = -1;
        updateLastAccessTime();
    }
    
    public void updateLastAccessTime() {
        lastAccessTime = System.currentTimeMillis();
    }
    
    public boolean matchesBuffer(ByteBuffer otherBuffer) {
        return buffer.equals(otherBuffer);
    }
    
    @Override
    public int hashCode() {
        // Delegates to ByteBuffer's hash of the remaining bytes, so buffers with equal content
        // land in the same pool bucket.
        return buffer.hashCode();
    }
    
    @Override
    public String toString() {
        if (text == null) {
            synchronized(this) {
                if (text == null) {
                    final int limit = buffer.limit();
                    final int position = buffer.position();
                    try {
                        text = new String(buffer.array(), buffer.position(), limit - position, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
                
        }
        return text;
    }
}
