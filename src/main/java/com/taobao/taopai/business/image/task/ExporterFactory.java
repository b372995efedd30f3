/*
 * Fills an ImageExporter.Builder from the current state of an editing session without building it.
 * For each of the filter, beauty and shape-beauty effect types, the first effect's data is cast to
 * its type and set. The first paster decoration's sticker track is deep-cloned rather than shared
 * with the session. A type with no effects leaves its builder value null, and the caller still has
 * to call build.
 */
package com.taobao.taopai.business.image.task;

import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.DecorationEditor;
import com.taobao.taopai.container.edit.mediaeditor.EffectEditor;
import com.taobao.tixel.dom.v1.StickerTrack;

import java.util.List;

public class ExporterFactory {

    public static ImageExporter.Builder createBuilder(MediaEditorSession session) {

        EffectEditor effectEditor = session.getEffectEditor();
        DecorationEditor decorationEditor = session.getDecorationEditor();

        FilterRes1 filterRes = null;
        List<EffectEditor.Effect> filters = effectEditor.getEffects("type_filter");
        // Only the first effect of each type is used. The cast throws ClassCastException if its
        // data is of another type.
        if (filters != null && filters.size() > 0) {
            filterRes = (FilterRes1) filters.get(0).data;
        }

        BeautyData beautyData = null;
        List<EffectEditor.Effect> effects = effectEditor.getEffects("type_beauty");
        if (effects != null && effects.size() > 0) {
            beautyData = (BeautyData) effects.get(0).data;
        }

        ShapeData shapeData = null;
        List<EffectEditor.Effect> shapeEffects = effectEditor.getEffects("type_beautyshape");
        if (shapeEffects != null && shapeEffects.size() > 0) {
            shapeData = (ShapeData) shapeEffects.get(0).data;
        }


        StickerTrack track = null;
        List<DecorationEditor.Decoration> decorations = decorationEditor.getDecorations("type_paster");
        if (decorations != null && decorations.size() > 0) {
            // cloneNode(true) copies the track together with its child nodes.
            track = (StickerTrack) decorations.get(0).track.cloneNode(true);
        }

        return new ImageExporter.Builder()
                .setFilterRes(filterRes)
                .setBeautyData(beautyData)
                .setShapeData(shapeData)
                .setStickerTrack(track);
    }

}
