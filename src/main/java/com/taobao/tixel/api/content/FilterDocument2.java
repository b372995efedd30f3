package com.taobao.tixel.api.content;

/**
 * A parsed filter package configuration; read it through {@link StickerDocuments}.
 */
public interface FilterDocument2 {
}
