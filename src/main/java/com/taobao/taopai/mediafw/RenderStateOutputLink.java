package com.taobao.taopai.mediafw;

/**
 * Takes the compositor's render state events.
 */
public interface RenderStateOutputLink {

    void renderStateNotify(int type, Object data);
}
