package com.taobao.taopai.business.request.base;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * The answer to one gateway request: its data bound to T, a business failure, or a system failure
 * (network, session, gateway).
 */
public interface MtopRequestListener<T> {
    void onSuccess(T response);

    void onFailure(MtopResponse response);

    void onSystemFailure(MtopResponse response);
}
