package com.taobao.android.alimedia.item;

/**
 * Face shaper settings handed to AMProcessingEngine.setShapeData.
 */
public class AMShapeData {
}
