/*
 * Hands out the share plugins, wrapping each one through wrapPlugin. On API 29 and later the
 * wrapper is a dynamic proxy that steps into share when ShareInfo has a local imagePath but no
 * image URL. It then requires login, uploads the picture, puts the uploaded URL into image and
 * clears imagePath, and only after that calls the real plugin. All other methods and inputs pass
 * straight through. Below API 29 the plugins are returned unwrapped and receive local paths
 * unchanged.
 */
package com.taobao.idlefish.share.plugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.idlefish.datamanager.DataManagerProxy;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.ISharePlugin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.ui.util.Toast;
import com.taobao.idlefish.uploader.CallBackListener;
import com.taobao.idlefish.uploader.IUploadService;
import com.taobao.idlefish.uploader.PictureInfo;
import com.taobao.idlefish.uploader.UploadServiceImpl;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * 返回各分享平台插件
 *
 */
public class PluginFactory {

    public static ISharePlugin getXianyuPlugin() {
        XianyuPlugin plugin = new XianyuPlugin();
        return wrapPlugin(plugin);
    }

    private static ISharePlugin wrapPlugin(ISharePlugin plugin) {

        // The proxy implements only the interfaces the plugin class declares directly, so callers
        // must use it as ISharePlugin, not as the concrete plugin class.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            return (ISharePlugin)Proxy.newProxyInstance(plugin.getClass().getClassLoader(),
                                                        plugin.getClass().getInterfaces(),
                                                        new PluginProxy(plugin));
        } else {
            return plugin;
        }
    }

    /**
     * One handler per wrapped plugin, each with its own upload service proxy.
     */
    static class PluginProxy implements InvocationHandler {
        ISharePlugin plugin;
        private IUploadService uploadService = (IUploadService) DataManagerProxy.createProxy(IUploadService.class, UploadServiceImpl.class);
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public PluginProxy(ISharePlugin plugin) {

            this.plugin = plugin;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Matched by method name only. The arguments follow ISharePlugin.share as (ShareInfo,
            // Context, IShareCallback), and info must not be null because its fields are read at
            // once.
            if (method.getName().equals("share")) {  //upload image
                ShareInfo shareInfo = (ShareInfo)args[0];
                // A network image wins: if image is set the share goes through directly, even when
                // imagePath is also set.
                if (shareInfo.image != null) {
                    return method.invoke(plugin, args);
                } else if (shareInfo.imagePath != null) {
                    // Without login a toast is shown on the current activity, and the share is
                    // dropped without calling the callback.
                    if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                        // The upload runs asynchronously, and the proxy returns null at once,
                        // which is fine for a void method. The real share happens later in
                        // onComplete, on whatever thread the upload service uses for callbacks.
                        uploadService.uploadPicture(new CallBackListener() {
                            @Override
                            public void onComplete(PictureInfo picInfo, List<PictureInfo> allUploaded) {
                                // Shares only once. Later completions see image already set and
                                // are ignored. imagePath is cleared so the uploaded URL is used.
                                if (shareInfo.image == null && picInfo.url != null) {
                                    // This changes the caller's ShareInfo. Example: image null and
                                    // imagePath "p" become image set to the uploaded URL and
                                    // imagePath null, so the plugin sees a network image.
                                    shareInfo.image = picInfo.url;
                                    shareInfo.imagePath = null;
                                    try {
                                        // Exceptions from the plugin arrive wrapped in
                                        // InvocationTargetException and are only printed, because
                                        // the original caller has already returned.
                                        method.invoke(plugin, args);
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String errCode, String msg) {
                                // args[2] is the share callback, so an upload failure passes its
                                // message straight to the caller.
                                if (args[2] != null) {
                                    ((IShareCallback) args[2]).onShareFailure(msg);
                                }
                            }

                            @Override
                            public void onProgress(double progress) {

                            }
                        }, shareInfo.imagePath, true);
                        return null;
                    } else {
                        Toast.showShortText(XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).getCurrentActivity(), "请先登录再分享哦");
                        return null;
                    }
                }
            }
            // Every other method, and share with neither image nor imagePath, goes straight to the
            // plugin.
            return method.invoke(plugin, args);
        }
    }

    /**
     * Logs a call as name, then type and value for each argument. Example: share with one String
     * "x" logs "share(java.lang.String x,  )".
     */
    private static void logMethodCall(Method method, Object[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append(method.getName()).append("(");
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg.getClass().getName()).append(" ");
                sb.append(arg.toString()).append(", ");
            }
        }
        sb.append(" )");
        Log.d("sharedev PluginProxy", sb.toString());
    }

    /**
     * Each getter builds a new plugin and, on API 29 and later, a new proxy on every call; nothing
     * is cached.
     */
    public static ISharePlugin getWeixinPlugin() {
        WeixinPlugin plugin = new WeixinPlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getWeixinFriendPlugin() {
        WeixinFriendPlugin plugin = new WeixinFriendPlugin();
        return wrapPlugin(plugin);
    }

    /**
     * The Feiliao plugin is wrapped as well, so on API 29 and later its local-image shares arrive
     * as uploaded URLs and take its network-image branch.
     */
    public static ISharePlugin getFeiliaoPlugin() {
        return wrapPlugin(new FeiliaoPlugin());
    }

    public static ISharePlugin getWeiboPlugin() {
        WeiboPlugin plugin = new WeiboPlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getQQPlugin() {
        QQPlugin plugin = new QQPlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getQzonePlugin() {
        QzonePlugin plugin = new QzonePlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getTaoCodePlugin() {
        TaoCodePlugin plugin = new TaoCodePlugin();
        return wrapPlugin(plugin);
    }

    /**
     * The QR code plugin is wrapped too, so a local imagePath is uploaded before the QR code
     * activity is started.
     */
    public static ISharePlugin getQrcodePlugin() {
        QrcodePlugin plugin = new QrcodePlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getCopyLinkPlugin() {
        CopyLinkPlugin plugin = new CopyLinkPlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getDingTalkPlugin() {
        DingTalkPlugin plugin = new DingTalkPlugin();
        return wrapPlugin(plugin);
    }

    public static ISharePlugin getAliPayPlugin() {
        AliPayPlugin plugin = new AliPayPlugin();
        return wrapPlugin(plugin);
    }

    /**
     * SMS is wrapped as well, so on API 29 and later an info with only imagePath still goes
     * through login and upload, even though this plugin never reads images.
     */
    public static ISharePlugin getMessagePlugin() {
        MessagePlugin plugin = new MessagePlugin();
        return wrapPlugin(plugin);
    }
}
