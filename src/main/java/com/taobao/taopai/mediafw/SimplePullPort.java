package com.taobao.taopai.mediafw;

/**
 * A consumer that pulls: the producer only tells it that samples are ready.
 */
public interface SimplePullPort extends ConsumerPort {

    void onSampleAvailable(ProducerPort source);
}
