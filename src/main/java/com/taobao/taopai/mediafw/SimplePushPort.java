package com.taobao.taopai.mediafw;

/**
 * A producer that pushes: the consumer only asks it for the next sample.
 */
public interface SimplePushPort extends ProducerPort {

    void requestSample();
}
