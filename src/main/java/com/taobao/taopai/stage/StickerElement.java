/*
 * Holds a sticker built from a resource description and initialized at once; a null resource
 * clears it.
 */
package com.taobao.taopai.stage;

import com.taobao.taopai.business.beautysticker.json.StickerRes1;
import com.taobao.taopai.stage.content.Sticker1Interop;

public class StickerElement extends JElement
{
    Sticker1Interop sticker;

    public void setSticker(StickerRes1 res) {
        if (null == res) {
            sticker = null;
            return;
        }

        sticker = new Sticker1Interop(res, res.dir);
        sticker.initialize();
    }
}
