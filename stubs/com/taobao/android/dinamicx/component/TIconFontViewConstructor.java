// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): the constructor of the icon font view.
package com.taobao.android.dinamicx.component;

public class TIconFontViewConstructor {
}
