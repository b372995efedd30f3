/*
 * Plain holder linking a text track, its on-screen touch view and an integer index.
 */
package com.taobao.taopai.business.edit.font.model;

import com.taobao.taopai.business.view.TPSingleTouchView;
import com.taobao.tixel.dom.v1.TextTrack;

/**
 * 绑定到 Sticker 上的 model
 */
public class FontViewModel {

    public TextTrack textTrack;

    public TPSingleTouchView             touchView;

    public int index;
}
