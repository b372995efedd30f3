/*
 * Immutable holder for a count of detected items, their packed raw bytes and a layout object
 * describing them; a count of zero reads as empty and any positive count as having a face.
 */
package com.taobao.android.alimedia.processor;

import java.nio.ByteBuffer;

public class GeometryData<L> {
        final public ByteBuffer data ;
        final public int count;
        final public L layer;

        public GeometryData(int count, ByteBuffer data,L layer){
            this.count = count;
            this.data = data;
            this.layer = layer;
        }

        public boolean hasFace() {
            return count > 0;
        }

        public boolean isEmpty() {
            return count == 0;
        }
    }
