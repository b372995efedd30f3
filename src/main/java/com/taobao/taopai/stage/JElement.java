package com.taobao.taopai.stage;

/**
 * A handle of 0 means no native counterpart, so subclasses keep their state in Java fields.
 */
public class JElement extends Element {

    /**
     * Java elements have no native handle.
     */
    @Override
    final long createHandle()
    {
        return 0;
    }
}
