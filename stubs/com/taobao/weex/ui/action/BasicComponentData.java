// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): what a
// page says about one component: its ref, type and parent.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }
}
