/*
 * Loads animation template JSON from an absolute file path or from the app's assets and parses it
 * into a drawing document tree. When fullyResolve is set, it rewrites each top-level element's
 * position as properties relative to the view box. loadTemplate picks the source and passes the
 * text to parseTemplate, and loadDrawingWithOptions renders the resulting model into a Drawing2D
 * of a given Document. loadDrawingGroup takes a separate path: it reads a JSON array of elements
 * from assets only and appends them to a new group node, with no unit conversion. An instance only
 * holds an AssetManager for name-based template lookups.
 */
package com.taobao.taopai.business.project;

import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.template.AnimationTemplateModel;
import com.taobao.taopai.util.JsonCompat;
import com.taobao.tixel.android.res.AssetUtil;
import com.taobao.tixel.content.drawing.DrawingDocumentElement;
import com.taobao.tixel.content.drawing.DrawingElement;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.graphics.DrawingGroup2D;
import com.taobao.tixel.dom.shape.Line2D;
import com.taobao.tixel.io.IOUtil;

import java.io.File;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.UnitType;

public class AssetProvider {

    public AssetProvider(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static AnimationTemplateModel loadTemplate(AssetManager assetManager, String resourceLocation, @Nullable String channels, boolean fullyResolve)
        throws Exception
    {
        // An absolute directory is resolved to its child named by channels when channels is
        // non-empty. Otherwise the path itself is passed to readFileToString as-is.
        File file = new File(resourceLocation);
        String text;
        if (file.isAbsolute()) {
            File target = file;
            if (file.isDirectory()) {
                if (!TextUtils.isEmpty(channels)) {
                    target = new File(file, channels);
                }
            }
            text = IOUtil.readFileToString(target);
        }
        else {
            // Relative locations are read as asset names, such as "taopai/template/x.json" built
            // by loadTemplateByName.
            text = AssetUtil.readAsString(assetManager, resourceLocation);
        }
        return parseTemplate(resourceLocation, text, fullyResolve);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static AnimationTemplateModel parseTemplate(String resourceLocation, String text, boolean fullyResolve)
        throws Exception
    {
        // Text is normalized by JsonCompat before fastjson parses it with the session parser
        // config.
        DrawingDocumentElement root = JSON.parseObject(JsonCompat.normalize(text),
            DrawingDocumentElement.class, Sessions.createParserConfig(),
            JSON.DEFAULT_PARSER_FEATURE);

        if (fullyResolve) {
            // convert element positions to unit float properties.
            for (Node node : root.getChildNodes()) {
                // Assumes every top-level child is a DrawingElement; any other node type would
                // throw ClassCastException here.
                DrawingElement element = (DrawingElement)node;

                applyUnitFloats(element);

                // Masks get the same conversion so their coordinates use the same view-box units
                // as their element.
                if (null != element.getMask()) {
                    applyUnitFloats(element.getMask());
                }
            }
        }

        return new AnimationTemplateModel(resourceLocation, root);
    }

    public static Drawing2D loadDrawing(Document document, AssetManager assetManager, String resourceLocation)
        throws Exception
    {
        boolean fullyResolve = true;
        return loadDrawingWithOptions(document, assetManager, resourceLocation, null, fullyResolve);
    }

    public static Drawing2D loadDrawingWithOptions(Document document, AssetManager assetManager, String resourceLocation,
        @Nullable String channels,
        boolean fullyResolve)
        throws Exception
    {
        AnimationTemplateModel model = loadTemplate(assetManager, resourceLocation, channels, fullyResolve);

        // Renders with a null argument array, so the template gets no caller-supplied arguments.
        return model.renderWithArguments(document, (Object[])null);
    }

    public static DrawingGroup2D loadDrawingGroup(Document document, AssetManager assetManager, String resourceLocation)
        throws Exception
    {
        // Unlike loadTemplate, this accepts only asset paths, expects a top-level JSON array, and
        // never calls applyUnitFloats.
        ParserConfig parserConfig = Sessions.createParserConfig();
        String text = AssetUtil.readAsString(assetManager, resourceLocation);

        DrawingElement[] drawingElements = JSON.parseObject(JsonCompat.normalize(text),
                DrawingElement[].class, parserConfig,
                JSON.DEFAULT_PARSER_FEATURE);

        DrawingGroup2D maskGroupElement = document.createNode(DrawingGroup2D.class);

        for (DrawingElement element: drawingElements) {
            maskGroupElement.appendChild(element);
        }

        return maskGroupElement;
    }

    private static void applyUnitFloats(DrawingElement element) {

        // Horizontal values are tied to the view box width and vertical ones to its height; a
        // Line2D also has its end point converted the same way.
        element.setUnitFloatProperty(PropertyId.x, element.getX(), UnitType.VIEW_BOX_WIDTH);
        element.setUnitFloatProperty(PropertyId.y, element.getY(), UnitType.VIEW_BOX_HEIGHT);

        if(element instanceof Line2D){
            Line2D line2DElement = (Line2D)element;
            element.setUnitFloatProperty(PropertyId.toX, line2DElement.getToX(), UnitType.VIEW_BOX_WIDTH);
            element.setUnitFloatProperty(PropertyId.toY, line2DElement.getToY(), UnitType.VIEW_BOX_HEIGHT);
        }
    }

    private final AssetManager assetManager;

    public AnimationTemplateModel loadTemplateByName(String name) throws Exception {
        // For example, name "intro" becomes asset "taopai/template/intro.json", loaded with no
        // channels and full resolution.
        String resourceLocation = "taopai/template/" + name + ".json";
        return loadTemplate(assetManager, resourceLocation, null, true);
    }
}
