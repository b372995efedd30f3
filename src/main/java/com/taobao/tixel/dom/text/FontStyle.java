/*
 * Font slant of text: either normal or italic, nothing else.
 */
package com.taobao.tixel.dom.text;

public enum FontStyle {
    normal,
    italic
}
