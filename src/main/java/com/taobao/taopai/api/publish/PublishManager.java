package com.taobao.taopai.api.publish;

import io.reactivex.Observable;

/**
 * Publishes files: a simple job uploads each artifact in turn and reports its status as it goes,
 * then completes.
 */
public interface PublishManager {
    Observable<PublicationStatus> createSimpleJob(MutablePublication publication);

    void close();
}
