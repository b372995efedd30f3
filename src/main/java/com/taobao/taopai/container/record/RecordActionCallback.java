package com.taobao.taopai.container.record;

/**
 * Hears the actions of a recorder page (an action name and its data), for the container that
 * hosts it.
 */
public interface RecordActionCallback {

    void onAction(String action, Object data);
}
