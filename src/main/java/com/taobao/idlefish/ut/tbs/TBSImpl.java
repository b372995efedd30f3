/*
 * Implements the PTBS tracking protocol on top of the UT analytics tracker: page enter and leave,
 * control clicks, custom events, exposure, and propagation of spm values into a client request
 * header. Page names come from PageUt annotations, cached per class, and spm strings are looked up
 * in SpmCache and rewritten segment by segment. The single cacheSpmUrl field carries the spm of
 * the last click or the last entered page into the next page enter, which reads it and clears it,
 * so a click has to be recorded before the next page's enter call. Enters also push spm-cnt and
 * spm-url into the header through PClientInfo, and activity and fragment leaves clear it.
 */
package com.taobao.idlefish.ut.tbs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.analytics.utils.PhoneInfoUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.databoard.utils.DataBoardUtil;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.net.PClientInfo;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.tbs.PBehavirCollector;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.tbs.PUtCollector;
import com.taobao.idlefish.protocol.tbs.PageUt;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.taobao.tao.util.DataBoardConfig;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.exposure.TrackerFrameLayout;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.ut.mini.internal.UTTeamWork;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * 数据监测模块
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.tbs.PTBS")
public class TBSImpl implements PTBS {

  private static final String TAG = TBSImpl.class.getSimpleName();

  /**
   * Maps a page class name to its resolved page name. A null value records that the class has no
   * PageUt annotation, so getAnnotationPageName does not repeat the reflection lookup for it.
   */
  private Map<String, String> pageNameCache = new HashMap<>();
  /**
   * Used only by enterFragment and keyed by the fragment's spm-cnt. It remembers the first spm-url
   * recorded for that fragment spm.
   */
  private Map<String, String> spmUrlCache = new HashMap<>();

  /**
   * Key of the HashMap of UT fields kept in Intent extras or Fragment arguments. The page-enter
   * methods create an empty map under this key when it is missing.
   */
  private static final String UT_MAP_KEY = "ut-map";

  private static final String UTABTEST_KEY = "utabtest";
  private static final String ROUTER_URL_KEY = "router_url";
  /**
   * Written by the click methods with the clicked spm and by updateCacheSpmUrlFromSpm after each
   * page enter. Page enters read it as the next spm-url and then clear it. It starts as null and
   * is cleared to "", so readers test it with TextUtils.isEmpty.
   */
  private String cacheSpmUrl;

  public static final String FISH_PAGE_NAME_HEAD = "Page_xy";

  //中台动态配置
  private static Boolean autoTlogEnabled = null;

  /**
   * Replacement page name for the annotated "Home" page, used only while HomeTbsSwitch is enabled.
   * Both resolvePageName and getPageName read it.
   */
  public static String homePageName = "Home";

  /**
   * Holds the last spm-url written into the client header. The enter paths write it and the
   * activity and fragment leave paths clear it.
   */
  private Map<String,String> clientHeaders = new HashMap<>();


  private void clearCacheSpmUrl() {
    cacheSpmUrl = "";
  }

  private void fillMapFromBundle(Map<String, String> map, Bundle extras) {
    if (extras != null) {
      if (map == null) {
        map = new HashMap<>();
      }
      Set<String> keys = extras.keySet();
      for (String key : keys) {
        if (TextUtils.isEmpty(key)) {
          continue;
        }
        if ("ROUTER_URL_DATA".equals(key)) {
          Uri uri = Uri.parse(String.valueOf(extras.get(key)));
          map.put("ut-host", uri.getHost());
          map.put("ut-path", uri.getPath());
          Set<String> paramNames = uri.getQueryParameterNames();
          if (paramNames != null && paramNames.size() > 0) {
            for (String name : paramNames) {
              if (!TextUtils.isEmpty(name)) {
                if (!"spm".equals(name)) {
                  try {
                    if (uri.getQueryParameter(name) != null) {
                      map.put(name, URLEncoder.encode(uri.getQueryParameter(name), "UTF-8"));
                    }
                  } catch (UnsupportedEncodingException e) {
                    Log.w(TAG, e.getMessage());
                  }
                }
              }
            }
          }
        } else {
          map.put(key, String.valueOf(extras.get(key)));
        }
      }
    }
  }

  /**
   * Replaces segments three and four of the current page's spm. For a page spm "a2170.b1.0.0" with
   * cd "share" and c "2" the result is "a2170.b1.share.2". When the current page has no spm in
   * SpmCache, that value comes back unchanged, possibly null.
   */
  private String buildSpmWithCurrentPage(String cd, String c) {
    //spm-cnt 页面的spm
    String spmCnt = getCurrentPageSpm();
    //当前按钮spm
    return replaceSpmSegments(spmCnt, cd, c);
  }

  /**
   * Builds a single header value "spm-cnt=X&spm-url=Y" from the properties, with
   * "a2170.unknown.0.0" for missing or empty entries, and sets it as the whole client header map.
   * Any failure is reported through errorLog rather than thrown, so a page enter still completes.
   */
  private void updateEagleEyeHeaders(Map<String,String> properties) {
    try {
      Map<String,String> clientHeader = new HashMap<>();
      String userData = "spm-cnt=" + getSpmOrDefault(properties, "spm-cnt")
          + "&spm-url=" + getSpmOrDefault(properties, "spm-url");
      clientHeader.put("EagleEye-UserData", userData);
      clientHeaders.put("spm-url",getSpmOrDefault(properties, "spm-url"));
      PClientInfo clientInfo = XModuleCenter.moduleForProtocol(PClientInfo.class);
      clientInfo.setClientHeader(clientHeader);
    } catch (Throwable e) {
      errorLog("omega-updateHeaders",e.getMessage());
    }
  }

  /**
   * Reads the ut-map entry from a Fragment's arguments or an Activity's intent extras, using an
   * unchecked cast to HashMap. The page-enter methods write spm-cnt and spm-url into the map it
   * returns. It returns null for other types or when the key is absent.
   */
  private Map<String, String> getUtMapFromArguments(Object pageSpec) {
    if (pageSpec == null) {
      return null;
    }
    Bundle args = null;
    if (pageSpec instanceof Fragment) {
      args = ((Fragment) pageSpec).getArguments();
    } else if (pageSpec instanceof Activity) {
      Intent intent = ((Activity) pageSpec).getIntent();
      if (intent != null) {
        args = intent.getExtras();
      }
    }

    if (args != null && args.containsKey(UT_MAP_KEY)) {
      return (HashMap<String, String>) args.get(UT_MAP_KEY);
    }
    return null;
  }

