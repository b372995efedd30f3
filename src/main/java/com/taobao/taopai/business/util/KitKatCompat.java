/*
 * Bridges window-inset handling and feature limits across API levels, using
 * Utils.isAtLeastLollipop as the gate. On newer systems, the caller's listener receives each
 * WindowInsets wrapped in WindowInsetsCompat. On older systems, the listener is invoked once at
 * registration with an empty wrapper, and applyLegacyFeatureLimits switches off recording features
 * in TaopaiParams.
 */
package com.taobao.taopai.business.util;

import android.view.View;
import android.view.WindowInsets;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.util.Utils;

public class KitKatCompat {

    public interface OnApplyWindowInsetsListenerCompat {
        WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
    }

    /**
     * Holds WindowInsets only when built inside the listener. getInsets returns null whenever
     * Utils.isAtLeastLollipop() is false.
     */
    public static class WindowInsetsCompat {
        private Object insets;

        public WindowInsets getInsets() {
            if (Utils.isAtLeastLollipop()) {
                return (WindowInsets) insets;
            } else {
                return null;
            }
        }
    }

    public static void applyWindowInsetsListener(final View view, final OnApplyWindowInsetsListenerCompat listener) {
        if (Utils.isAtLeastLollipop()) {
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    final WindowInsetsCompat compat = new WindowInsetsCompat();
                    compat.insets = insets;
                    // The listener's returned value is ignored. The view's own onApplyWindowInsets
                    // still handles the original insets, and its result is what gets returned.
                    listener.onApplyWindowInsets(v, compat);
                    return v.onApplyWindowInsets(insets);
                }
            });
        } else {
            listener.onApplyWindowInsets(view, new WindowInsetsCompat());
        }
    }

    public static void applyLegacyFeatureLimits(TaopaiParams params) {
        if (!Utils.isAtLeastLollipop()) {
            // 关闭部分功能
            params.recordFilterOff = true; // 关闭滤镜
            params.recordMusicOff = true; // 关闭音乐
            params.rateOff = true; // 关闭自拍速度
            params.pasterEntryOff = true; // 关闭贴纸入口
            // Four bits of featureSet are cleared, using masks 1, 2, 4 and 0x100; every other bit
            // is left as it was.
            params.featureSet &= ~1;
            params.featureSet &= ~2;
            params.featureSet &= ~4;
            params.featureSet &= ~0x100;

            params.editorOff = true; // 不支持二次编辑
            params.put("subtitle_effect_off", "1"); // 关闭花字特效
            params.put("forbid_music_entry", "1"); // 关闭音乐入口
        }
    }
}
