package com.taobao.idlefish.webview;

/**
 * Page for a url with a Weex bundle (_wx_tpl / wh_weex). No Weex runtime runs here, so the page
 * is shown from its url, the H5 form of the same page.
 */
public class WeexWebViewActivity extends WebHybridActivity {
}
