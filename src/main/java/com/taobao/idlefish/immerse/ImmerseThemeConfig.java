/*
 * A serializable holder for a public list of pattern strings, filled from remote config.
 */
package com.taobao.idlefish.immerse;

import java.io.Serializable;
import java.util.List;

/**
 * 远端配置 android_switch_high / immerse_theme：不支持沉浸式状态栏的机型（正则，匹配设备描述）
 */
public class ImmerseThemeConfig implements Serializable {
    public List<String> unsupportImmerseStatusBar;
}
