// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): the icon font widget and its builder.
package com.taobao.android.dinamicx.widget;

public class IconFontWidgetNode {

    public static class Builder {
    }
}
