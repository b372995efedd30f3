/*
 * Empty lifecycle and release hooks that Extension subclasses override only as needed.
 */
package com.taobao.taopai.stage;

import com.taobao.tixel.api.stage.Extension;

public abstract class AbstractExtension implements Extension {

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onCreate() {
    }

    protected void onDestroy() {
    }

    protected void release() {
    }

}
