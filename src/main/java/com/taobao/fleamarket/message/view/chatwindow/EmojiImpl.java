/*
 * Implements the IEmoji protocol by delegating to the shared FaceModel, mapping emoji codes to
 * image resources and replacing emoji in text with spans.
 */
package com.taobao.fleamarket.message.view.chatwindow;

import android.content.Context;

import com.idlefish.blink.FishModule;
import com.taobao.fleamarket.message.view.chatwindow.bean.FaceItem;
import com.taobao.idlefish.protocol.emoji.IEmoji;

@FishModule(protocol = "com.taobao.idlefish.protocol.emoji.IEmoji")
public class EmojiImpl implements IEmoji{

    @Override
    public String getLocalEmojiByUrl(String url) {
        if (url != null) {
            if (url.indexOf(":") != 0) {
                return FaceModel.getInstance().getEmojiResource(url);
            } else {
                FaceItem faceItem = FaceModel.getInstance().getFaceItem(url);
                if (faceItem != null) {
                    return "res:///" + faceItem.face.rid;
                }
            }
        }
        return null;
    }

    @Override
    public CharSequence replaceEmojiToSpan(Context context, String text) {
        if(text == null){
            return null;
        }

        return FaceModel.getInstance().replaceEmoji(text, context);
    }
}
