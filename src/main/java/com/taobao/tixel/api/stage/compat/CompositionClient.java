package com.taobao.tixel.api.stage.compat;

import com.taobao.tixel.api.font.FontRegistrar;
import com.taobao.tixel.dom.Document;

/**
 * Holds the document that a configured composition shows and passes its changes on.
 */
public interface CompositionClient {

    Document getDocument();

    FontRegistrar getFontRegistrar();

    void notifyContentChanged(int mask);

    void setComposition(ConfiguredComposition composition);
}
