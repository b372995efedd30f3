/*
 * Starts publish-related network loads once the app goes idle and again after each login success,
 * and decides whether the user may enter publishing. initOnIdle registers a login listener and
 * then calls loadPublishButtons, which sends the publish button list request followed by
 * requestPublishGuide. checkPublishReady either refetches the button list, handing the caller's
 * callback to the response handler, or goes straight to the login check that ends in onReady or
 * onError. baseCacheTime is static state shared by every guide request.
 */
package com.taobao.idlefish.post.init;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.idlefish.blink.ExecInit;
import com.taobao.fleamarket.home.dx.PublishGuideRequest;
import com.taobao.idlefish.post.service.request.ApiPublishButtonListRequest;
import com.taobao.idlefish.post.util.PostSuccessHelper;
import com.taobao.idlefish.protocol.login.LoginInfo;
import com.taobao.idlefish.protocol.login.LoginListener;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;

public class PostInit {

    /**
     * Zero means unset; requestPublishGuide stamps it with the current time on the first call and
     * sends that same value on every later call.
     */
    public static long baseCacheTime = 0;

    @ExecInit(phase = "idle")
    public static void initOnIdle(Application application) {
        XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().registerLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess() {
                loadPublishButtons();
            }

            @Override
            public void onLoginFail() {

            }

            @Override
            public void onLoginCancel() {

            }
        });

        // Runs once at idle whatever the login state; the listener above repeats the load on each
        // later successful login.
        loadPublishButtons();
    }

    public static void checkPublishReady(MakeReadyCallback callback){
        // When a refresh is due, readiness is decided by PublishButtonReadyCallback after the
        // button list response, not by the login check below.
        if(PostSuccessHelper.getInstance().shouldRefreshPublishButtons()){
            ApiPublishButtonListRequest apiPublishButtonListRequest = new ApiPublishButtonListRequest();
            XModuleCenter.moduleForProtocol(PApiContext.class).send(apiPublishButtonListRequest, new PublishButtonReadyCallback(callback));
        }else{
            checkLoginAndPlayboy(callback);
        }
    }

    public interface MakeReadyCallback{
        void onReady();
        void onError();
    }

    private static void checkLoginAndPlayboy(MakeReadyCallback callback) {
        LoginInfo info = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo();
        // Only a logged-in user goes through checkPlayboy, whose boolean picks onReady or onError;
        // null or logged-out login info reports ready at once.
        if (info != null && info.isLogin()) {
            info.checkPlayboy(new LoginInfo.LoginInfoListener() {
                @Override
                public void onLoggedin(boolean isLoggedin) {
                    if (isLoggedin) {
                        if (callback != null) {
                            callback.onReady();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onReady();
            }
        }
    }

    public static final String KV_COMMUNITY_IS_BUCKET = "KV_COMMUNITY_IS_BUCKET";
    public static final String KV_COMMUNITY_URL = "KV_COMMUNITY_URL";
    public static final String KV_MODULE_COMMUNITY = "KV_MODULE_COMMUNITY";

    public static String getPublishEntryUrl() {
        return "fleamarket://publishentry?flutter=true&flutter_animated=false";
    }

    private static void loadPublishButtons(){
        //下面拉 发布tab选项
        ApiPublishButtonListRequest apiPublishButtonListRequest = new ApiPublishButtonListRequest();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(apiPublishButtonListRequest, new PublishButtonListCallback());

        requestPublishGuide();
    }

    public static void requestPublishGuide() {
        PublishGuideRequest request = new PublishGuideRequest();

        // Stamped only on the first guide request, so baseCacheTime and realBaseCacheTime stay
        // equal and fixed for the life of the process.
        if (baseCacheTime == 0) {
            baseCacheTime = System.currentTimeMillis();
        }

        Map<String, String> passParams = new HashMap<>();
        passParams.put("lastVersion", "v1");
        Map<String, Object> dxContainerParam = new HashMap<>();
        dxContainerParam.put("passParams", passParams);
        dxContainerParam.put("baseCacheTime", baseCacheTime);
        dxContainerParam.put("realBaseCacheTime", baseCacheTime);
        dxContainerParam.put("requestType", "hotStart");
        Map<String, Object> containers = new HashMap<>();
        containers.put("xianyu_pubguide_main", dxContainerParam);
         // Serialized as one container key mapping to passParams with lastVersion v1, both cache
         // time fields and requestType hotStart.
         request.containerParams = JSON.toJSONString(containers);

        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new PublishGuideCallback());
    }


}
