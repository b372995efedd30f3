/*
 * Loads drawing templates into a Drawing2D tree allocated in the given Document, and turns
 * drawings back into JSON. Card loading reads the fixed card file from a named asset through
 * AssetProvider and renders it with optional placeholders. Path loading parses a template from a
 * path and renders it with no arguments. toJson converts a drawing to a DrawingDocumentElement
 * through TemplateCreator, then serializes that element with fastjson.
 */
package com.taobao.tixel.api.content;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.project.AssetProvider;
import com.taobao.tixel.content.drawing.DrawingDocumentElement;
import com.taobao.tixel.content.drawing.TemplateCreator;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.graphics.Drawing2D;

import java.util.Map;

public class DocumentContentSupport {
    private static final String CARD_FILE_NAME = "card.json";

    public static DrawingDocumentElement createTemplateElement(Drawing2D document) {
        return new TemplateCreator().createDocument(document);
    }

    public static Drawing2D loadCardDrawing(@NonNull Document arena, @NonNull AssetManager assetManager, @NonNull String assetName,
        @Nullable Map<String, Object> placeholders) throws Exception {
        // placeholders may be null, as loadCard passes; any load or render failure propagates as
        // the declared Exception.
        return AssetProvider.loadTemplate(assetManager, assetName, CARD_FILE_NAME, false)
            .render(arena, placeholders);
    }

    /**
     * @return root node
     */
    public static Drawing2D loadDrawing(Document arena, String path) throws Exception {
        return DocumentContentSupport.loadDrawingFromPath(arena, path, false);
    }

    /**
     * @return root node
     */
    private static Drawing2D loadDrawingFromPath(Document arena, String path, boolean isSolid) throws Exception {
        // The cast makes the varargs call receive a null array rather than an array holding one
        // null element.
        return AssetProvider.parseTemplate("", path, isSolid).renderWithArguments(arena, (Object[])null);
    }

    public static String toJson(Drawing2D drawing2D) {
        DrawingDocumentElement drawingDocumentElement = DocumentContentSupport.createTemplateElement(drawing2D);
        // fastjson serializes the element's bean properties, not the Drawing2D itself.
        return JSON.toJSONString(drawingDocumentElement);
    }

    public static Drawing2D loadCard(Document document, AssetManager assetManager, String assetName) throws Exception {
        return loadCardDrawing(document, assetManager, assetName, null);
    }
}
