// Stand-in for the ACCS push channel SDK (com.taobao.accs), which can't be had: no connection is
// made, so the channel never reports the app bound; a user bind is answered locally.
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String msg) {
        super(msg);
    }
}
