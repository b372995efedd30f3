package com.taobao.tixel.dom.impl.graphics;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.graphics.DrawingGroup2D;

import java.util.ArrayList;
import java.util.List;

@JSONType(
        typeName = DefaultDrawingGroup2D.TYPE_NAME,
        serialzeFeatures = {SerializerFeature.WriteClassName, SerializerFeature.DisableCircularReferenceDetect}
)
public class DefaultDrawingGroup2D extends AbstractDrawing2D implements DrawingGroup2D {
    static final String TYPE_NAME = "group";

    public DefaultDrawingGroup2D() {
        super(KindOfDrawing2D.GROUP);
    }

    /**
     * Copies the group's own state; the children are not copied.
     */
    public DefaultDrawingGroup2D(DefaultDrawingGroup2D template) {
        super(template);
    }

    // A new list on every call; every child must be an AbstractDrawing2D.
    @JSONField(name = "children")
    public List<AbstractDrawing2D> getChildren() {
        ArrayList<AbstractDrawing2D> result = new ArrayList<>();
        for (Node node : this) {
            result.add((AbstractDrawing2D) node);
        }
        return result;
    }

    // Appends after any existing children. null adds nothing.
    @JSONField(name = "children")
    public void setChildren(List<AbstractDrawing2D> children) {
        if (null != children) {
            for (AbstractDrawing2D child : children) {
                this.appendChild(child);
            }
        }
    }
}
