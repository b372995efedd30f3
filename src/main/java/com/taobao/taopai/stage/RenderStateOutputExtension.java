/*
 * Registers a render-state link with the host at construction and forwards each notification's
 * type and data to the callback set later with setCallback.
 */
package com.taobao.taopai.stage;

import com.taobao.taopai.mediafw.RenderStateOutputLink;

public class RenderStateOutputExtension extends AbstractExtension {

    public static final int REDNER_STATE_CARD_PRASING_DONE = 10086;
    public static final int REDNER_STATE_RACE_INIT = 10087;

    protected final ExtensionHost host;
    RenderStateCallback callback;

    RenderStateOutputLink outputLink = new RenderStateOutputLink() {
        @Override
        public void renderStateNotify(int type, Object data) {
            // Notifications that arrive while no callback is set are dropped, not queued.
            if(RenderStateOutputExtension.this.callback != null)
            {
                RenderStateOutputExtension.this.callback.renderStateNotify(type, data);
            }
        }
    };


    public RenderStateOutputExtension(ExtensionHost extensionHost) {
        this.host = extensionHost;
        // Registration happens once here; replacing the callback later needs no new link.
        host.addRenderStateOutput(outputLink);
    }

    public void setCallback(RenderStateCallback e) {
        this.callback = e;
    }

    public interface RenderStateCallback {
        void renderStateNotify(int type, Object data);
    }
}
