/*
 * Wraps a SingleSource in Single.create, so an exception thrown by the source's own subscribe call
 * is delivered as onError instead of escaping the subscribe. Success, error and the upstream
 * Disposable are forwarded to the emitter, so disposing the returned Single disposes the source's
 * subscription.
 */
package com.taobao.taopai.business.util;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

public class RxUtil {

    public static <T> Single<T> toSingleSafe(final SingleSource<T> source) {
        return Single.create((SingleOnSubscribe<T>) (SingleEmitter<T> emitter) -> {
            try {
                source.subscribe(new SingleObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        emitter.setDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onSuccess(T t) {
                        emitter.onSuccess(t);
                    }
                });
            } catch (Throwable t) {
                // A thrown Error is wrapped in a RuntimeException before it is emitted, while any
                // other Throwable is emitted as is.
                if (t instanceof Error) {
                    emitter.onError(new RuntimeException(t));
                } else {
                    emitter.onError(t);
                }
            }
        });
    }
}
