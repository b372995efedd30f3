package com.taobao.taopai.business.record.videopicker;

/**
 * The device's video grid: a cell tapped, and a video checked or unchecked.
 */
public interface VideoPickerInterface {
    void itemclicked(int position);

    void checked(int position, boolean state);
}
