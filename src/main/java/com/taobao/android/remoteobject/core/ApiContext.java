/*
 * Sends a request in four steps. send checks login and builds the MtopRequest on the caller's
 * thread, then runs the blocking syncRequest on a single daemon worker, so requests go out one at
 * a time in submit order. handleResponse and parse run on that worker, as does listener.process.
 * onSuccess and onFailed are posted to the main looper. The Mtop instance comes from init, or
 * lazily from mtop() if a request arrives first.
 */
package com.taobao.android.remoteobject.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.LoginInfo;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;
import com.taobao.idlefish.protocol.net.api.BaseApiProtocol;
import com.taobao.idlefish.protocol.net.api.RequestConfig;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Sends BaseApiProtocol requests through the mtop gateway: the request's name, version and
 * parameters go out as an MtopRequest, the answer is parsed into the response class the request
 * names and handed to the callback on the main thread; a failed answer goes to onFailed.
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.net.PApiContext")
public class ApiContext implements PApiContext {

    private static final String TAG = "ApiContext";
    /**
     * Failure code given to a request that needs login while no user is logged in.
     */
    public static final String ERROR_SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED";

    /**
     * One thread means a slow request delays every later one; the daemon flag keeps it from
     * holding the process open.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because init writes it on one thread and the worker reads it in mtop().
     */
    private volatile Mtop mMtop;

