package com.taobao.idlefish.protocol.push;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of a message-protocol request: hands on the response's data, read as the type this
 * callback is declared with, on the main thread unless constructed with false.
 */
public abstract class ProtoCallback<D> extends ApiCallBack<ResponseParameter<D>> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final boolean onMainThread;

    public ProtoCallback() {
        this(true);
    }

    public ProtoCallback(boolean onMainThread) {
        this.onMainThread = onMainThread;
    }

    @Override
    public void onSuccess(ResponseParameter<D> response) {
        final int code = parseCode(response.getCode());
        final D data = dataOf(response.getData());
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            onSuccess(code, data);
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(code, data);
            }
        });
    }

    public void onSuccess(int code, D data) {
        onSuccess(data);
    }

    public void onSuccess(D data) {
    }

    /**
     * The gateway's JSON data becomes an object of D; an answer without data, an empty one.
     */
    @SuppressWarnings("unchecked")
    private D dataOf(Object data) {
        Type type = getClass().getGenericSuperclass();
        if (!(type instanceof ParameterizedType)) {
            return (D) data;
        }
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(arg instanceof Class) || ((Class<?>) arg).isInstance(data)) {
            return (D) data;
        }
        return (D) JSON.parseObject(data == null ? "{}" : JSON.toJSONString(data), (Class<?>) arg);
    }

    private static int parseCode(String code) {
        try {
            return code == null ? 200 : Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 200;
        }
    }
}
