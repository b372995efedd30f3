package com.taobao.taopai.mediafw;

/**
 * Takes the results of the compositor's algorithms.
 */
public interface AlgorithmOutputLink {

    void calculatored(int id, Object result);
}
