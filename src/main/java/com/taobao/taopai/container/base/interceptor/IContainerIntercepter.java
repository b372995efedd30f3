package com.taobao.taopai.container.base.interceptor;

/**
 * Asked by the container before it records video, takes a picture or closes; a result with
 * intercept set vetoes the action.
 */
public interface IContainerIntercepter {
    CIntercepterResult execute();
}
