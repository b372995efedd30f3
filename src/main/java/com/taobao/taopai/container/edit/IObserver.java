package com.taobao.taopai.container.edit;

/**
 * Receives what a MediaEditorSession reports: data changes by event name, player states, and
 * plugin (command) results.
 */
public interface IObserver {

    void onEditorDataChanged(String event);

    void onPlayStateChanged(String event, Object value);

    void onCommandResponse(String command, Object value);
}
