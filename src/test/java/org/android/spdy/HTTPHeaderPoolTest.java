/*
 * Checks that HTTPHeaderPool interns header names read from byte buffers, returning one shared
 * string for equal bytes. It also checks that the min-heap behind the pool orders entries by last
 * access time and evicts the oldest when full.
 */
package org.android.spdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class HTTPHeaderPoolTest {

    /**
     * Pads the text with two bytes on each side and narrows position and limit to the middle. Only
     * code that honours the buffer's window, not its whole backing array, reads the right name.
     */
    private static ByteBuffer slice(String text) throws Exception {
        byte[] bytes = ("xx" + text + "yy").getBytes("utf-8");
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.position(2);
        buffer.limit(bytes.length - 2);
        return buffer;
    }

    @Test
    public void equalHeaderBytesShareOneString() throws Exception {
        HTTPHeaderPool pool = HTTPHeaderPool.getInstance();
        ByteBuffer first = slice("content-type");
        String a = pool.internHeader(first);
        assertEquals("content-type", a);
        // changing the caller's array afterwards does not change the pooled entry
        first.array()[2] = 'X';
        // Equal bytes from a different buffer give the identical instance, while other bytes give
        // another string.
        assertSame(a, pool.internHeader(slice("content-type")));
        assertNotSame(a, pool.internHeader(slice("content-length")));
    }

    @Test
    public void fullHeapEvictsTheLeastRecentlyUsed() {
        // Capacity is 2, so the third offer must evict.
        ByteBufferAndStringMinHeap heap = new ByteBufferAndStringMinHeap(2);
        ByteBufferAndString old = new ByteBufferAndString(ByteBuffer.wrap(new byte[] {1}));
        old.lastAccessTime = 1;
        ByteBufferAndString mid = new ByteBufferAndString(ByteBuffer.wrap(new byte[] {2}));
        mid.lastAccessTime = 2;
        ByteBufferAndString fresh = new ByteBufferAndString(ByteBuffer.wrap(new byte[] {3}));
        fresh.lastAccessTime = 3;
        heap.offer(old);
        heap.offer(mid);
        // Offering to a full heap returns the entry with the smallest lastAccessTime, here 1.
        assertSame(old, heap.offer(fresh));
        // the offered entry took the evicted one's place
        assertEquals(2, heap.size());
        ByteBufferAndString newest = new ByteBufferAndString(ByteBuffer.wrap(new byte[] {4}));
        newest.lastAccessTime = 4;
        // With times 2 and 3 left, the next eviction takes 2.
        assertSame(mid, heap.offer(newest));
    }

    @Test
    public void offerKeepsTheLeastRecentlyUsedAtTheRoot() {
        // Four offers only fill a capacity of 4, so peek must show the entry offered first, whose
        // time of 1 is the smallest.
        ByteBufferAndStringMinHeap heap = new ByteBufferAndStringMinHeap(4);
        ByteBufferAndString oldest = null;
        for (int i = 1; i <= 4; i++) {
            ByteBufferAndString entry = new ByteBufferAndString(ByteBuffer.wrap(new byte[] {(byte) i}));
            entry.lastAccessTime = i;
            heap.offer(entry);
            if (i == 1) {
                oldest = entry;
            }
        }
        assertSame(oldest, heap.peek());
    }
}
