/*
 * Describes a shape drawn from an AbstractPath, which can be reached through a JSON-bound getter
 * and setter or through setObjectProperty. Both routes store the same reference, so the path
 * object is shared with whoever passed it in.
 */
package com.taobao.tixel.dom.impl.shape;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractPath;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.shape.PathShape2D;

@JSONType(
    typeName = DefaultPathShape2D.TYPE_NAME,
    serialzeFeatures = {
        SerializerFeature.WriteClassName,
    }
)
public class DefaultPathShape2D extends AbstractShape implements PathShape2D {
    static final String TYPE_NAME = "pathShape";
    private AbstractPath path;

    public DefaultPathShape2D() {
        super(KindOfDrawing2D.PATH_SHAPE);
    }

    @Override
    @JSONField(name = "path")
    public AbstractPath getPath() {
        return path;
    }

    // The value is cast to AbstractPath, so an object of another type throws ClassCastException,
    // while null is accepted and clears the path. Other ids go to AbstractShape.
    @Override
    public boolean setObjectProperty(int propertyId, Object value) {
        switch(propertyId) {

            case PropertyId.path:
                this.path = (AbstractPath)value;
                return true;

            default:
                return super.setObjectProperty(propertyId, value);
        }
    }

    @JSONField(name = "path")
    public final void setPath(AbstractPath path) {
        this.path = path;
    }
}
