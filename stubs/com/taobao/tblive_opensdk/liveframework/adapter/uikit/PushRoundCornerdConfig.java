/*
 * Stand-in for the live SDK's round-corner image option (com.taobao.tblive_opensdk).
 */
package com.taobao.tblive_opensdk.liveframework.adapter.uikit;

public class PushRoundCornerdConfig {

    public enum CornerType {
        ALL, TOP, TOP_Left, TOP_RIGHT, BOTTOM, BOTTOM_Left, BOTTOM_RIGHT, LEFT, RIGHT
    }

    public int mRadius;
    public int mMargin;
    public CornerType mCornerType = CornerType.ALL;
    public int mTargetViewWidth;
    public int mTargetViewHeight;
}
