package com.taobao.taopai.tracking;

/**
 * Told by a compositor which kinds of content it has put on the stage.
 */
public interface CompositorTracker {

    void onAddSticker();

    void onAddFilter();

    void onAddCaption();

    void onAddEffectTrack();

    void onAddEditableMaterialTrack();

    void updateBeautyData();

    void updateShapeData();
}
