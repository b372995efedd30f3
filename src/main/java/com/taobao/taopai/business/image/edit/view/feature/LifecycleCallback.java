/*
 * Lets a feature follow its host view's window attach and detach.
 */
package com.taobao.taopai.business.image.edit.view.feature;

public interface LifecycleCallback {
    void onAttachedToWindow();

    void onDetachedFromWindow();
}
