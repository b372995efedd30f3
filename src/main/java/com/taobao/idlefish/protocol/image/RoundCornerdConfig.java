/*
 * Holds mutable, serializable rounded-corner settings in public fields. Chained setters return
 * this and silently ignore out-of-range values. Unset fields keep Java defaults: ints are 0 and
 * mCornerType is null.
 */
package com.taobao.idlefish.protocol.image;

import java.io.Serializable;

public class RoundCornerdConfig implements Serializable{
    public static enum CornerType {
        ALL,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        TOP_Left,
        TOP_RIGHT,
        BOTTOM_Left,
        BOTTOM_RIGHT
    }

    public int mRadius;
    public int mMargin;
    public CornerType mCornerType;
    public int mTargetViewWidth;
    public int mTargetViewHeight;

    public RoundCornerdConfig cornerType(CornerType cornerType){
        mCornerType = cornerType;
        return this;
    }

    public RoundCornerdConfig margin(int margin){
        // Zero is accepted, but a negative value leaves the prior margin, so margin(-3) after
        // margin(4) keeps 4.
        if(margin >= 0){
            mMargin = margin;
        }
        return this;
    }

    public RoundCornerdConfig radius(int radius){
        // Same rule as margin: radius(-5) on a new config leaves mRadius at 0.
        if(radius >= 0){
            mRadius = radius;
        }
        return this;
    }

    public RoundCornerdConfig targetViewWidth(int width){
        // Unlike margin and radius, zero is rejected here, so targetViewWidth(0) keeps the
        // previous width.
        if(width > 0){
            mTargetViewWidth = width;
        }
        return this;
    }

    public RoundCornerdConfig targetViewHeight(int height){
        if(height > 0){
            mTargetViewHeight = height;
        }
        return this;
    }
}
