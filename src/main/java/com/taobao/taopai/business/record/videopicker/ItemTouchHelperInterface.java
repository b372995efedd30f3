package com.taobao.taopai.business.record.videopicker;

/**
 * A list whose items can be dragged to a new position.
 */
public interface ItemTouchHelperInterface {
    void onItemMove(int fromPosition, int toPosition);
}
