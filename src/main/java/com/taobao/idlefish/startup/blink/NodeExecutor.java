/*
 * Builds, once at class initialization, the boot node table that the blink library runs from: a
 * protocol-to-module-class map and one NodeMap per process. The static block fills MODULES and
 * RECORDS from hand-written entries, one AnnotationRecord for each process an entry lists.
 * buildInfos keeps only module classes found on the class path, groups the records by process,
 * prunes each group with available() and feeds the rest to a NodeMap.Builder. execNodeByName later
 * runs one node by reflection, either building a module and calling its init or calling a static
 * exec method, passing the Application in both cases.
 */
package com.taobao.idlefish.startup.blink;

import android.app.Application;
import android.util.Log;

import com.idlefish.blink.AnnotationRecord;
import com.idlefish.blink.BlinkInfos;
import com.idlefish.blink.NodeMap;
import com.taobao.idlefish.base.FishRuntimeExeption;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of the boot nodes: every @FishModule, @ModuleInit and @ExecInit of the app. The
 * annotations are kept in class files only, so each one is listed here as written on its class.
 * INFOS holds one NodeMap per process and the protocol to module class map.
 *
 * A node whose class is not in the build, or that depends on such a node or on a node of another
 * process only, is left out of its process's map and logged, so the rest still boots. A dependency
 * on a name that no record defines (a module from outside this app) is not waited for.
 */
public class NodeExecutor {
    private static final String TAG = "NodeExecutor";

    /**
     * Maps protocol name to module class name and is filled by module() in the static block.
     * buildInfos copies only the entries whose class exists into INFOS.mModules.
     */
    private static final Map<String, String> MODULES = new HashMap<>();
    /**
     * Holds every record of every process in declaration order. find() searches this full list, so
     * the first matching entry in this order wins.
     */
    private static final List<AnnotationRecord> RECORDS = new ArrayList<>();

    /** Nodes left out of the maps, as "process:name reason". */
    public static final List<String> DROPPED = new ArrayList<>();

