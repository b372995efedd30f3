package com.taobao.tixel.api.content;

/**
 * A loaded sticker package; read it through {@link StickerDocuments}.
 */
public interface StickerDocument1 {
}
