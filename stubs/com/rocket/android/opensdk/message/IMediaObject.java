// Stand-in for the Feiliao share SDK (com.rocket.android.opensdk), which can't be had: a message
// is handed to the Feiliao app by intent when it is installed.
package com.rocket.android.opensdk.message;

public interface IMediaObject {
    /** Whether the content can be sent. */
    boolean checkArgs();
}
