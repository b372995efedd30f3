/*
 * A composition layer whose colors are filtered through a color table file, given by path.
 */
package com.taobao.tixel.api.stage.compat;

public interface ColorTableFilterLayer extends Layer {

    void setColorTablePath(String path);
}
