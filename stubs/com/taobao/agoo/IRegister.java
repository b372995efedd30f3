// Stand-in for the Agoo push SDK (com.taobao.agoo), which can't be had: registering needs its
// server, so it fails locally; aliases need a registration, so they fail too.
package com.taobao.agoo;

public interface IRegister {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errMsg);

    abstract class Stub implements IRegister {
    }
}
