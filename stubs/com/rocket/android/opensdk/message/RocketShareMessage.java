// Stand-in for the Feiliao share SDK (com.rocket.android.opensdk), which can't be had: a message
// is handed to the Feiliao app by intent when it is installed.
package com.rocket.android.opensdk.message;

public class RocketShareMessage {
    public static class Req {
        public RocketMediaContent mMediaContent;
    }
}
