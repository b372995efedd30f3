/*
 * Relays algorithm results from the host to a UI callback. The constructor registers a private
 * AlgorithmOutputLink with the host, and each result that link receives is forwarded to the
 * current AlogrithmCallback. The other setters pass frame size and per-feature visibility straight
 * to the host.
 */
package com.taobao.taopai.stage;

import android.support.annotation.UiThread;

import com.taobao.taopai.mediafw.AlgorithmOutputLink;

public class AlgorithOutputExtension extends AbstractExtension {
    public final static int ALGORITH_SCENE = 0;
    protected final ExtensionHost host;

    private final AlgorithmOutputLink outputLink = new AlgorithmOutputLink() {
        @Override
        public void calculatored(int id, Object object) {
            // Results that arrive before setCallback is called, or after it is set to null, are
            // dropped.
            if (callback != null) {
                callback.calculatored(id, object);
            }
        }
    };

    AlogrithmCallback callback;

    public void setCallback(AlogrithmCallback callback) {
        this.callback = callback;
    }

    public AlgorithOutputExtension(ExtensionHost host) {
        this.host = host;
        host.addAlgorithmOutput(outputLink);
    }


    public void setDimensions(int frameWidth, int frameHeight) {
        if (null != host) {
            host.setFrameSize(frameWidth, frameHeight);
        }
    }

    public void setFeatureEnabled(int featureId, boolean enabled) {
        if (null != host) {
            // The feature id is used directly as the host's layer id.
            host.setLayerVisible(featureId, enabled);
        }
    }


    public interface AlogrithmCallback {

        /**
         * @param type 对应的算法类型
         * @param data 返回的数据
         */
        @UiThread
        void calculatored(int type, Object data);

    }
}
