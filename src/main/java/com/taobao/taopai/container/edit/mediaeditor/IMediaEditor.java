package com.taobao.taopai.container.edit.mediaeditor;

/**
 * One kind of edit over a session's project; the session commits all of them together.
 */
public interface IMediaEditor {

    String getType();

    void commit();
}
