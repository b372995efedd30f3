/*
 * Returns a new group stage node's handle.
 */
package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native group node (com.taobao.taopai.stage.GroupElement).
 */
@Implements(className = "com.taobao.taopai.stage.GroupElement", isInAndroidSdk = false)
public class ShadowGroupElement {

    @Implementation
    protected static long nInitialize() {
        return StageNodes.create("group", null);
    }
}
