// Stand-in for the Feiliao share SDK (com.rocket.android.opensdk), which can't be had: a message
// is handed to the Feiliao app by intent when it is installed.
package com.rocket.android.opensdk.message;

public class RocketMediaContent {
    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;

    public RocketMediaContent() {
    }

    public RocketMediaContent(IMediaObject mediaObject) {
        this.mMediaObject = mediaObject;
    }
}
