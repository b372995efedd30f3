/*
 * How letter case is changed for display: unchanged, uppercase or capitalized.
 */
package com.taobao.tixel.dom.text;

public enum TextTransform {
    NONE,
    UPPERCASE,
    CAPITALIZE
}
