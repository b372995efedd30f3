// Stand-in for the ACCS push channel SDK (com.taobao.accs), which can't be had: no connection is
// made, so the channel never reports the app bound; a user bind is answered locally.
package com.taobao.accs;

public interface IAppReceiver {
    void onBindApp(int status);

    void onBindUser(String user, int status);

    void onUnbindUser(int status);

    void onSendData(String dataId, int status, String msg);

    void onData(String dataId, String userId, byte[] data);
}
