package com.taobao.taopai.business.common;

import com.taobao.taopai.business.R;

/**
 * The page theme named by the entry Uri's theme_style: "light", or the dark default.
 */
public class ThemeType {

    public static final String LIGHT = "light";

    public static int getTheme(String themeStyle) {
        return LIGHT.equals(themeStyle) ? R.style.Theme_Taopai_Light : R.style.Theme_Taopai;
    }
}