    static {
        // @FishModule: protocol, module class
        module("com.taobao.fleamarket.message.facade.PAudioModule",
                "com.taobao.fleamarket.message.messagecenter.XAudioModule");
        // Each module() call maps a protocol interface name to its implementing class.
        // moduleInit() below looks the class up in this map to attach the protocol, so a module
        // must be listed here before its @ModuleInit entry.
        module("com.taobao.fleamarket.message.facade.PMessageLocalNotification",
                "com.taobao.fleamarket.message.messagecenter.XMessageLocalNotification");
        module("com.taobao.fleamarket.message.facade.PMessageModule",
                "com.taobao.fleamarket.message.messagecenter.XMessageModule");
        module("com.taobao.fleamarket.session.PSession",
                "com.taobao.fleamarket.session.SessionModule");
        module("com.taobao.idlefish.guide.interf.PGuideManager",
                "com.taobao.idlefish.guide.GuideManager");
        // ABTest sits in an init package, but it is registered under PABTest, the name XRouter's
        // init waits for further down.
        module("com.taobao.idlefish.protocol.ab.PABTest",
                "com.taobao.idlefish.init.ABTest");
        module("com.taobao.idlefish.protocol.alipay.PAliPay",
                "com.taobao.idlefish.alipay.AlipayUtils");
        // ISettingDO, IBucketInfo and IEmoji, like several other modules here, have no @ModuleInit
        // entry below. They get no record and so no node in any NodeMap, and appear only in
        // INFOS.mModules.
        module("com.taobao.idlefish.protocol.appinfo.ISettingDO",
                "com.taobao.idlefish.envconfig.NewSettingDO");
        module("com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                "com.taobao.idlefish.envconfig.ApplicationUtil");
        module("com.taobao.idlefish.protocol.bucket.IBucketInfo",
                "com.taobao.idlefish.init.BucketInfo");
        module("com.taobao.idlefish.protocol.datamanager.PDataManager",
                "com.taobao.idlefish.datamanager.DataManagerUtil");
        module("com.taobao.idlefish.protocol.dhh.Pdhh",
                "com.taobao.idlefish.dhh.DhhImpl");
        module("com.taobao.idlefish.protocol.emoji.IEmoji",
                "com.taobao.fleamarket.message.view.chatwindow.EmojiImpl");
        module("com.taobao.idlefish.protocol.env.PEnv",
                "com.taobao.idlefish.envconfig.EnvProxy");
        module("com.taobao.idlefish.protocol.fishkv.PKV",
                "com.taobao.idlefish.storage.fishkv.PKVImpl");
        module("com.taobao.idlefish.protocol.fmnn.PFMNN",
                "com.taobao.idlefish.alinn.FmNN");
        module("com.taobao.idlefish.protocol.griditemtype.PGridItemType",
                "com.taobao.idlefish.post.gridview.item.GridItemType");
        module("com.taobao.idlefish.protocol.image.PImageLoader",
                "com.taobao.idlefish.ui.imageLoader.manager.FishImageLoader");
        module("com.taobao.idlefish.protocol.imei.PImei",
                "com.taobao.android.remoteobject.imei.PImeiImpl");
        module("com.taobao.idlefish.protocol.lbs.PLbs",
                "com.taobao.idlefish.map.PLbsImpl");
        // Many inits below wait on this protocol. Its module ActivityLifecycleContext waits on
        // PBus, whose FishBus waits on PExecutor, whose XExecutor waits on PEnv.
        module("com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                "com.taobao.idlefish.lifecycle.ActivityLifecycleContext");
        module("com.taobao.idlefish.protocol.login.PLogin",
                "com.taobao.idlefish.login.LoginModule");
        module("com.taobao.idlefish.protocol.mms.PMultiMediaSelector",
                "com.taobao.idlefish.mms.v1.MultiMediaSelector");
        module("com.taobao.idlefish.protocol.mock.PMtopMock",
                "com.taobao.android.remoteobject.easy.network.mock.MotpMockModule");
        // XRouter's init below waits on PABTest, and ABTest and XRouter are both listed for main,
        // channel and triver, so that dependency holds in each of them.
        module("com.taobao.idlefish.protocol.nav.PRouter",
                "com.taobao.idlefish.router.XRouter");
        // Its module ApiContext waits on PEnv and PClientInfo, and PApiContext in turn is one of
        // the names most often waited on below.
        module("com.taobao.idlefish.protocol.net.PApiContext",
                "com.taobao.android.remoteobject.core.ApiContext");
        module("com.taobao.idlefish.protocol.net.PClientInfo",
                "com.taobao.android.remoteobject.core.ClientInfo");
        module("com.taobao.idlefish.protocol.notify.PBus",
                "com.taobao.idlefish.fishbus.FishBus");
        module("com.taobao.idlefish.protocol.notify.PFlutterEvent",
                "com.taobao.idlefish.init.FlutterEvent");
        module("com.taobao.idlefish.protocol.panel.PMenu",
                "com.taobao.idlefish.share.menu.MenuPanelImpl");
        module("com.taobao.idlefish.protocol.permission.PPermission",
                "com.taobao.idlefish.permission.XPermission");
        module("com.taobao.idlefish.protocol.preload.PPreload",
                "com.taobao.fleamarket.home.preload.PreloadImpl");
        module("com.taobao.idlefish.protocol.push.PPush",
                "com.taobao.fleamarket.push.PushModule");
        module("com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                "com.taobao.android.remoteobject.orange.RemoteConfigs");
        module("com.taobao.idlefish.protocol.rp.PRPVerify",
                "com.taobao.idlefish.post.verify.AlipayVerify");
        // ShareFrameworkImpl has both a @ModuleInit (init) and an @ExecInit (onIdleInit) below,
        // and the exec one waits on PShare, the name of this module.
        module("com.taobao.idlefish.protocol.share.PShare",
                "com.taobao.idlefish.share.ShareFrameworkImpl");
        module("com.taobao.idlefish.protocol.speedup.PIFSpeed",
                "com.taobao.idlefish.init.IFSpeedSdk");
        module("com.taobao.idlefish.protocol.tbs.PAppMonitor",
                "com.taobao.idlefish.ut.archive.AppMonitorWrapper");
        module("com.taobao.idlefish.protocol.tbs.PBehavirCollector",
                "com.taobao.fleamarket.business.behavir.BehavirCollectorImpl");
        // TBSImpl waits only on PEnv and PApplicationUtil and is listed for all five processes, so
        // PTBS can be kept wherever the many inits that list it run.
        module("com.taobao.idlefish.protocol.tbs.PTBS",
                "com.taobao.idlefish.ut.tbs.TBSImpl");
        module("com.taobao.idlefish.protocol.tbs.PUtCollector",
                "com.taobao.fleamarket.business.professorx.XProfUtCollector");
        module("com.taobao.idlefish.protocol.traffic.PTrafficStat",
                "com.taobao.idlefish.basecommon.traffic.TrafficStat");
        // UrlFirewall is registered as a module, but its only entry below is an @ExecInit,
        // prepare. moduleInit() is never called for it, so execNodeByName builds this module
        // without calling any init.
        module("com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall",
                "com.taobao.idlefish.router.urlfirewall.UrlFirewall");
        module("com.taobao.idlefish.protocol.utils.PHoneyConfig",
                "com.taobao.idlefish.honey.HoneyConfigUtil");
        module("com.taobao.idlefish.protocol.utils.PImmerse",
                "com.taobao.idlefish.immerse.ImmerseTheme");
        module("com.taobao.idlefish.protocol.utils.PKeyboard",
                "com.taobao.idlefish.ui.keyboard.KeyboardUtils");
        module("com.taobao.idlefish.protocol.webview.PPoplayer",
                "com.taobao.idlefish.webview.poplayer.PoplayerUtils");
        module("com.taobao.idlefish.protocol.webview.PScancodePlugin",
                "com.taobao.idlefish.web.plugin.ScancodePluginImpl");
        module("com.taobao.idlefish.protocol.webview.PWebViewIntent",
                "com.taobao.idlefish.webview.WebViewIntentImpl");
        module("com.taobao.idlefish.protocol.xexecutor.PExecutor",
                "com.taobao.idlefish.xexecutor.XExecutor");
        module("com.taobao.idlefish.protocol.zxing.PEncoding",
                "com.taobao.fleamarket.zxing.encoding.PEncodingImpl");
        // Last module entry; the map is complete before the first moduleInit() call searches it.
        module("com.taobao.idlefish.storage.datacenter.PDataCenter",
                "com.taobao.idlefish.storage.datacenter.DataCenterModule");

        // @ModuleInit and @ExecInit: class, method, phase, thread, prefer, processes, depends
        moduleInit("com.taobao.android.remoteobject.core.ApiContext", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.net.PClientInfo"});
        // Arguments of every entry: class, method, phase, thread, prefer, processes, depends.
        // ApiContext above waits on PClientInfo, the protocol of this ClientInfo init, which
        // itself waits on PEnv and PApplicationUtil.
        moduleInit("com.taobao.android.remoteobject.core.ClientInfo", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        moduleInit("com.taobao.android.remoteobject.easy.network.mock.MotpMockModule", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{"com.taobao.idlefish.protocol.env.PEnv"});
        moduleInit("com.taobao.android.remoteobject.imei.PImeiImpl", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{"com.taobao.idlefish.protocol.xexecutor.PExecutor"});
        // RemoteConfigs waits on PExecutor as well as PEnv. XExecutor and EnvProxy are both listed
        // for at least these same four processes, so neither dependency removes this init from any
        // of them.
        moduleInit("com.taobao.android.remoteobject.orange.RemoteConfigs", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor"});
        // @ExecInit records carry no protocol, so other entries name them as class and method
        // joined by a dot, as the SecurityGuardInitConfig.initSecurity dependency here does.
        // PushConfiger is listed for main and channel only.
        execInit("com.taobao.android.remoteobject.push.PushConfiger", "init", "common", "any", 10,
                new String[]{"main", "channel"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor"});
        // Same class, processes and dependencies as init above. Two methods of one class are two
        // separate nodes with distinct names.
        execInit("com.taobao.android.remoteobject.push.PushConfiger", "optimizeInit", "common", "any", 10,
                new String[]{"main", "channel"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor"});
        // Listed for main only. UserInfoInitConfig.syncUserInfoOnInit and
        // LogConfig.configureDebugLogs wait on it, and both of those are main only as well.
        execInit("com.taobao.android.remoteobject.push.PushMessageManager", "instance", "common", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.notify.PBus"});
        // prefer 60 here. Advert.checkAdvertData, next, has prefer 70 and waits on this node by
        // its class.method name.
        execInit("com.taobao.fleamarket.business.ad.AdvertiseSplash", "init", "common", "any", 60,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.tbs.PTBS"});
        // thread is "main" here rather than "any", as for XProfUtCollector next, TBSImpl and
        // NetWorkInitConfig.initAvfsCache. This init waits on PUtCollector, the protocol of
        // XProfUtCollector.
        moduleInit("com.taobao.fleamarket.business.behavir.BehavirCollectorImpl", "init", "common", "main", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.tbs.PUtCollector"});
        moduleInit("com.taobao.fleamarket.business.professorx.XProfUtCollector", "init", "common", "main", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        execInit("com.taobao.fleamarket.home.activity.Advert", "checkAdvertData", "common", "any", 70,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.fleamarket.business.ad.AdvertiseSplash.init"});
        moduleInit("com.taobao.fleamarket.home.preload.PreloadImpl", "init", "common", "any", 98,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.net.PApiContext"});
        // An empty depends array means this node waits for nothing, so available() can drop it
        // only when its class is missing.
        moduleInit("com.taobao.fleamarket.message.messagecenter.XMessageLocalNotification", "init", "common", "any", 10,
                new String[]{"main"},
                new String[]{});
        moduleInit("com.taobao.fleamarket.message.messagecenter.XMessageModule", "init", "common", "any", 10,
                new String[]{"main"},
                new String[]{});
        // As for every exec entry, the named method has to be declared on that class, be static
        // and take exactly one Application argument, because execNodeByName looks it up that way
        // and invokes it with (null, app).
        execInit("com.taobao.fleamarket.message.notification.notify.MsgNotifyManager", "getInstance", "common", "any", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.notify.PBus"});
        moduleInit("com.taobao.fleamarket.push.PushModule", "init", "common", "any", 10,
                new String[]{"main"},
                new String[]{});
        moduleInit("com.taobao.fleamarket.session.SessionModule", "init", "common", "any", 10,
                new String[]{"main"},
                new String[]{});
        // The longest module dependency list, with eleven names. PSecurityInterceptor and
        // PTrafficStat have no init entry in this table, so unless some record's name matches
        // them, available() logs them as not waited for and keeps the other nine.
        moduleInit("com.taobao.idlefish.alinn.FmNN", "init", "common", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
                        "com.taobao.idlefish.protocol.traffic.PTrafficStat",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.permission.PPermission",
                        "com.taobao.idlefish.init.NetWorkInitConfig.initAvfsCache",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"});
        // Phase "interactive". initWeexIdle further down lists the same dependencies with phase
        // "idle" and prefer 99, and is a separate node.
        execInit("com.taobao.idlefish.card.weexcard.WeexInitConfig", "initWeex", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.highavailability.HighAvailability.init",
                        "com.taobao.idlefish.protocol.image.PImageLoader",
                        "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd"});
        execInit("com.taobao.taopai.business.weex.TaopaiWeexInit", "init", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.env.PEnv"});
        execInit("com.taobao.idlefish.card.weexcard.WeexInitConfig", "initWeexIdle", "idle", "any", 99,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.highavailability.HighAvailability.init",
                        "com.taobao.idlefish.protocol.image.PImageLoader",
                        "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd"});
        // Listed for main, channel and triver. Each protocol it waits on has an init entry
        // covering all three, so it is kept in each.
        moduleInit("com.taobao.idlefish.dhh.DhhImpl", "init", "common", "any", 10,
                new String[]{"main", "channel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.login.PLogin"});
        // No dependencies, and five processes including kaleidoscope. Only this init, EnvProxy and
        // TBSImpl are listed for kaleidoscope, and TBSImpl waits on exactly PEnv and
        // PApplicationUtil.
        moduleInit("com.taobao.idlefish.envconfig.ApplicationUtil", "initApplication", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "kaleidoscope", "triver"},
                new String[]{});
        // PEnv, which most entries wait on, itself waits only on PApplicationUtil, so
        // ApplicationUtil.initApplication precedes it wherever both are kept.
        moduleInit("com.taobao.idlefish.envconfig.EnvProxy", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "kaleidoscope", "triver"},
                new String[]{"com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        moduleInit("com.taobao.idlefish.fishbus.FishBus", "init", "common", "any", 10,
                new String[]{"main", "triver"},
                new String[]{"com.taobao.idlefish.protocol.xexecutor.PExecutor"});
        // Waits on PIFSpeed, the protocol of IFSpeedSdk, whose init entry is listed for all four
        // of these processes.
        execInit("com.taobao.idlefish.highavailability.HighAvailability", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.speedup.PIFSpeed",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        // An interactive-phase module init that waits on PDataCenter, whose DataCenterModule init
        // is in the common phase.
        moduleInit("com.taobao.idlefish.immerse.ImmerseTheme", "init", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.storage.datacenter.PDataCenter"});
        moduleInit("com.taobao.idlefish.init.ABTest", "init", "common", "any", 10,
                new String[]{"main", "channel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"});
        execInit("com.taobao.idlefish.init.CodeTrackConfig", "registerConfigListener", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext"});
        execInit("com.taobao.idlefish.init.GarbageSweeper", "instance", "idle", "any", 10,
                new String[]{"main"},
                new String[]{});
        execInit("com.taobao.idlefish.init.Havana", "init", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.NetWorkInitConfig.initNetWork"});
        // prefer 1 is the lowest in the table. The same class's @ModuleInit, next, has 99, the
        // highest, shared only with initWeexIdle. find() tells the two apart by record type.
        execInit("com.taobao.idlefish.init.IFSpeedSdk", "applyVariations", "idle", "any", 1,
                new String[]{"main"},
                new String[]{});
        moduleInit("com.taobao.idlefish.init.IFSpeedSdk", "init", "common", "any", 99,
                new String[]{"main", "channel", "triver", "recoveryModel"},
                new String[]{});
        // The only entry listed for the channel process alone. Each node it waits on, including
        // PushConfiger.init and HighAvailability.init, is listed for channel too, so available()
        // keeps it there.
        execInit("com.taobao.idlefish.init.LogConfig", "configureChannelLogs", "interactive", "any", 10,
                new String[]{"channel"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.android.remoteobject.push.PushConfiger.init",
                        "com.taobao.idlefish.highavailability.HighAvailability.init"});
        // Waits on both WindVane nodes and both Weex nodes, including the idle-phase initIdle
        // (prefer 98) and initWeexIdle (prefer 99).
        execInit("com.taobao.idlefish.init.LogConfig", "configureDebugLogs", "idle", "any", 5,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.android.remoteobject.push.PushMessageManager.instance",
                        "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                        "com.taobao.idlefish.web.WindVaneInitConfig.initIdle",
                        "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeex",
                        "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeexIdle",
                        "com.taobao.idlefish.highavailability.HighAvailability.init"});
        // thread "main" and prefer 80. FmNN waits on this node by its class.method name.
        execInit("com.taobao.idlefish.init.NetWorkInitConfig", "initAvfsCache", "common", "main", 80,
                new String[]{"main", "channel", "recoveryModel"},
                new String[]{});
        // Havana.init, TRiver.init and TRiver.preInit wait on this node by name.
        execInit("com.taobao.idlefish.init.NetWorkInitConfig", "initNetWork", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.net.PClientInfo",
                        "com.taobao.idlefish.protocol.net.PApiContext"});
        // OtherInits contributes twelve exec nodes, each named by its method, and none of them
        // waits on another. TRiver.init, TRiver.preInit and WindVaneInitConfig.initInteractive
        // wait on initZCache, and TRiver.preInit also waits on initZCacheIdle.
        execInit("com.taobao.idlefish.init.OtherInits", "attachMicroModuleContext", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        execInit("com.taobao.idlefish.init.OtherInits", "autoLogin2", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        execInit("com.taobao.idlefish.init.OtherInits", "initAliPrivacy", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                        "com.taobao.idlefish.web.WindVaneInitConfig.initIdle",
                        "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeex",
                        "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeexIdle",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"});
        execInit("com.taobao.idlefish.init.OtherInits", "initFaceModel", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        execInit("com.taobao.idlefish.init.OtherInits", "initRemoteRes", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        execInit("com.taobao.idlefish.init.OtherInits", "initTBBifrost", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{});
        // prefer 2 in the common phase, waiting only on PDataCenter.
        execInit("com.taobao.idlefish.init.OtherInits", "initUserDb", "common", "any", 2,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.storage.datacenter.PDataCenter"});
        execInit("com.taobao.idlefish.init.OtherInits", "initWantu", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        execInit("com.taobao.idlefish.init.OtherInits", "initWifiUtils", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        // Listed for main and triver, unlike initZCacheIdle below, which is main only.
        // TRiver.init, which runs in triver, depends only on this one of the two, so that
        // dependency is kept there.
        execInit("com.taobao.idlefish.init.OtherInits", "initZCache", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.net.PApiContext"});
        execInit("com.taobao.idlefish.init.OtherInits", "initZCacheIdle", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.net.PApiContext"});
        // The only entry whose thread is "bg".
        execInit("com.taobao.idlefish.init.OtherInits", "prepare", "idle", "bg", 10,
                new String[]{"main"},
                new String[]{});
        execInit("com.taobao.idlefish.init.PoplayerInitConfig", "initPoplayer", "interactive", "any", 12,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"});
        execInit("com.taobao.idlefish.init.RPInitConfig", "initRPSDK", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS"});
        // No dependencies and four processes. Every entry that names
        // SecurityGuardInitConfig.initSecurity is listed only within these four.
        execInit("com.taobao.idlefish.init.SecurityGuardInitConfig", "initSecurity", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{});
        // Listed for triver only, with thirteen dependencies. Each of them, including PShare,
        // PRouter and UploaderImageManager.initUploaderImageManager, has an entry listed for
        // triver, so the node is kept there.
        execInit("com.taobao.idlefish.init.TRiver", "init", "interactive", "any", 10,
                new String[]{"triver"},
                new String[]{
                        "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.init.NetWorkInitConfig.initNetWork",
                        "com.taobao.idlefish.protocol.share.PShare",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.image.PImageLoader",
                        "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                        "com.taobao.idlefish.protocol.nav.PRouter",
                        "com.taobao.idlefish.init.OtherInits.initZCache",
                        "com.taobao.idlefish.uploader.UploaderImageManager.initUploaderImageManager"});
        // The same list as TRiver.init plus OtherInits.initZCacheIdle, in the idle phase and for
        // main only, where initZCacheIdle is also listed.
        execInit("com.taobao.idlefish.init.TRiver", "preInit", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.init.NetWorkInitConfig.initNetWork",
                        "com.taobao.idlefish.protocol.share.PShare",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.image.PImageLoader",
                        "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                        "com.taobao.idlefish.protocol.nav.PRouter",
                        "com.taobao.idlefish.init.OtherInits.initZCache",
                        "com.taobao.idlefish.init.OtherInits.initZCacheIdle",
                        "com.taobao.idlefish.uploader.UploaderImageManager.initUploaderImageManager"});
        execInit("com.taobao.idlefish.init.UserInfoInitConfig", "syncUserInfoOnInit", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.highavailability.HighAvailability.init",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.android.remoteobject.push.PushMessageManager.instance"});
        execInit("com.taobao.idlefish.init.Windmill", "init", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        execInit("com.taobao.idlefish.init.Windmill", "initWindmillIdlePhase", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        execInit("com.taobao.idlefish.init.XComponentInitConfig", "initXComponent", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.env.PEnv"});
        moduleInit("com.taobao.idlefish.lifecycle.ActivityLifecycleContext", "init", "common", "any", 10,
                new String[]{"main", "triver"},
                new String[]{"com.taobao.idlefish.protocol.notify.PBus"});
        execInit("com.taobao.idlefish.live.XYLiveInitializer", "init", "idle", "any", 10,
                new String[]{"main"},
                new String[]{});
        // An activity class can hold exec nodes too. The named method still has to be static with
        // one Application parameter.
        execInit("com.taobao.idlefish.live.activity.LivePushActivity", "initEnv", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.net.PApiContext"});
        execInit("com.taobao.idlefish.live.activity.LivePushActivity", "initEnvIdle", "idle", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                        "com.taobao.idlefish.protocol.net.PApiContext"});
        moduleInit("com.taobao.idlefish.login.LoginModule", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        moduleInit("com.taobao.idlefish.map.PLbsImpl", "init", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
                        "com.taobao.idlefish.protocol.traffic.PTrafficStat",
                        "com.taobao.idlefish.protocol.permission.PPermission"});
        // Waits on PLbs, the protocol of the same class's module init above, so the module node
        // comes before this static method.
        execInit("com.taobao.idlefish.map.PLbsImpl", "initIdleCache", "idle", "any", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.lbs.PLbs"});
        execInit("com.taobao.idlefish.monitor.ActivityLifecycleMonitor", "init", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.share.PShare",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext"});
        // Listed for main, channel and recoveryModel but not triver. FmNN and PLbsImpl, which wait
        // on PPermission, run in main only.
        moduleInit("com.taobao.idlefish.permission.XPermission", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS"});
        execInit("com.taobao.idlefish.post.init.PostInit", "initOnIdle", "idle", "any", 10,
                new String[]{"main"},
                new String[]{});
        moduleInit("com.taobao.idlefish.router.XRouter", "init", "common", "any", 10,
                new String[]{"main", "channel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.net.PApiContext",
                        "com.taobao.idlefish.protocol.ab.PABTest"});
        // The UrlFirewall class's only entry, an exec node; its module node has no init record.
        execInit("com.taobao.idlefish.router.urlfirewall.UrlFirewall", "prepare", "idle", "any", 10,
                new String[]{"main"},
                new String[]{});
        moduleInit("com.taobao.idlefish.share.ShareFrameworkImpl", "init", "common", "any", 10,
                new String[]{"main", "triver"},
                new String[]{"com.taobao.idlefish.protocol.tbs.PTBS"});
        // Waits on PShare, the module node of this same class.
        execInit("com.taobao.idlefish.share.ShareFrameworkImpl", "onIdleInit", "idle", "any", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.share.PShare"});
        moduleInit("com.taobao.idlefish.storage.datacenter.DataCenterModule", "init", "common", "any", 10,
                new String[]{"main", "channel", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.tbs.PTBS"});
        execInit("com.taobao.idlefish.ui.imageLoader.impl.phenix.TBNetInit", "init", "common", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        // FishImageLoader's init and OptimizedImageLoader.initStart below list the same nine
        // dependencies.
        moduleInit("com.taobao.idlefish.ui.imageLoader.manager.FishImageLoader", "init", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
                        "com.taobao.idlefish.highavailability.HighAvailability.init"});
        // Within this class the run order comes from names only. initStart runs first, prepare and
        // otherInits each wait on initStart alone, and initEnd waits on both of them. The entries
        // are listed alphabetically by method, not in run order.
        execInit("com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader", "initEnd", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.prepare",
                        "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.otherInits"});
        execInit("com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader", "initStart", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
                        "com.taobao.idlefish.highavailability.HighAvailability.init"});
        execInit("com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader", "otherInits", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{"com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initStart"});
        execInit("com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader", "prepare", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{"com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initStart"});
        execInit("com.taobao.idlefish.ui.remoteres.res.RemoteResManager", "initApplication", "common", "any", 10,
                new String[]{"main", "channel"},
                new String[]{});
        execInit("com.taobao.idlefish.uploader.UploaderImageManager", "initUploaderImageManager", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor"});
        execInit("com.taobao.idlefish.ut.tbs.SpmCache", "init", "interactive", "any", 10,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.env.PEnv"});
        // thread "main" and all five processes, with dependencies only on PEnv and
        // PApplicationUtil.
        moduleInit("com.taobao.idlefish.ut.tbs.TBSImpl", "init", "common", "main", 10,
                new String[]{"main", "channel", "recoveryModel", "kaleidoscope", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"});
        // prefer 98 in the idle phase. initInteractive, below, also waits on
        // OtherInits.initZCache.
        execInit("com.taobao.idlefish.web.WindVaneInitConfig", "initIdle", "idle", "any", 98,
                new String[]{"main"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.net.PClientInfo",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity"});
        execInit("com.taobao.idlefish.web.WindVaneInitConfig", "initInteractive", "interactive", "any", 10,
                new String[]{"main", "triver"},
                new String[]{
                        "com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.net.PClientInfo",
                        "com.taobao.idlefish.init.OtherInits.initZCache",
                        "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity"});
        // PExecutor waits only on PEnv and is listed in the same four processes as the inits that
        // wait on it.
        moduleInit("com.taobao.idlefish.xexecutor.XExecutor", "init", "common", "any", 10,
                new String[]{"main", "channel", "recoveryModel", "triver"},
                new String[]{"com.taobao.idlefish.protocol.env.PEnv"});
        // Last entry. buildInfos runs only after this block ends.
        execInit("com.taobao.idlefish.xframework.export.DataExporter", "init", "idle", "any", 10,
                new String[]{"main"},
                new String[]{"com.taobao.idlefish.protocol.tbs.PTBS"});
    }

    /**
     * Java runs static initializers in textual order, so MODULES, RECORDS and DROPPED are filled
     * before buildInfos reads them. Moving this field above the static block would build from
     * empty tables.
     */
    public static final BlinkInfos INFOS = buildInfos();

    /**
     * A second call with the same protocol replaces the earlier class.
     */
    private static void module(String protocol, String className) {
        MODULES.put(protocol, className);
    }

    private static void moduleInit(String className, String method, String phase, String thread,
                                   int prefer, String[] processes, String[] depends) {
        // Finds the protocol whose module class is this class. Each class appears once as a value
        // in MODULES here, so at most one matches. A class never passed to module() leaves
        // protocol null on its records.
        String protocol = null;
        for (Map.Entry<String, String> entry : MODULES.entrySet()) {
            if (entry.getValue().equals(className)) {
                protocol = entry.getKey();
            }
        }
        add(AnnotationRecord.TYPE_MODULE_INIT, protocol, className, method, phase, thread, prefer, processes, depends);
    }

    private static void execInit(String className, String method, String phase, String thread,
                                 int prefer, String[] processes, String[] depends) {
        // Exec records always carry a null protocol.
        add(AnnotationRecord.TYPE_EXEC_INIT, null, className, method, phase, thread, prefer, processes, depends);
    }

    private static void add(int type, String protocol, String className, String method, String phase,
                            String thread, int prefer, String[] processes, String[] depends) {
        // Adds one record per process name, each a separate object. All of them share the same
        // depends array until available() gives a record a trimmed copy. An empty processes array
        // adds nothing.
        for (String process : processes) {
            AnnotationRecord record = new AnnotationRecord();
            record.type = type;
            record.protocol = protocol;
            record.className = className;
            record.methodName = method;
            record.phase = phase;
            record.thread = thread;
            record.prefer = prefer;
            record.process = process;
            record.depends = depends;
            RECORDS.add(record);
        }
    }

    private static boolean classExists(String className) {
        try {
            // Passing false loads the class without running its static initializers, so probing
            // does not start a module. Catching Throwable covers ClassNotFoundException as well as
            // linkage errors from a class whose own references are missing.
            Class.forName(className, false, NodeExecutor.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static BlinkInfos buildInfos() {
        BlinkInfos infos = new BlinkInfos();
        // A module whose class is absent stays out of mModules, so execNodeByName falls through to
        // the exec lookup for its protocol name.
        for (Map.Entry<String, String> entry : MODULES.entrySet()) {
            if (classExists(entry.getValue())) {
                infos.mModules.put(entry.getKey(), entry.getValue());
            }
        }
        // Groups records by process name. HashMap order means processes are handled in no fixed
        // order, which only decides which process's error is thrown first.
        Map<String, List<AnnotationRecord>> byProcess = new HashMap<>();
        for (AnnotationRecord record : RECORDS) {
            List<AnnotationRecord> list = byProcess.get(record.process);
            if (list == null) {
                list = new ArrayList<>();
                byProcess.put(record.process, list);
            }
            list.add(record);
        }
        for (Map.Entry<String, List<AnnotationRecord>> entry : byProcess.entrySet()) {
            List<AnnotationRecord> records = available(entry.getKey(), entry.getValue());
            NodeMap.Builder builder = new NodeMap.Builder();
            for (AnnotationRecord record : records) {
                // Any builder error aborts class initialization. The FishRuntimeExeption surfaces
                // as ExceptionInInitializerError on first use of NodeExecutor, and later uses get
                // NoClassDefFoundError.
                NodeMap.Error error = builder.addRecord(record);
                if (error != null) {
                    throw new FishRuntimeExeption("process " + entry.getKey() + ": " + error.info);
                }
            }
            // A process whose records were all dropped gets no NodeMap at all rather than an empty
            // one.
            if (records.isEmpty()) {
                continue;
            }
            // Runs after every kept record of the process has been added, so the builder sees the
            // whole pruned group at once.
            NodeMap.Error error = builder.build();
            if (error != null) {
                throw new FishRuntimeExeption("process " + entry.getKey() + ": " + error.info);
            }
            infos.mInitNodeMaps.put(entry.getKey(), builder.getNodeMap());
        }
        return infos;
    }

    /**
     * Leaves out the records whose class is missing, drops the dependencies on names no record
     * defines, then, until nothing changes, leaves out those that depend on a name no remaining
     * record defines.
     */
    private static List<AnnotationRecord> available(String process, List<AnnotationRecord> records) {
        // Step one drops records whose own class cannot be loaded, and logs each in DROPPED.
        List<AnnotationRecord> result = new ArrayList<>();
        for (AnnotationRecord record : records) {
            if (classExists(record.className)) {
                result.add(record);
            } else {
                drop(process, record, "class not built");
            }
        }
        // known comes from RECORDS of every process and includes records dropped for a missing
        // class. A dependency on a node that exists only in another process, or whose class is
        // absent, therefore survives here and then removes its dependant in the loop below. Only
        // names that no record defines are dropped as not waited for.
        Set<String> known = new HashSet<>();
        for (AnnotationRecord record : RECORDS) {
            known.add(record.getName());
        }
        for (AnnotationRecord record : result) {
            List<String> depends = new ArrayList<>();
            for (String depend : record.depends) {
                if (known.contains(depend)) {
                    depends.add(depend);
                } else {
                    Log.w(TAG, record.getName() + ": no node " + depend + " in this app, not waited for");
                }
            }
            // Replaces this record's depends with the trimmed array; the original array, shared
            // with the same entry's records for other processes, is not changed.
            record.depends = depends.toArray(new String[0]);
        }
        // Repeats until a pass removes nothing. Example: A waits on B, B on C, and C's class is
        // missing. Step one drops C, and pass one drops B because C is not in names. A survives
        // pass one because names was taken before B left, then pass two drops A and pass three
        // ends the loop. Each repeated pass removed at least one record, so n records end within
        // n+1 passes.
        boolean changed = true;
        while (changed) {
            changed = false;
            Set<String> names = new HashSet<>();
            for (AnnotationRecord record : result) {
                names.add(record.getName());
            }
            // Iterates over a copy because records are removed from result during the pass.
            for (AnnotationRecord record : new ArrayList<>(result)) {
                for (String depend : record.depends) {
                    if (!names.contains(depend)) {
                        drop(process, record, "depends on missing " + depend);
                        result.remove(record);
                        changed = true;
                        // One missing dependency is enough to drop the record, and the break keeps
                        // it from being logged and removed twice.
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static void drop(String process, AnnotationRecord record, String reason) {
        // Entries read like "triver:<name> depends on missing <dep>" or "main:<name> class not
        // built".
        String info = process + ":" + record.getName() + " " + reason;
        DROPPED.add(info);
        Log.e(TAG, "node left out, " + info);
    }

    /**
     * A module node builds its module and runs its @ModuleInit for this process, if it has one;
     * an exec node calls its static @ExecInit method. Returns the module or the method's result.
     */
    public static Object execNodeByName(Application app, String process, String nodeName) throws Exception {
        // Module names are checked first, so a name found in mModules is always run as a module,
        // in whatever process.
        String moduleClass = INFOS.mModules.get(nodeName);
        if (moduleClass != null) {
            // newInstance needs an accessible no-argument constructor, and each call builds a new
            // instance because nothing is cached here.
            Object module = Class.forName(moduleClass).newInstance();
            // A module with no @ModuleInit record for this process is returned without any init
            // call, as happens for the UrlFirewall module.
            AnnotationRecord init = find(AnnotationRecord.TYPE_MODULE_INIT, process, nodeName);
            if (init != null) {
                // The init method is looked up on the module's runtime class and called on the new
                // instance with the Application.
                method(module.getClass(), init.methodName).invoke(module, app);
            }
            return module;
        }
        AnnotationRecord exec = find(AnnotationRecord.TYPE_EXEC_INIT, process, nodeName);
        if (exec == null) {
            throw new FishRuntimeExeption("no node named " + nodeName + " for process " + process);
        }
        // invoke with a null target works only for a static method; for an instance method it
        // throws NullPointerException.
        return method(Class.forName(exec.className), exec.methodName).invoke(null, app);
    }

    /**
     * Linear scan of RECORDS in declaration order, returning the first record whose type, process
     * and name all match, or null.
     */
    private static AnnotationRecord find(int type, String process, String nodeName) {
        for (AnnotationRecord record : RECORDS) {
            if (record.type == type && record.process.equals(process) && nodeName.equals(record.getName())) {
                return record;
            }
        }
        return null;
    }

    private static Method method(Class<?> clazz, String name) throws NoSuchMethodException {
        // getDeclaredMethod finds only methods declared on clazz itself, not inherited ones, that
        // take exactly one Application parameter. setAccessible lets private methods be invoked
        // too.
        Method method = clazz.getDeclaredMethod(name, Application.class);
        method.setAccessible(true);
        return method;
    }
}
