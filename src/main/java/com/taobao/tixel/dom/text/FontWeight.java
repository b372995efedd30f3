package com.taobao.tixel.dom.text;

/**
 * A font weight from 100 to 900.
 */
public @interface FontWeight {
    int NORMAL = 400;
    int BOLD = 700;
}
