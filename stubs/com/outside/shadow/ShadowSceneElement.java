package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native scene root (com.taobao.taopai.stage.SceneElement).
 */
@Implements(className = "com.taobao.taopai.stage.SceneElement", isInAndroidSdk = false)
public class ShadowSceneElement {

    @Implementation
    protected static long nInitialize() {
        // This is only a plain node; nothing native is built.
        return StageNodes.create("scene", null);
    }
}