  /**
   * Needs an spm with at least four dot-separated segments. For "a2170.b1.feeds.3" the view id is
   * "3", and when arg1 is empty the control name is "feeds". scm and spm are taken out of the
   * copied properties so they appear only at the top level of the JSON object. Everything else
   * goes under exargs. The one-element array, with its fixed duration of 1000 and area of 1, is
   * sent as expdata in a custom hit with EVENT_ID_EXPOSURE.
   */
  private void sendExposureHit(String pageName, String arg1, String spm, Map<String, String> properties) {
    String[] spmArray = spm.split("\\.");
    //spm不合规，丢弃
    if (spmArray.length < 4) {
      return;
    }
    String controlName = arg1;
    if (TextUtils.isEmpty(controlName)) {
      controlName = spmArray[2];
    }
    String viewId = spmArray[3];
    Map<String, String> params = new HashMap<String, String>();
    if (properties != null && properties.size() > 0) {
      params.putAll(properties);
    }

    Map<String, String> arg3 = new HashMap<>();
    JSONObject object = new JSONObject();
    object.put("spm", spm);
    String scm = params.remove("scm");
    object.put("scm", scm);
    params.remove("spm");
    object.put("viewid", viewId);
    object.put("duration", 1000);
    object.put("area", 1);
    JSONObject exargs = new JSONObject();
    exargs.putAll(params);
    object.put("exargs", exargs);
    JSONArray jsonArray = new JSONArray();
    jsonArray.add(object);
    arg3.put("expdata", jsonArray.toJSONString());

    try {
      UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, PTBS.EVENT_ID_EXPOSURE, controlName, null, null, arg3);
      UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    } catch (Throwable e) {
      Log.w(TAG, "exposure error: " + e.getMessage());
    }
  }

  /**
   * Returns a new map so that the caller's map is never modified. A null input gives an empty map.
   */
  private Map<String,String> copyMap(Map<String, String> properties) {
    Map<String,String> copyProperties = new HashMap<>();
    if (properties != null) {
      copyProperties.putAll(properties);
    }
    return copyProperties;
  }

  /**
   * Strips a leading "Button-" because the click methods add it back when they build the control
   * name, so "Button-share" becomes "share". An empty or null name becomes "UnKnown".
   */
  private String normalizeControlName(String controlName) {
    if (TextUtils.isEmpty(controlName)) {
      controlName = "UnKnown";
    } else if (controlName.startsWith("Button-")) {
      controlName = controlName.substring("Button-".length());
    }
    return controlName;
  }

  /**
   * Looks up the key "<page>_Button-<control>" in SpmCache. For page Page_xyItem and control
   * "Share" that key is "Page_xyItem_Button-Share". A hit other than "a2170.unknown.0.0" is
   * returned and also logged as a tbs_get_spm_from_csv event. On a miss or an exception the spm is
   * built from the current page spm, giving, for example, "a2170.b1.share.1".
   */
  private String getControlSpm(String controlName) {
    if (TextUtils.isEmpty(controlName)) {
      return getUnknownSpm();
    }
    try {
      String currentPageName = getCurrentPageName();
      if (currentPageName != null) {
        String key = currentPageName.concat("_Button-").concat(controlName);
        String spm = SpmCache.getInstance().getSpmOrUnknown(key);
        if (!"a2170.unknown.0.0".equals(spm)) {
          Map<String, String> spmArgs = new HashMap<>();
          spmArgs.put("action", controlName);
          spmArgs.put("page_name", currentPageName);
          spmArgs.put("spm", spm);
          commitEvent("tbs_get_spm_from_csv", spmArgs);
          return spm;
        }
      }
    } catch (Throwable e) {
      Log.w(TAG, e.getMessage());
    }
    return buildDefaultSpm(controlName);
  }

  /**
   * The control name is lowercased and the position segment is always "1". An empty name uses
   * "unknown".
   */
  private String buildDefaultSpm(String controlName) {
    String cd = TextUtils.isEmpty(controlName) ? "unknown" : controlName.toLowerCase();
    return buildSpmWithCurrentPage(cd, "1");
  }

  /**
   * Adds the Page_xy prefix unless the name already starts with it, so "Item" becomes
   * "Page_xyItem" and "Page_xyItem" stays as it is.
   */
  private String ensurePagePrefix(String pageName) {
    if (pageName != null && pageName.indexOf(FISH_PAGE_NAME_HEAD) == 0) {
      return pageName;
    }
    return FISH_PAGE_NAME_HEAD + pageName;
  }

  /**
   * Returns the value only when it is present and non-empty, otherwise the fallback
   * "a2170.unknown.0.0".
   */
  private String getSpmOrDefault(Map<String, String> properties, String key) {
    if (properties != null && properties.containsKey(key)) {
      String value = properties.get(key);
      if (!TextUtils.isEmpty(value)) {
        return value;
      }
    }
    return "a2170.unknown.0.0";
  }

  private String getUnknownSpm() {
    return buildDefaultSpm("unknown");
  }

  /**
   * 已知问题的自动TlogOn
   *
   * @param error 错误描述
   */
  private void reportErrorIfEnabled(final String error){
    // Runs only once both the executor and remote-config modules are ready. Otherwise the error is
    // dropped and the switch is not read. The switch defaults to true, is read once and is kept in
    // the static field for the life of the process. The log write and the step that turns on all
    // log switches run on the executor, not on the caller's thread.
    if (XModuleCenter.moduleReady(PExecutor.class,PRemoteConfigs.class)) {
      if(autoTlogEnabled == null){
        PRemoteConfigs configs = XModuleCenter.moduleForProtocol(PRemoteConfigs.class);
        autoTlogEnabled = configs.getValue("android_switch_high", "auto_tlog_when_ut", true);
      }
      if(Boolean.TRUE.equals(autoTlogEnabled)){
        XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
          @Override
          public void run() {
            com.taobao.tlog.adapter.AdapterForTLog.logw("error", error);
            com.taobao.tlog.adapter.AdapterLogControlCenter.getAdapterLogControlCenter().turnAllSwitchOn();
          }
        });
      }
    }
  }
  /**
   * After a page enter, the next page inherits this page's spm with its last two segments set to
   * "unknown.1". For example, "a2170.b1.0.0" becomes "a2170.b1.unknown.1". An empty spm clears the
   * cache instead.
   */
  private void updateCacheSpmUrlFromSpm(String spm) {
    if (TextUtils.isEmpty(spm)) {
      clearCacheSpmUrl();
    } else {
      cacheSpmUrl = replaceSpmSegments(spm, "unknown", "1");
    }
  }

  /**
   * Returns spm unchanged when any argument is empty or it has fewer than four segments. Segments
   * after the fourth are kept, so "a.b.c.d.e" with cd "x" and c "y" gives "a.b.x.y.e".
   */
  private String replaceSpmSegments(String spm, String cd, String c) {
    if (!TextUtils.isEmpty(spm) && !TextUtils.isEmpty(cd) && !TextUtils.isEmpty(c)) {
      String[] spmArray = spm.split("\\.");
      if (spmArray.length >= 4) {
        spmArray[2] = cd;
        spmArray[3] = c;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spmArray.length; i++) {
          sb.append(spmArray[i]);
          if (i < spmArray.length - 1) {
            sb.append(".");
          }
        }
        spm = sb.toString();
      }
    }
    return spm;
  }

  /**
   * 给首页做代理页，所以在采集层获取pageName时要进行替换
   *
   * @param pageUt
   * @return
   */
  @NonNull
  public String resolvePageName(PageUt pageUt) {
    // The "Home" comparison ignores case, and the replacement applies only while HomeTbsSwitch is
    // enabled. The caller adds the Page_xy prefix.
    String pageName = pageUt.pageName();
    if(HomeTbsSwitch.isEnabled() && "Home".equalsIgnoreCase(pageName)){
      pageName = homePageName;
    }
    return pageName;
  }

  /**
   * 获取该页面的spmb字段
   *
   * @param pageUt
   * @return
   */
  @NonNull
  public String getPageSpmB(PageUt pageUt) {
    return pageUt.spmb();
  }

  /**
   * Packs the numeric event id and the two extra arguments into a copy of the properties and lets
   * the two-argument commitEvent send it. Because EVENTID is already set here, that method does
   * not replace it with the custom id.
   */
  @Override
  public void commitEvent(int eventId, String arg1, String arg2, String arg3, Map<String, String> arg4) {
    Map<String,String> properties = copyMap(arg4);
    try {
      properties.put("EVENTID", String.valueOf(eventId));
      properties.put("ARG2", arg2);
      properties.put("ARG3", arg3);
      commitEvent(arg1, properties);
    } catch (Throwable e) {
      Log.w(TAG, e.getMessage());
    }
  }


   /**
   * 自定义事件埋点
   *
   * @param arg1
   * @param arg2
   */
  @Override
  public void commitEvent(String arg1, Map<String, String> arg2) {
    // The properties map itself is the hit. EVENTID defaults to EVENT_ID_CUSTOM. ARG1 is taken
    // from arg1 when arg1 is non-empty, an existing ARG1 is kept otherwise, and "unknown" is used
    // as the last resort. Send failures are logged and never thrown to the caller.
    Map<String, String> properties = copyMap(arg2);
    try {
      if (!properties.containsKey("EVENTID")) {
        properties.put("EVENTID", String.valueOf(PTBS.EVENT_ID_CUSTOM));
      }
      if (!TextUtils.isEmpty(arg1)) {
        properties.put("ARG1", arg1);
      } else if (!properties.containsKey("ARG1")) {
        properties.put("ARG1", TextUtils.isEmpty(arg1) ? "unknown" : arg1);
      }
      UTAnalytics.getInstance().getDefaultTracker().send(properties);
    } catch (Throwable e) {
      Log.w(TAG, e.getMessage());
    }
  }

   /**
   * 按钮点击事件埋点，传入spm参数
   * 点击按钮，会把spm带到下一页
   * @param arg1
   * @param arg2
   * @param arg3
   */
  @Override
  public void ctrlClicked(String arg1, String arg2, Map<String, String> arg3) {
    // An empty arg2 is replaced by the default spm built from the current page and the control
    // name. The spm is stored both as the tracker's next-page spm-url and in cacheSpmUrl, which is
    // how the next enter call picks up where the user came from. The control hit uses "Button-"
    // plus the normalized name on the current page.
    Map<String, String> properties = copyMap(arg3);

    String controlName = normalizeControlName(arg1);

    String spm = arg2;
    if (TextUtils.isEmpty(arg2)) {
      spm = buildDefaultSpm(controlName);
    }

    properties.put("spm", spm);

    Map<String,String> nextPageProperties = new HashMap<>();
    nextPageProperties.put("spm-url", spm);
    cacheSpmUrl = spm;
    UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(nextPageProperties);

    String currentPageName = this.getCurrentPageName();
    UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(currentPageName, "Button-" + controlName);
    builder.setProperties(properties);

    Map<String, String> controlParams = builder.build();
    //debug下如果埋点参数非法，则抛出异常，runtime环境则不抛出
    boolean isDebug = XModuleCenter.moduleForProtocol(PEnv.class).getDebug();
    // In a debug build a null result from build() throws. In other builds the null map is passed
    // to send as it is.
    if (isDebug && controlParams == null) {
      throw new IllegalArgumentException("ut params is illegal");
    }
    UTAnalytics.getInstance().getDefaultTracker().send(controlParams);
  }

   /**
   * 按钮点击事件埋点，传入spm参数
   * 点击按钮，会把spm带到下一页
   * @param arg1
   * @param arg2  页面名
   * @param arg3  按钮Spm
   * @param arg4
   */
  @Override
  public void ctrlClickedWithPage(String arg1, String arg2, String arg3, Map<String, String> arg4) {
    // With no page name this behaves exactly like ctrlClicked. Otherwise it follows the same steps
    // but reports the hit under the given page name instead of the tracker's current page.
    if(TextUtils.isEmpty(arg2)){
      this.ctrlClicked(arg1,arg3,arg4);
      return;
    }
    Map<String, String> properties = copyMap(arg4);

    String controlName = normalizeControlName(arg1);

    String spm = arg3;
    if (TextUtils.isEmpty(arg3)) {
      spm = buildDefaultSpm(controlName);
    }

    properties.put("spm", spm);

    Map<String,String> nextPageProperties = new HashMap<>();
    nextPageProperties.put("spm-url", spm);
    cacheSpmUrl = spm;
    UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(nextPageProperties);

    String currentPageName = TextUtils.isEmpty(arg2) ? this.getCurrentPageName() : arg2;
    UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(currentPageName, "Button-" + controlName);
    builder.setProperties(properties);

    Map<String, String> controlParams = builder.build();
    //debug下如果埋点参数非法，则抛出异常，runtime环境则不抛出
    boolean isDebug = XModuleCenter.moduleForProtocol(PEnv.class).getDebug();
    if (isDebug && controlParams == null) {
      throw new IllegalArgumentException("ut params is illegal");
    }
    UTAnalytics.getInstance().getDefaultTracker().send(controlParams);
  }

  /**
   * 按钮点击事件埋点，使用当前页面spm + c + d 拼接
   * 点击按钮，会把spm带到下一页
   * @param arg1
   * @param arg2  按钮描述
   * @param arg3
   * @param arg4
   */
  @Override
  public void ctrlClickedWithSpmCD(String arg1, String arg2, String arg3, Map<String, String> arg4) {
    // For example, on a page whose spm is "a2170.b1.0.0", arg2 "buy" and arg3 "1" give the spm
    // "a2170.b1.buy.1". If the page has no spm, the null result makes ctrlClicked build the
    // default spm instead.
    String spm = buildSpmWithCurrentPage(arg2, arg3);
    ctrlClicked(arg1, spm, arg4);
  }

  /**
   * 按钮点击事件埋点，spm从缓存中查找，找不到则用当前页面spm拼接
   * 点击按钮，会把spm带到下一页
   * @param context
   * @param arg1
   */
  @Override
  public void deprecatedCtrlClicked(Context context, String arg1) {
    // The context is not used. The spm comes from the SpmCache lookup for the control, or from the
    // default built from the current page.
    String controlName = normalizeControlName(arg1);
    String spm = getControlSpm(controlName);
    ctrlClicked(controlName, spm, null);
  }

  @Override
  public void deprecatedCtrlClicked(Context context, String arg1, String keyValues) {
    String controlName = normalizeControlName(arg1);
    String spm = getControlSpm(controlName);
    Map<String,String> args = null;
    if (TextUtils.isEmpty(keyValues)) {
      ctrlClicked(controlName, spm, args);
    } else {
      // The string is read as comma-separated key=value pairs, and entries without exactly one '='
      // are dropped. If none is valid, args stays null. Because split drops trailing empty
      // strings, the else branch is reached only when keyValues is made up only of commas.
      String[] spmArray = keyValues.split(",");
      // For example, "a=1,b=2,c" yields {a=1, b=2}, and "c" is dropped. A pair such as "a=1=2"
      // splits into three parts and is dropped too.
      if (spmArray.length > 0) {
        for (String s : spmArray) {
          if (!TextUtils.isEmpty(s)) {
            String[] split = s.split("=");
            if (split.length == 2){
              if (args == null) {
                args = new HashMap<>();
              }
              args.put(split[0], split[1]);
            }
          }
        }
        ctrlClicked(controlName, spm, args);
      } else {
        String[] split = keyValues.split("=");
        if (split.length == 2) {
          args = new HashMap<>();
          args.put(split[0], split[1]);
          ctrlClicked(controlName, spm, args);
        } else {
          // Unlike ctrlClicked, this path leaves cacheSpmUrl untouched. The spm reaches the next
          // page only through the tracker's next-page properties. A deprecated_ctrl_click event
          // with action, page and spm is also committed.
          Map<String, String> pagePropertiesMap = new HashMap<>();
          pagePropertiesMap.put("spm-url", spm);
          UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(pagePropertiesMap);
          // Legacy path: keyValues is passed as-is, and the spm travels both as next-page spm-url and
          // as "spm=" text.
          TBS.Adv.ctrlClicked(CT.Button, controlName, keyValues, "spm=" + spm);

          Map<String, String> spmArgs = new HashMap<>();
          spmArgs.put("action", controlName);
          spmArgs.put("page_name", getCurrentPageName());
          spmArgs.put("spm", spm);
          commitEvent("deprecated_ctrl_click", spmArgs);
        }
      }
    }

  }

   /**
   * 按钮点击事件埋点，传入spm参数
   * 点击按钮，会把spm带到下一页
   *
   * @param context
   * @param arg1
   * @param arg3
   */
  @Override
  public void deprecatedCtrlClicked(Context context, String arg1, @Nullable Map<String, String> arg3) {
    // An "spm" entry in arg3 takes precedence over the cache lookup. arg3 is then passed on
    // unchanged as the click properties.
    String controlName = normalizeControlName(arg1);

    String spm = null;
    if (arg3 != null) {
      spm = arg3.get("spm");
    }
    if (TextUtils.isEmpty(spm)) {
      spm = getControlSpm(controlName);
    }
    ctrlClicked(controlName, spm, arg3);
  }

  @Override
  public void deprecatedEnterPage(Activity activity, String arg1, Map<String, String> arg2) {
    // An explicit page name gets the Page_xy prefix. Otherwise the annotation name is used, and
    // when neither exists the tracker is told about the page without a name. Note that a non-null
    // arg2 is the map that gets filled and sent, so the caller's map receives spm-cnt, bundle
    // fields and spm-url.
    if (activity == null){
      return;
    }
    String pageName = arg1;
    if (StringUtil.isEmptyOrNullStr(arg1)) {
      pageName = getAnnotationPageName(activity);
    } else {
      pageName = ensurePagePrefix(pageName);
    }
    if (StringUtil.isEmptyOrNullStr(pageName)) {
      UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity);
    }else {
      UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, pageName);
    }
    Map<String, String> properties = arg2;
    if (properties == null) {
      properties = new HashMap<>();
    }
    String spmCnt = null;
    if (properties.containsKey("spm-cnt")) {
      spmCnt = properties.get("spm-cnt");
    }

    //如果传进来的properties没有spm-cnt，则在SpmCache中获取pageName对应的spm-cnt
    if (TextUtils.isEmpty(spmCnt)) {
      // pageName may be the prefixed explicit name. Writing the spm back under that name lets
      // getCurrentPageSpm and the default click spm work for pages named only at the call site.
      spmCnt = SpmCache.getInstance().getSpm(pageName);
    }

    //spm-cnt有效时写回SpmCache并放入properties
    if (!StringUtil.isEmptyOrNullStr(spmCnt)) {
      if (!StringUtil.isEmptyOrNullStr(pageName)) {
        SpmCache.getInstance().putSpm(pageName, spmCnt);
      }
      properties.put("spm-cnt", spmCnt);
    }

    //从Intent中获取并填充ut字段
    if (activity.getIntent() != null) {
      Bundle extras = activity.getIntent().getExtras();
      if (extras != null) {
        // An existing ut-map without "_pre" is marked with isbk=1. A missing one is created empty
        // so that getUtMapFromArguments finds it after the extras are written back to the intent.
        if (extras.containsKey(UT_MAP_KEY)) {
          HashMap<String, String> utMap = (HashMap<String, String>) extras.get(UT_MAP_KEY);
          if (!utMap.containsKey("_pre")) {
            utMap.put("isbk", "1");
          }
        } else {
          extras.putSerializable(UT_MAP_KEY, new HashMap<String, String>());
        }

        //处理bundle中的数据与pageProperties合并
        fillMapFromBundle(properties, extras);

        //把extras重新填回intent中
        activity.getIntent().putExtras(extras);

        // spm-url is resolved only when ut-map does not already hold one. The order is the cached
        // spm-url, which is consumed, then the "spm" query parameter of the intent data, then
        // "a2170.unknown.0.0". Using the cache also requires a non-empty page name. The value is
        // copied into ut-map so later reads see the same spm-url.
        Map<String,String> tempMap = getUtMapFromArguments(activity);
        if(tempMap != null) {
          tempMap.put("spm-cnt",properties.get("spm-cnt"));
          //spm-url不存在
          if (!tempMap.containsKey("spm-url")) {
            //优先取缓存的spm-url，否则取url中的spm参数
            if (!(TextUtils.isEmpty(pageName) || TextUtils.isEmpty(getCacheSpmUrl()))) {
              properties.put("spm-url", getCacheSpmUrl());
              clearCacheSpmUrl();
            } else {
              if (activity.getIntent().getData() != null) {
                String spm = activity.getIntent().getData().getQueryParameter("spm");
                if (!TextUtils.isEmpty(spm)) {
                  properties.put("spm-url", spm);
                } else {
                  properties.put("spm-url", "a2170.unknown.0.0");
                }
              } else {
                properties.put("spm-url", "a2170.unknown.0.0");
              }
            }
            tempMap.put("spm-url",properties.get("spm-url"));
          }
        }
      }
    }


    // The steps run in a set order: page properties, the client header, the fm_page_enter event
    // and the behavior collector. Only after these is cacheSpmUrl replaced with this page's spm,
    // so a cached value consumed above is never seen by the next page.
    UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, properties);

    updateEagleEyeHeaders(properties);
    commitEvent("fm_page_enter", properties);
    if (XModuleCenter.moduleReady(PBehavirCollector.class)) {
      PBehavirCollector behavirCollector = XModuleCenter.moduleForProtocol(PBehavirCollector.class);
      behavirCollector.commitEnter(this.getCurrentPageName(), activity, properties);
    }
    updateCacheSpmUrlFromSpm(spmCnt);
  }

  @Override
  public void deprecatedLeavePage(Activity activity) {
    if(activity == null){
      return;
    }
    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
  }



  /**
   * 进入Activity时，根据注解的pageName取得spm-cnt并更新页面属性
   *
   * @param activity
   */
  @Override
  public void enterActivity(Activity activity) {
    // Does the same work as deprecatedEnterPage, but only for annotated activities, and attaches
    // page properties only when SpmCache has an spm for the page. Here the cached spm-url is used
    // whenever it is non-empty. Any exception is logged, and the cache update and debug log below
    // still run.
    if(activity == null){
      return;
    }
    String spm = null;
    try {
      String pageName = getAnnotationPageName(activity);
      if (!StringUtil.isEmptyOrNullStr(pageName)) {
          UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, pageName);
          spm = SpmCache.getInstance().getSpm(pageName);
          if (!StringUtil.isEmptyOrNullStr(spm)) {
            Map<String, String> properties = new HashMap<String,String>();
            properties.put("spm-cnt",spm);
            //从Intent中获取并填充ut字段
            if (activity.getIntent() != null) {
              Bundle extras = activity.getIntent().getExtras();
              if (extras != null) {
                if (extras.containsKey(UT_MAP_KEY)) {
                  HashMap<String, String> utMap = (HashMap<String, String>) extras.get(UT_MAP_KEY);
                  if (!utMap.containsKey("_pre")) {
                    utMap.put("isbk", "1");
                  }
                } else {
                  extras.putSerializable(UT_MAP_KEY, new HashMap<String, String>());
                }

                //处理bundle中的数据与pageProperties合并
                fillMapFromBundle(properties, extras);

                //把extras重新填回intent中
                activity.getIntent().putExtras(extras);

                Map<String,String> tempMap = getUtMapFromArguments(activity);
                if(tempMap != null) {
                  tempMap.put("spm-cnt",spm);
                  //spm-url不存在
                  if (!tempMap.containsKey("spm-url")) {
                    //优先取缓存的spm-url，否则取url中的spm参数
                    if (!(TextUtils.isEmpty(getCacheSpmUrl()))) {
                      properties.put("spm-url", getCacheSpmUrl());
                      clearCacheSpmUrl();
                    } else {
                      if (activity.getIntent().getData() != null) {
                        String spmQueryUrl = activity.getIntent().getData().getQueryParameter("spm");
                        if (!TextUtils.isEmpty(spmQueryUrl)) {
                          properties.put("spm-url", spmQueryUrl);
                        } else {
                          properties.put("spm-url", "a2170.unknown.0.0");
                        }
                      } else {
                        properties.put("spm-url", "a2170.unknown.0.0");
                      }
                    }
                    tempMap.put("spm-url",properties.get("spm-url"));
                  }
                }
              }
            }
            
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity,properties);
            updateEagleEyeHeaders(properties);
            commitEvent("fm_page_enter", properties);
            if (XModuleCenter.moduleReady(PBehavirCollector.class)) {
              PBehavirCollector behavirCollector = XModuleCenter.moduleForProtocol(PBehavirCollector.class);
              behavirCollector.commitEnter(this.getCurrentPageName(), activity, properties);
            }
          }
          // Runs for any annotated page even without an spm. It records the launch URI as the page
          // URL and sets router_url, plus utabtest when that query parameter is present.
          if (activity.getIntent() != null && activity.getIntent().getData() != null) {
              Uri uri = activity.getIntent().getData();
              UTAnalytics.getInstance().getDefaultTracker().updatePageUrl(activity, uri);
              Map<String, String> pageProperties = new HashMap<>();
              if (uri.getQueryParameter(UTABTEST_KEY) != null) {
                  pageProperties.put(UTABTEST_KEY, uri.getQueryParameter(UTABTEST_KEY));
              }
              pageProperties.put(ROUTER_URL_KEY, uri.toString());
              UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, pageProperties);
          }
      }
    } catch (Throwable e) {
      Log.w(TAG, e.getMessage());
    }
    // For the listed activity class names, cacheSpmUrl is not replaced with this activity's spm,
    // so a value that was not consumed here stays for the following page. For all other activities
    // a missing spm clears the cache.
    String runtime = activity.getClass().getSimpleName();
    if(!("FlutterWrapperActivity".equals(runtime)
            || "FishFlutterActivity".equals(runtime)
            || "IdleFishFlutterActivity".equals(runtime)
            || "IdleFishAVFlutterActivity".equals(runtime)
            || "FishAVFlutterActivity".equals(runtime)
            || "UserLoginActivity".equals(runtime)
            || "ResultActivity".equals(runtime)
    )){
      updateCacheSpmUrlFromSpm(spm);
    }
    Log.d(TAG,"enter " + activity.getClass().getSimpleName());
  }

  @Override
  public void enterFlutterPage(Activity arg1, String arg2, String arg3) {
    // arg3 becomes spm-cnt. When it is empty, deprecatedEnterPage falls back to SpmCache for the
    // prefixed arg2 page name.
    Map<String,String> property = new HashMap<>();
    property.put("spm-cnt",arg3);
    deprecatedEnterPage(arg1,arg2,property);
  }

  /**
   * 进入到Fragment
   * @param pageSpec
   */
  @Override
  public void enterFragment(Fragment pageSpec) {
    // skipPage on the host activity, followed by pageAppearDonotSkip, reports the fragment rather
    // than its activity as the current page. The fragment class name is used when there is no
    // annotation.
    if( pageSpec == null)
      return;
    String pageName = getAnnotationPageName(pageSpec);
    UTAnalytics.getInstance().getDefaultTracker().skipPage(pageSpec.getActivity());
    if(StringUtil.isEmptyOrNullStr(pageName)) {
      UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(pageSpec.getActivity(), pageSpec.getClass().getName());
    }else {
      UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(pageSpec.getActivity(), pageName);
    }
    String spm = SpmCache.getInstance().getSpm(pageName);
    Map<String,String> properties = new HashMap<String, String>();
    if (!StringUtil.isEmptyOrNullStr(spm)) {
      properties.put("spm-cnt", spm);
    }
    // With a cached spm-url, spm-url is set only when the cache contains ".8228663.". The first
    // such value stored for this fragment spm wins unless it is the unknown fallback. The cache is
    // cleared either way. For example, a stored "a2170.unknown.0.0" from an earlier enter without
    // a cache is replaced by the next matching value.
    if (!TextUtils.isEmpty(getCacheSpmUrl())) {
      if (getCacheSpmUrl().contains(".8228663.")) {
        if (spmUrlCache.containsKey(spm) && !"a2170.unknown.0.0".equals(spmUrlCache.get(spm))) {
          properties.put("spm-url", spmUrlCache.get(spm));
        } else {
          properties.put("spm-url", getCacheSpmUrl());
          spmUrlCache.put(spm, properties.get("spm-url"));
        }
      }
      clearCacheSpmUrl();
    } else {
      properties.put("spm-url", "a2170.unknown.0.0");
      spmUrlCache.put(spm, properties.get("spm-url"));
    }
    // Fragment arguments are merged last, so they can override spm-cnt and spm-url.
    fillMapFromBundle(properties, pageSpec.getArguments());
    UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageSpec.getActivity(), properties);
    updateEagleEyeHeaders(properties);
    // The next page's cacheSpmUrl is set before the enter event is committed.
    updateCacheSpmUrlFromSpm(spm);

    commitEvent("fm_page_enter", properties);
    if (XModuleCenter.moduleReady(PBehavirCollector.class)) {
      PBehavirCollector behavirCollector = XModuleCenter.moduleForProtocol(PBehavirCollector.class);
      behavirCollector.commitEnter(this.getCurrentPageName(), pageSpec, properties);
    }

    // Sends the enter event a second time through the UT collector module. Any failure there,
    // including a missing module, is ignored.
    try {
      PUtCollector utCollector = XModuleCenter.moduleForProtocol(PUtCollector.class);
      utCollector.trySendUtEvent(null, PTBS.EVENT_ID_CUSTOM, "fm_page_enter", null, null, properties);
    } catch (Throwable e) {
    }
  }

  @Override
  public void errorLog(String arg1, String arg2) {
    // A null message drops the call. A null action becomes the text "null" through the
    // concatenation. The i10005 event is always committed, and the log switch is turned on only
    // when reportErrorIfEnabled allows it.
    if (arg2 == null) {
      return;
    }
    Map<String, String> errorMaps = new HashMap<String, String>();
    errorMaps.put("action", arg1 + "");
    errorMaps.put("errorMsg", arg2 + "");
    commitEvent("i10005", errorMaps);
    reportErrorIfEnabled("error action:" + arg1 + " msg:" + arg2);
  }

  /**
   * 针对View的曝光方法
   *
   * @param view
   * @param spm
   * @param properties
   */
  @Override
  public void exposure(View view, String spm, Map<String,String> properties) {
    // Each invalid input returns without effect and is logged only in debug builds. For
    // "a2170.b1.feeds.3" the exposure tag key is "feeds-3" and the view id is "3". Caller
    // properties are added after spm, so a caller-supplied spm replaces it in the tag arguments.
    if(view == null){
      if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
        Log.e(TAG, "exposure error: exposure view is null");
      }
      return;
    }
    if(TextUtils.isEmpty(spm)){
      if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
        Log.e(TAG, "exposure error: spm is null");
      }
      return;
    }

    String[] spmArray = spm.split("\\.");
    if (spmArray.length < 4) {
      if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
        Log.e(TAG, "exposure error: spm is invalid");
      }
      return;
    }


    if (DataBoardConfig.isDataBoardEnabled()) {
        DataBoardUtil.setSpmTag(view,spm);
    }
    Map<String,String> spmArgs = new HashMap<String,String>();
    spmArgs.put("spm",spm);
    if(properties != null && properties.size() > 0){
        try {
            spmArgs.putAll(properties);
        } catch (Throwable e) {

        }
    }
    String controlName = spmArray[2];
    String logKey = controlName + "-" + spmArray[3];
    UTAnalytics.getInstance().getDefaultTracker().setExposureTag(view,logKey,spmArray[3],spmArgs);
  }

  @Override
  public void exposure(String key, String spm, Map<String,String> properties) {
      // Returns when both key and spm are empty. A key with the Page_xy prefix is used as the
      // event name as it is. Otherwise the name is "<page>_<key>", with "Null" for an empty key.
      // When a key is given, the spm falls back to the properties and then to one built from the
      // key. For example, "Appear-Banner" on page spm "a2170.b1.0.0" gives "a2170.b1.banner.1". A
      // custom event is also committed with PAGE set.
      Map<String, String> propertiesCopy = copyMap(properties);
      if (TextUtils.isEmpty(key) && TextUtils.isEmpty(spm)) {
          return;
      }

      String pageName = UTPageHitHelper.getInstance().getCurrentPageName();
      String arg1 = "";
      if (!TextUtils.isEmpty(key) && key.startsWith(FISH_PAGE_NAME_HEAD)) {
          arg1 = key;
      } else {
          arg1 = pageName + "_" + (TextUtils.isEmpty(key) ? "Null" : key);
      }

      //控件上报2201
      String finalSpm = spm;
      if (!TextUtils.isEmpty(key)) {
          if (TextUtils.isEmpty(spm)) {
              spm = propertiesCopy.get("spm");
          }
          if (TextUtils.isEmpty(spm)) {
              if (key.startsWith("Appear-")) {
                  key = key.substring("Appear-".length());
              }
              String cnt = key;
              finalSpm = buildDefaultSpm(cnt);
          } else {
              finalSpm = spm;
          }
          if (!propertiesCopy.containsKey("spm")) {
              propertiesCopy.put("spm", finalSpm);
          }
          try {
              propertiesCopy.put("PAGE", pageName);
              commitEvent(arg1, propertiesCopy);
          } catch (Throwable e) {
              Log.w(TAG, "exposure error: " + e.getMessage());
          }
      }

      // The exposure hit is attempted even without a key. In that case finalSpm is the caller's
      // spm, which is non-empty because of the check above.
      try {
          sendExposureHit(pageName, arg1, finalSpm, propertiesCopy);
      } catch (Throwable e) {
          Log.w(TAG, "exposure error: " + e.getMessage());
      }
  }

  /**
   * 按指定页面上报曝光事件
   * @param key
   * @param pageName 指定页面，为空时按当前页面上报
   * @param spm
   * @param properties
   */
  @Override
  public void exposureWithPage(String key, String pageName, String spm, Map<String, String> properties) {
      // Same steps as exposure(key, spm, properties), except that the given page name is used for
      // both the event name and the exposure hit. An empty page name delegates to the method that
      // uses the current page.
      if (TextUtils.isEmpty(pageName)) {
          exposure(key, spm, properties);
          return;
      }
      Map<String, String> propertiesCopy = copyMap(properties);
      if (TextUtils.isEmpty(key) && TextUtils.isEmpty(spm)) {
          return;
      }
      String arg1 = "";
      String properPageName = "";
      if (TextUtils.isEmpty(pageName)) {
          properPageName = UTPageHitHelper.getInstance().getCurrentPageName();
      } else {
          properPageName = pageName;
      }
      if (!TextUtils.isEmpty(key) && key.startsWith(FISH_PAGE_NAME_HEAD)) {
          arg1 = key;
      } else {
          arg1 = properPageName + "_" + (TextUtils.isEmpty(key) ? "Null" : key);
      }

      //控件上报2201
      String finalSpm = spm;
      if (!TextUtils.isEmpty(key)) {
          if (TextUtils.isEmpty(spm)) {
              spm = propertiesCopy.get("spm");
          }
          if (TextUtils.isEmpty(spm)) {
              if (key.startsWith("Appear-")) {
                  key = key.substring("Appear-".length());
              }
              String cnt = key;
              finalSpm = buildDefaultSpm(cnt);
          } else {
              finalSpm = spm;
          }
          if (!propertiesCopy.containsKey("spm")) {
              propertiesCopy.put("spm", finalSpm);
          }
          try {
              propertiesCopy.put("PAGE", properPageName);
              commitEvent(arg1, propertiesCopy);
          } catch (Throwable e) {
              Log.w(TAG, "exposure error: " + e.getMessage());
          }
      }

      try {
          sendExposureHit(properPageName, arg1, finalSpm, propertiesCopy);
      } catch (Throwable e) {
          Log.w(TAG, "exposure error: " + e.getMessage());
      }
  }

  /**
   * 针对View的曝光方法，使用当前页面spm + c + d 拼接
   * @param view
   * @param cd 控件描述
   * @param c  控件位置，从1开始
   * @param properties
   */
  @Override
  public void exposureWithSpmCD(View view, String cd, String c, Map<String,String> properties) {
    // When the current page has no spm, the built spm is null and the view exposure returns early,
    // logging only in debug builds.
    String spm = buildSpmWithCurrentPage(cd, c);
    exposure(view, spm, properties);
  }

  /**
   * 曝光方法，使用当前页面spm + c + d 拼接
   * @param controlName
   * @param cd 控件描述
   * @param c  控件位置，从1开始
   * @param properties
   */
  @Override
  public void exposureWithSpmCD(String controlName, String cd, String c, Map<String,String> properties) {
    // When the current page has no spm, exposure receives a null spm and builds one from the
    // control name or from a spm property.
    String spm = buildSpmWithCurrentPage(cd, c);
    exposure(controlName, spm, properties);
  }

  /**
   * 返回页面注解的pageName
   *
   * @param pageSpec
   * @return
   */
  @Override
  public String getAnnotationPageName(Object pageSpec) {
    // A cached name is passed through getPageName so the home switch applies on every read, and a
    // cached null returns null without reflection. On first resolution an annotation with pageName
    // "Item" and spmb "b99" yields "Page_xyItem" and registers "a2170.b99.0.0" for it in SpmCache.
    // An empty spmb registers nothing. An exception returns null and caches nothing.
    String pageName = null;
    if (pageSpec != null) {
      try {
        String pageSpecClassName = pageSpec.getClass().getName();
        pageName = pageNameCache.get(pageSpecClassName);
        if (pageName != null) {
          return getPageName(pageName);
        } else if (pageNameCache.containsKey(pageSpecClassName)) {
          return pageName;
        }
        //尝试去拿注解
        PageUt annotation = pageSpec.getClass().getAnnotation(PageUt.class);
        if (annotation == null) {
          pageNameCache.put(pageSpecClassName, null);
        } else {
          pageName = "Page_xy" + resolvePageName(annotation);
          String pageSpmB = getPageSpmB(annotation);
          String spmB = "a2170." + pageSpmB + ".0.0";
          if (TextUtils.isEmpty(pageSpmB)) {
            PEnv env = XModuleCenter.moduleForProtocol(PEnv.class);
            if (env.getDebug()) {
              Log.w(TAG, pageName + "hasn't been set a spm!");
            }
          } else {
            SpmCache.getInstance().putSpm(pageName, spmB);
          }
          pageNameCache.put(pageSpecClassName, pageName);
        }
      } catch (Throwable e) {
        Log.w(TAG, e.getMessage());
        return null;
      }
    }

    return pageName;
  }

  /**
   * 获取缓存的spm-url
   * @return
   */
  @Override
  public String getCacheSpmUrl() {
    return cacheSpmUrl;
  }

  @Override
  public String getCurrentPageName() {
    // Falls back to "Page_xyUnknown" when the tracker has no current page, so this never returns
    // an empty name.
    String pageName = UTPageHitHelper.getInstance().getCurrentPageName();
    return StringUtil.defaultIfEmpty(pageName,"Page_xyUnknown");
  }

  @Override
  public String getCurrentPageSpm() {
    // Returns null when the current page was never registered in SpmCache, and the spm builders
    // then leave their result unset.
    String pageName = getCurrentPageName();
    return SpmCache.getInstance().getSpm(pageName);
  }

  /**
   * Applied to already-prefixed names, so only "Page_xyHome" (ignoring case) is replaced.
   */
  public String getPageName(String originPageName){
    if(HomeTbsSwitch.isEnabled() && "Page_xyHome".equalsIgnoreCase(originPageName)){
      originPageName = "Page_xy" + homePageName;
    }
    return originPageName;
  }

  /**
   * * 获取页面的ut参数
   * @param pageSpec
   * @return
   */
  @Override
  public Map<String, String> getPageProperties(Object pageSpec) {
    return UTAnalytics.getInstance().getDefaultTracker().getPageProperties(pageSpec);
  }

  @Override
  public  String getSpmUrl(Object pageSpec) {
    // Returns null both when the page has no properties and when it has no spm-url entry.
    Map<String,String> properties = UTAnalytics.getInstance().getDefaultTracker().getPageProperties(pageSpec);
    if (properties == null) {
      return null;
    }
    return properties.get("spm-url");
  }

  /**
   * 外部取得IMEI字符串
   * @param context
   * @return
   */
  @Override
  public String getUtImei(Context context) {
    return PhoneInfoUtils.getImei(context);
  }

  /**
   * Registers the application with the UT tracker and turns off automatic page tracking, so page
   * appear and disappear events come only from the enter and leave methods here. Initialization
   * failures are written to the platform log and reported through errorLog.
   */
  @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv",
          "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"}, phase = "common", process = {"main", "channel",
          "recoveryModel", "kaleidoscope", "triver"}, thread = "main")
  public void init(Application context) {
      try {
          android.util.Log.e("TBSImpl","init");
          UTAnalytics.getInstance().setAppApplicationInstance(context, new TBSWebViewHandler());
          //默认人工埋点
          UTPageHitHelper.getInstance().turnOffAutoPageTrack();
      } catch (Throwable e) {
          android.util.Log.e("TBSImpl","init exception");
          e.printStackTrace();
          errorLog("initTBS", "初始化埋点失败:" + e.getMessage());
      }

  }


  /**
   * 离开页面，传入页面Activity
   *
   * @param activity
   */
  @Override
  public void leaveActivity(Activity activity) {
    // Only annotated activities report the leave to the behavior collector and the tracker. The
    // client header is cleared for every activity, and a failure there goes through errorLog.
    if(activity == null){
      return;
    }
    try {
      String pageName = getAnnotationPageName(activity);
      if (!StringUtil.isEmptyOrNullStr(pageName)) {
        if (XModuleCenter.moduleReady(PBehavirCollector.class)) {
          PBehavirCollector behavirCollector = XModuleCenter.moduleForProtocol(PBehavirCollector.class);
          behavirCollector.commitLeave(pageName, activity, this.getPageProperties(activity));
        }
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
      }
    } catch (Throwable e) {
      Log.w(TAG, e.getMessage());
    }

    try {
      clientHeaders.clear();
      PClientInfo clientInfo = XModuleCenter.moduleForProtocol(PClientInfo.class);
      clientInfo.setClientHeader(null);
    } catch (Throwable e) {
      errorLog("omega-leaveActivity",e.getMessage());
    }
    Log.d(TAG,"leave " + activity.getClass().getSimpleName());
  }

  @Override
  public void leaveFlutterPage(Activity arg1) {
    // Reports the leave under the tracker's current page name. Unlike the activity and fragment
    // leaves, it does not clear the client header.
    if(arg1 == null){
      return;
    }
    if (XModuleCenter.moduleReady(PBehavirCollector.class)) {
      PBehavirCollector behavirCollector = XModuleCenter.moduleForProtocol(PBehavirCollector.class);
      behavirCollector.commitLeave(this.getCurrentPageName(), arg1, this.getPageProperties(arg1));
    }
    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(arg1);
  }

  @Override
  public void leaveFragment(Fragment pageSpec) {
    // A content view that is a TrackerFrameLayout is told the page disappeared before the leave is
    // reported. Properties are read from the host activity because enterFragment stored them
    // there.
    if( pageSpec == null)
      return;
    try {
      View contentView = pageSpec.getView();
      if (contentView != null && contentView instanceof TrackerFrameLayout) {
        TrackerFrameLayout trackerFrameLayout = (TrackerFrameLayout) contentView;
        trackerFrameLayout.onPageDisAppear();
      }
    } catch (Throwable e) {
      Log.w(TAG, e.getMessage());
    }

    if (XModuleCenter.moduleReady(PBehavirCollector.class)) {
      PBehavirCollector behavirCollector = XModuleCenter.moduleForProtocol(PBehavirCollector.class);
      behavirCollector.commitLeave(this.getCurrentPageName(), pageSpec, this.getPageProperties(pageSpec.getActivity()));
    }

    UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(pageSpec.getActivity());
    try {
      clientHeaders.clear();
      PClientInfo clientInfo = XModuleCenter.moduleForProtocol(PClientInfo.class);
      clientInfo.setClientHeader(null);
    } catch (Throwable e) {
      errorLog("omega-leaveFragment",e.getMessage());
    }
  }

  @Override
  public void log(String arg1, String arg2) {
    // Same shape as errorLog, under event i10008, but it never touches the log switches.
    if (arg2 == null) {
      return;
    }
    Map<String, String> logMaps = new HashMap<String, String>();
    logMaps.put("action", arg1 + "");
    logMaps.put("errorMsg", arg2 + "");
    commitEvent("i10008", logMaps);
  }

  @Override
  public void preEnterActivity(Activity activity) {
    // Sets the spm header before enterActivity runs, using the same resolution order except that
    // the cached spm-url is only read, not cleared, so enterActivity can still consume it. The
    // NullPointerException handler covers an activity without intent data. Pages without an
    // annotation or a cached spm leave the header unchanged.
    if(activity == null){
      return;
    }
    try {
      String pageName = getAnnotationPageName(activity);
      if (StringUtil.isEmptyOrNullStr(pageName)) {
        return;
      }

      String spm = SpmCache.getInstance().getSpm(pageName);
      if (StringUtil.isEmptyOrNullStr(spm)) {
        return;
      }
      Map<String,String> clientHeader = new HashMap<>();
      String spmUrl = getCacheSpmUrl();
      if (TextUtils.isEmpty(spmUrl)) {
        try {
          spmUrl = activity.getIntent().getData().getQueryParameter("spm");
          if (TextUtils.isEmpty(spmUrl)) {
            spmUrl = "a2170.unknown.0.0";
          }
        } catch (NullPointerException e) {
          spmUrl = "a2170.unknown.0.0";
        }
      }
      String userData = "spm-cnt=" + spm + "&spm-url=" + spmUrl;
      clientHeader.put("EagleEye-UserData", userData);
      clientHeaders.put("spm-url",spmUrl);
      PClientInfo clientInfo = XModuleCenter.moduleForProtocol(PClientInfo.class);
      clientInfo.setClientHeader(clientHeader);
    } catch (Throwable e) {
      errorLog("omega-preEnterActivity", e.getMessage());
    }
  }

  @Override
  public void refreshExposureData() {
    UTAnalytics.getInstance().getDefaultTracker().refreshExposureData();
  }

  @Override
  public void refreshExposureData(String spm) {
    // Refreshes by the third segment only, so "a2170.b1.feeds.3" refreshes "feeds". Spm values
    // with fewer than three segments are ignored.
    if (!TextUtils.isEmpty(spm)) {
      String[] spmArgs = spm.split("\\.");
      if (spmArgs.length >= 3) {
        UTAnalytics.getInstance().getDefaultTracker().refreshExposureData(spmArgs[2]);
      }
    }
  }

  @Override
  public void refreshExposureDataByViewSpm(String spm) {
    if (!TextUtils.isEmpty(spm)) {
      String[] spmArgs = spm.split("\\.");
      // Refreshes a single view by segments three and four, for example "feeds" and "3".
      if (spmArgs.length >= 4) {
        UTAnalytics.getInstance().getDefaultTracker().refreshExposureDataByViewId(spmArgs[2], spmArgs[3]);
      }
    }
  }

  @SuppressWarnings("rawtypes")
