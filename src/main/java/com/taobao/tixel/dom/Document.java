package com.taobao.tixel.dom;

import android.support.annotation.Nullable;

/**
 * A tree of nodes under one document element; it creates the nodes that go into it.
 */
public interface Document {

    Element getDocumentElement();

    <T extends Node> T createNode(Class<T> type);

    <T extends Node> T adoptNode(T node);

    @Nullable
    <T> T getFactory(Class<T> type);
}
