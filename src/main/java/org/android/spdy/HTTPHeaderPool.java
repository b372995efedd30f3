/*
 * Interns header byte sequences as shared Strings, grouping them into 256 buckets by content hash
 * and capping the pool at 256 entries with a min-heap on last access time. On a hit, the entry's
 * timestamp is refreshed and it is re-sifted in the heap. On a miss, the bytes are copied into a
 * new entry and offered to the heap; when the heap is full, the least recently used entry is
 * dropped from its bucket.
 */
package org.android.spdy;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class HTTPHeaderPool {
    private static HTTPHeaderPool instance = new HTTPHeaderPool();
    private static final int BUCKET_COUNT  = 256;
    private static final int BUCKET_MASK   = BUCKET_COUNT - 1;

    private ArrayList<ByteBufferAndString>[] buckets;
    private ByteBufferAndStringMinHeap heap;

    @SuppressWarnings("unchecked")
    private HTTPHeaderPool() {
        buckets = (ArrayList<ByteBufferAndString>[]) new ArrayList[BUCKET_COUNT];
        heap = new ByteBufferAndStringMinHeap(BUCKET_COUNT);
    }

    public static HTTPHeaderPool getInstance() {
        return instance;
    }

    public String internHeader(ByteBuffer buffer) {
    	// Masking keeps the index in 0..255; for example, a hash of 0x1234 maps to bucket 0x34,
    	// which is 52.
    	int bufferHash = (new ByteBufferAndString(buffer)).hashCode() & BUCKET_MASK;
        ArrayList<ByteBufferAndString> bucket = buckets[bufferHash];

        String stringRef = null;
        if(null != bucket) {
            for(int i=0; i < bucket.size(); i++) {
                ByteBufferAndString curr = bucket.get(i);
                if(curr.matchesBuffer(buffer)) {
                    stringRef = curr.toString();

                    // Mark this entry as the most-recently used
                    curr.updateLastAccessTime();
                    heap.promote(curr);
                }
            }
        }

        if(null != stringRef) {
            return stringRef;
        }

        // The remaining bytes are copied so the stored entry does not depend on the caller's
        // buffer, whose contents or position may change later.
        int length = buffer.limit() - buffer.position();
        byte[] onlyBytes = new byte[length];
        System.arraycopy(buffer.array(), buffer.position(), onlyBytes, 0, length);
        ByteBufferAndString entry = new ByteBufferAndString(ByteBuffer.wrap(onlyBytes));

        ByteBufferAndString oldest = heap.offer(entry);

        if(bucket == null) {
            buckets[bufferHash] = new ArrayList<ByteBufferAndString>();
        }
        buckets[bufferHash].add(entry);

        if(oldest != null) {
            int hash = oldest.hashCode();
            buckets[hash & BUCKET_MASK].remove(oldest);
        }

        return entry.toString();
    }
}
