/*
 * Element backed by a native group handle from nInitialize.
 */
package com.taobao.taopai.stage;

public class GroupElement extends Element {

    private static native long nInitialize();

    /**
     * Removes the last child repeatedly until getLastChild returns null, so an empty group ends at
     * once.
     */
    public void removeAllChildren() {
        while(true) {
            Element child = getLastChild();
            if(child == null) break;
            removeChild(child);
        }
    }

    @Deprecated
    public void addChild(Element child) {
        appendChild(child);
    }

    @Override
    long createHandle()
    {
        return nInitialize();
    }
}
