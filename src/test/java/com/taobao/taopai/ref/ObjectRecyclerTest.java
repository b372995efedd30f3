/*
 * Checks that an ObjectRecycler with room for one AtomicRefCounted box hands it out once, calls
 * the recycle callback when the box's count falls to zero, ignores a surplus release, and then
 * hands out the same box again.
 */
package com.taobao.taopai.ref;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectRecyclerTest {

    private int recycled;

    @Test
    public void boxReturnsToThePoolOnceWhenItsLastReferenceGoes() {
        ObjectRecycler.Allocator<Object, AtomicRefCounted<Object>> allocator =
            (r) -> new AtomicRefCounted<>(new Object(), r);
        ObjectRecycler<Object, AtomicRefCounted<Object>> recycler = new ObjectRecycler<>(1,
            allocator, (r) -> recycled++);

        AtomicRefCounted<Object> box = recycler.obtain();
        // Capacity 1: with the only box out, obtain gives null.
        assertNull(recycler.obtain());

        // obtain's reference plus retain makes two, so the first release only drops the count to
        // one.
        box.retain();
        box.release();
        assertEquals(0, recycled);
        box.release();
        assertEquals(1, recycled);
        // a release too many neither pools the box twice nor calls back again
        box.release();
        assertEquals(1, recycled);

        assertSame(box, recycler.obtain());
        assertNull(recycler.obtain());
    }
}
