package com.taobao.android.alimedia.item;

/**
 * Skin beautifier settings handed to AMProcessingEngine.setBeautyData.
 */
public class AMBeautyData {
}
