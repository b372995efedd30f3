/*
 * Element backed by a native handle from nInitialize, which Stage.setScene hands to the native
 * stage.
 */
package com.taobao.taopai.stage;

public class SceneElement extends Element {

    private static native long nInitialize();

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