    /**
     * Opens the gateway for this app, under its ttid, and gives requests the application.
     */
    @ModuleInit(phase = "common", process = {"main", "channel", "recoveryModel", "triver"}, initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.net.PClientInfo"})
    public void init(Application application) {
        BaseApiProtocol.app = application;
        // The ttid comes from the PEnv module, which is listed in initDepends.
        mMtop = Mtop.instance(Mtop.DEFAULT_INSTANCE_ID, application, XModuleCenter.moduleForProtocol(PEnv.class).getTtid());
    }

    private Mtop mtop() {
        if (mMtop == null) {
            // Fallback for a request sent before init; only the worker thread calls this.
            mMtop = Mtop.instance(XModuleCenter.getApplication());
        }
        return mMtop;
    }

    /**
     * The gateway's time; the local gateway runs on this machine's clock.
     */
    @Override
    public long getDate() {
        return System.currentTimeMillis();
    }

    /**
     * Drops the gateway session; the local gateway keeps none, so there is nothing to drop.
     */
    @Override
    public void logout() {
    }

    @Override
    public <T, A extends ResponseParameter> void send(final BaseApiProtocol<T, A> api, final ApiCallBack<A> listener) {
        if (api == null) {
            return;
        }
        // Fails without touching the network, but still reports through the main thread like every
        // other failure.
        if (needLogin(api) && !isLogin()) {
            deliverFailed(listener, ERROR_SESSION_EXPIRED, "session expired, login needed");
            return;
        }
        final MtopRequest request = new MtopRequest();
        request.setApiName(api.getApiName());
        request.setVersion(api.getApiVersioin());
        // Login-bound requests are sent with ecode signing.
        request.setNeedEcode(needLogin(api));
        // Parameters are serialized here, so changes made to the request object after send don't
        // reach the request.
        request.setData(JSON.toJSONString(paramsOf(api)));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MtopResponse response;
                try {
                    Mtop mtop = mtop();
                    response = mtop.build(request, mtop.getTtid()).syncRequest();
                } catch (Throwable e) {
                    Log.e(TAG, "request " + request.getApiName() + " failed: " + e);
                    deliverFailed(listener, ApiCallBack.ERROR_CODE_GET_GENERIC, String.valueOf(e));
                    return;
                }
                handleResponse(api, response, listener);
            }
        });
    }

    private <T, A extends ResponseParameter> void handleResponse(BaseApiProtocol<T, A> api, MtopResponse response, final ApiCallBack<A> listener) {
        if (response == null || !response.isApiSuccess()) {
            // A missing response reports the generic code with "no response"; otherwise the
            // gateway's own code and message are passed on.
            String code = response != null ? response.getRetCode() : ApiCallBack.ERROR_CODE_GET_GENERIC;
            String msg = response != null ? response.getRetMsg() : "no response";
            deliverFailed(listener, code, msg);
            return;
        }
        final A result;
        try {
            result = parse(api, response, listener);
        } catch (Throwable e) {
            Log.e(TAG, "parse " + response.getApi() + " failed: " + e);
            deliverFailed(listener, ApiCallBack.ERROR_CODE_GET_GENERIC, String.valueOf(e));
            return;
        }
        // With no listener the parsed result is dropped; parse then took the class from the
        // request type.
        if (listener == null) {
            return;
        }
        // process runs on the worker before onSuccess is posted, so work done in it is finished
        // when onSuccess runs.
        listener.process(result);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T, A extends ResponseParameter> A parse(BaseApiProtocol<T, A> api, MtopResponse response, ApiCallBack<A> listener) {
        // A class the listener names takes precedence over the one in the request's generics.
        Class<?> responseClass = listener != null ? listener.getResponseClass() : null;
        if (responseClass == null) {
            responseClass = responseClassOf(api.getClass());
        }
        byte[] bytes = response.getBytedata();
        // An empty body parses as "{}", so an empty successful answer still yields an object.
        String json = bytes != null && bytes.length > 0 ? new String(bytes, java.nio.charset.Charset.forName("UTF-8")) : "{}";
        A result = (A) JSON.parseObject(json, responseClass);
        if (result == null) {
            result = (A) JSON.parseObject("{}", responseClass);
        }
        // Gateway fields overwrite any with the same names from the body; the code is SUCCESS
        // because only successful answers get here.
        result.setApi(response.getApi());
        result.setVersion(response.getV());
        result.setRet(response.getRet());
        result.setCode(ApiCallBack.SUCCESS);
        result.setMsg(response.getRetMsg());
        result.setMtopBaseReturn(response);
        return result;
    }

    /**
     * The response class is the type argument the request's class gives to ApiProtocol (its first)
     * or BaseApiProtocol (its second); ResponseParameter when none is given.
     */
    static Class<?> responseClassOf(Class<?> requestClass) {
        // Examples: class A extends ApiProtocol<R> gives R; class B extends BaseApiProtocol<X, S>
        // gives S; class C extends A walks up to A and gives R. Any other argument kind, such as a
        // type variable, doesn't return and the walk goes on up.
        Class<?> cls = requestClass;
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type raw = pt.getRawType();
                Type arg = null;
                if (raw == ApiProtocol.class) {
                    arg = pt.getActualTypeArguments()[0];
                } else if (raw == BaseApiProtocol.class) {
                    arg = pt.getActualTypeArguments()[1];
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
                if (arg instanceof ParameterizedType) {
                    // A generic response type such as Page<Item> resolves to its raw class Page.
                    return (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
            cls = cls.getSuperclass();
        }
        return ResponseParameter.class;
    }

    /**
     * The param given to the request, or else the public fields the request's own class declares.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> paramsOf(BaseApiProtocol<?, ?> api) {
        Object param = api.getParam();
        if (param instanceof Map) {
            // A Map param is sent as given, with an unchecked cast.
            return (Map<String, Object>) param;
        }
        if (param != null) {
            // Any other object is turned into a map of its JSON properties.
            return JSON.parseObject(JSON.toJSONString(param));
        }
        Map<String, Object> params = new LinkedHashMap<>();
        Class<?> cls = api.getClass();
        // The walk starts at the request's own class and stops before the protocol base classes,
        // so their fields are never sent. Subclass fields are read first and win name clashes
        // through the containsKey check; null values are left out.
        while (cls != null && cls != BaseApiProtocol.class && cls != ApiProtocol.class && cls != Object.class) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                    continue;
                }
                try {
                    Object value = field.get(api);
                    if (value != null && !params.containsKey(field.getName())) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "param " + field.getName() + ": " + e);
                }
            }
            cls = cls.getSuperclass();
        }
        // gps is added only when non-empty and no field already supplied it.
        if (!TextUtils.isEmpty(api.getGps()) && !params.containsKey("gps")) {
            params.put("gps", api.getGps());
        }
        return params;
    }

    private static boolean needLogin(BaseApiProtocol<?, ?> api) {
        RequestConfig config = api.getRequestConfig();
        // Either the request's config or an ApiConfig annotation on its class is enough to require
        // login.
        if (config != null && config.needLogin) {
            return true;
        }
        ApiConfig apiConfig = api.getClass().getAnnotation(ApiConfig.class);
        return apiConfig != null && apiConfig.needLogin();
    }

    private static boolean isLogin() {
        try {
            LoginInfo info = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo();
            return info != null && info.isLogin();
        } catch (Throwable e) {
            return false;
        }
    }

    private void deliverFailed(final ApiCallBack<?> listener, final String code, final String msg) {
        // A null listener gets nothing; otherwise onFailed always runs on the main thread,
        // whichever thread failed.
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(code, msg);
            }
        });
    }
}
