/*
 * Mutable value describing one media segment; equality and hash cover all eight public fields.
 */
package com.taobao.taopai.media;

import java.util.Arrays;
import java.util.Objects;

public final class MediaSegment {
    public MediaSegment() {    
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof MediaSegment) {
            final MediaSegment m = (MediaSegment)object;
            // path is compared null-safely and transform by element contents, so segments with
            // separate but equal matrices are equal, and so are two with null transforms.
            return Objects.equals(this.path, m.path)
                && this.startTime == m.startTime
                && this.inPoint == m.inPoint
                && this.outPoint == m.outPoint
                && this.orientation == m.orientation
                && this.width == m.width
                && this.height == m.height
                && Arrays.equals(this.transform, m.transform);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal segments hash alike. Because the fields are
        // public and mutable, changing one after storing the segment in a hash-based collection
        // stops it being found.
        return 31 * Objects.hash(path, startTime, inPoint, outPoint, orientation, width, height)
            + Arrays.hashCode(transform);
    }
    
    public String path;
    public long startTime;
    public long inPoint;
    public long outPoint;
    public int orientation = 0;
    public int width;
    public int height;
    public float[] transform;
}
