/*
 * Holds the path of a color palette file and a blend weight that starts at 1.0; the object is
 * written to JSON under the type name "filter". The path is either set directly or resolved by
 * setContentDir from a filter content directory. setContentDir parses that directory's filter
 * config and joins its table entry to the directory. isEmpty is true while no path is stored.
 */
package com.taobao.tixel.dom.nle.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.taopai.business.beautyfilter.FilterObject;
import com.taobao.tixel.api.content.StickerDocuments;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.logging.Log;

import java.io.File;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultFilterTrack.TYPE_NAME
)
public class DefaultFilterTrack extends AbstractTrack implements FilterTrack {
    private static final String TAG = "FilterTrack";
    static final String TYPE_NAME = "filter";
    private String colorPalettePath;
    private float weight = 1.0f;

    @Override
    public String getColorPalettePath() {
        return colorPalettePath;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(colorPalettePath);
    }

    @Override
    public void setColorPalettePath(String colorPalettePath) {
        this.colorPalettePath = colorPalettePath;
    }

    @Override
    public void setContentDir(File dir) {
        // Any failure here clears the path to null after logging, so isEmpty turns true rather
        // than keeping a path from an earlier directory. Possible failures are a config that does
        // not parse, a result that is not a FilterObject, or a null table name, since new
        // File(dir, null) throws.
        try {
            FilterObject obj = (FilterObject) StickerDocuments.parseFilterConfig(dir);
            File file = new File(dir, obj.table);
            // The table name is resolved against dir and stored as an absolute path, for example
            // dir /a/f with table t.png gives /a/f/t.png.
            setColorPalettePath(file.getAbsolutePath());
        } catch (Exception ex) {
            Log.e(TAG, "invalid filter dir", ex);
            setColorPalettePath(null);
        }
    }

    @Override
    public void setWeight(float weight) {
        this.weight = weight;
    }
}
