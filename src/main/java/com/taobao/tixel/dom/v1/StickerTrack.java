/*
 * A sticker track whose source path can be set from a File or a String.
 */
package com.taobao.tixel.dom.v1;

import java.io.File;

public interface StickerTrack extends Track {

    String getPath();

    void setPath(File path);

    void setPath(String path);
}
