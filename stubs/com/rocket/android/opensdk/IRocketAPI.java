// Stand-in for the Feiliao share SDK (com.rocket.android.opensdk), which can't be had: a message
// is handed to the Feiliao app by intent when it is installed.
package com.rocket.android.opensdk;

import com.rocket.android.opensdk.message.RocketShareMessage;

public interface IRocketAPI {
    boolean isRocketInstalled();

    boolean isRocketSupportAPI();

    boolean sendReq(RocketShareMessage.Req req);
}
