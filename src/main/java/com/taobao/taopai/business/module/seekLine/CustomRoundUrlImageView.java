/*
 * An image view that keeps its constructor arguments so that a rounding feature can be attached
 * later and set up with the same context, attributes and style.
 */
package com.taobao.taopai.business.module.seekLine;

import android.content.Context;
import android.util.AttributeSet;

import com.taobao.uikit.extend.feature.view.TUrlImageView;

public class CustomRoundUrlImageView extends TUrlImageView {
    private Context context;
    private AttributeSet attrs;
    private int defStyle;
    public CustomRoundUrlImageView(Context context) {
        this(context, null);
    }

    public CustomRoundUrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        this.defStyle = defStyle;
    }

    /**
     * Clearing first means each call replaces whatever features the view had. The feature's
     * constructor then creates the paints and paths that its layout and draw callbacks use.
     */
    public void addRoundRectFeature(CustomRoundRectFeature feature){
        this.clearFeatures();
        this.addFeature(feature) ;
        feature.constructor(context,attrs,defStyle);
    }
}
