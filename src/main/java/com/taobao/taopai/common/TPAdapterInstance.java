/*
 * Exposes static image, login and navigation adapters, each created once from the matching embed
 * support factory when the class is first initialized.
 */
package com.taobao.taopai.common;

import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.embed.NavSupport;
import com.taobao.taopai.embed.UserSessionSupport;

public class TPAdapterInstance {
    @Deprecated
    public static ITPImageAdapter imageAdapter = ImageSupport.createImageAdapter();
    @Deprecated
    public static ITPLoginAdapter loginAdapter;
    @Deprecated
    public static ITPNavAdapter navAdapter = NavSupport.createNavAdapter();

    static {
        // Runs after the image and navigation field initializers, in source order, so all three
        // adapters are set before the class is first used.
        loginAdapter = UserSessionSupport.createLoginAdapter();
    }
}