@Deprecated
  @Override
  public void registerBucket(Map arg1) {
      // Keys and values are converted with String.valueOf, so null values become "null", while
      // null keys are skipped. The result is committed as one slam_dunk_bucket event.
      if (arg1 == null || arg1.size() <= 0){
          return;
      }
      Map<String, String > buckets = new HashMap<>();
      Set keys = arg1.keySet();
      for (Object key : keys) {
          if (key == null){
              continue;
          }
          buckets.put(String.valueOf(key),String.valueOf(arg1.get(key)));
      }
      commitEvent("slam_dunk_bucket",buckets);
  }

  @Override
  public void setDataBoardViewWithSpm(View view, String spm) {
    // The spm tag is set only while the data board is enabled. A null spm is passed on as it is.
    if(view == null)
      return;
    if(DataBoardConfig.isDataBoardEnabled()){
        DataBoardUtil.setSpmTag(view,spm);
    }
  }

  /**
   * 设置整个App的全局变量
   *
   * @param arg1
   * @param arg2
   */
  @Override
  public void setGlobalProperty(String arg1, String arg2) {
    UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(arg1, arg2);
  }

  @Override
  public void setIgnoreTagForExposureView(View view) {
  }

  @Override
  public View startExpoTrack(View view) {
    // Callers must use the returned view in place of the one passed in. A non-tracker view is
    // wrapped in a new TrackerFrameLayout that keeps its layout params. If wrapping throws, for
    // example because the view already has a parent, the original view is returned.
    if (view == null) {
      return null;
    }


    if (view instanceof TrackerFrameLayout) {
      return view;
    } else {
      try {
        TrackerFrameLayout trackerFrameLayout = new TrackerFrameLayout(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
          trackerFrameLayout.addView(view);
        } else {
          trackerFrameLayout.addView(view, params);
        }
        return trackerFrameLayout;
      } catch (Throwable e) {
        Log.w(TAG, e.getMessage());
      }
      return view;
    }
  }

  @Override
  public boolean startExpoTrack(Activity activity) {
    return UTTeamWork.getInstance().startExpoTrack(activity);
  }

  /**
   * 跳转的时候把缓存的spm-url放入intent的spm-url字段内
   *
   * @param pageSpec
   * @param intent
   */
  @Override
  public void updateCacheSpmUrl(Object pageSpec, Intent intent) {
    // Does not clear cacheSpmUrl, so the next page enter can still read it. Any exception,
    // including one from a null intent, is logged and ignored.
    try {
      String cacheSpmUrl = this.cacheSpmUrl;
      Map<String,String> pageProperties = UTPageHitHelper.getInstance().getPageProperties(pageSpec);
      // clearCacheSpmUrl stores "" rather than null. Both an empty and a null value fall back to
      // the page spm-cnt.
      if(!TextUtils.isEmpty(cacheSpmUrl)){
        intent.putExtra("spm-url",cacheSpmUrl);
      }else if(pageProperties != null && pageProperties.containsKey("spm-cnt")){
        intent.putExtra("spm-url",pageProperties.get("spm-cnt"));
      }
    } catch (Exception e) {
      Log.e("error","e" + e.toString());
    }
  }

  /**
   * 设置GPS上报参数
   *
   * @param arg1
   * @param arg2
   * @param arg3
   */
  @Override
  public void updateGpsInfo(String arg1, double arg2, double arg3) {
    TBS.updateGPSInfo(arg1, arg2, arg3);
  }

  /**
   * 更新下一个页面的自定义属性
   *
   * @param properties
   */
  @Override
  public void updateNextPageProperties(Map<String, String> properties) {
    if(properties == null)
      return;
    UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
  }

  /**
   * @param pageSpec
   * @param properties
   */
  @Override
  public void updatePageProperties(Object pageSpec, Map<String, String> properties) {
    // Null arguments are ignored instead of being passed to the tracker.
    if (pageSpec == null || properties == null) {
      return;
    }
    UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageSpec, properties);
  }





  @Override
  public void updateCityInfo_SC_TaoBao(String city, double lat, double lon, String cityCode, String locationId,
                                       String source, String address, String extra) {
    // Latitude and longitude are stored with String.valueOf. Null string arguments are stored as
    // null values in the updateCityInfo event.
    Map<String, String> args = new HashMap<String, String>();
    args.put("city", city);
    args.put("lat", String.valueOf(lat));
    args.put("lon", String.valueOf(lon));
    args.put("cityCode", cityCode);
    args.put("locationId", locationId);
    args.put("source", source);
    args.put("address", address);
    args.put("extra", extra);
    commitEvent("updateCityInfo", args);
  }
}
