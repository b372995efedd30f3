package com.taobao.taopai.business.record.videopicker;

/**
 * The row of picked videos: one removed, and one dragged to a new place.
 */
public interface VideoPickeredInterface {
    void delete(int position);

    void moved(int fromPosition, int toPosition);
}
