package com.taobao.idlefish.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.idlefish.Boot;
import com.taobao.idlefish.login.LoginOperationImp;
import com.taobao.idlefish.protocol.alipay.OnPayListener;
import com.taobao.idlefish.protocol.alipay.PAliPay;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.PShare;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.zxing.PEncoding;
import com.taobao.idlefish.share.plugin.PluginFactory;
import com.taobao.idlefish.share.plugin.taocode.TaoPasswordContent;
import com.taobao.idlefish.share.plugin.taocode.TaoPasswordShareType;
import com.taobao.idlefish.share.plugin.taocode.TaoPasswordTips;
import com.taobao.idlefish.share.plugin.weixin.ShareWeixinController;
import com.taobao.idlefish.share.qrcode.QrCodeShareActivity;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // The answers folder is set before booting, so the answers are in place from the start;
        // files written later in a test are picked up when the call is made.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getRoot().getAbsolutePath());
        Boot.agreeAndBoot();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Gives the activity window focus before any dialog or popup is shown from it.
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void tearDown() {
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
        System.clearProperty(LoginOperationImp.ACCOUNT_PROPERTY);
    }

    private void answer(String api, String json) throws Exception {
        Files.write(new File(answers.getRoot(), api + "@1.0.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text, or null.
     * contentEquals compares the characters, so styled CharSequence text also matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A share callback that puts "success" or the failure's message in result[0]. */
    private static IShareCallback recordInto(String[] result) {
        // Only the plain success and the failure write result[0]. A custom-message success, a
        // cancel or a start leave it null, so a poll on result[0] keeps waiting.
        return new IShareCallback() {
            public void onShareSuccess() { result[0] = "success"; }
            public void onShareSuccess(String customMsg) { }
            public void onShareFailure(String msg) { result[0] = msg; }
            public void onShareCancel() { }
            public void onShareStart() { }
        };
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip as text; the test must make sure a clip exists
        // before calling it.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Opens the share panel of an item whose short link the server gives, and presses a channel.
     */
    private void pressInShareMenu(String channel) throws Exception {
        // Every test using the menu gets the same short link from the share data call, and that
        // link is what the plugins are expected to share.
        answer("mtop.taobao.idle.share.data", "{\"data\":{\"shareShortUrl\":\"https://m.tb.cn/abc\"}}");
        ShareParams params = new ShareParams();
        params.sceneType = ShareParams.DETAIL;
        params.sceneId = "42";
        params.oriUrl = "https://2.taobao.com/item?id=42";
        XModuleCenter.moduleForProtocol(PShare.class).showShareView(activity, params);
        // Finds the channel by its label inside the latest dialog's decor view; a missing label
        // gives null and the click then throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), channel).performClick();
    }

    @Test
    public void menuSharesTheServersShortLinkToThePluginTapped() throws Exception {
        // Presses the channel labelled 复制链接; the copy happens asynchronously, so the test polls
        // until the clipboard has a clip.
        pressInShareMenu("复制链接");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Boot.idleUntil(cm::hasPrimaryClip);

        assertEquals("https://m.tb.cn/abc", clipboard());
    }

    @Test
    public void menuShowsThePluginsFailure() throws Exception {
        pressInShareMenu("QQ");
        // The plugin's failure is shown as a toast; the test polls until any toast exists, then
        // checks its exact text.
        Boot.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("您未安装QQ或QQ版本过低，试试其他途径分享吧~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatShareWithEmptyExtraParamsOpensTheSharePage() {
        final String[] result = new String[1];
        ShareInfo info = new ShareInfo();
        info.title = "好东西";
        info.link = "https://m.tb.cn/abc";
        // An empty extraParams string must still lead to a success callback.
        info.extraParams = "";
        XModuleCenter.moduleForProtocol(PShare.class).share(SharePlatform.Xianyu, info, activity, recordInto(result));
        Boot.idleUntil(() -> result[0] != null);

        assertEquals("success", result[0]);
    }

    @Test
    public void localImageShareFailsWhenItsUploadFails() {
        // The login module reads the account from this property; tearDown clears it.
        System.setProperty(LoginOperationImp.ACCOUNT_PROPERTY, "42:小鱼");
        XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(null);
        final String[] result = new String[1];
        ShareInfo info = new ShareInfo();
        // The file is never created, so the upload fails and the failure message is "no file: "
        // followed by the path.
        info.imagePath = new File(answers.getRoot(), "missing.jpg").getAbsolutePath();
        PluginFactory.getCopyLinkPlugin().share(info, activity, recordInto(result));
        Boot.idleUntil(() -> result[0] != null);

        assertEquals("no file: " + info.imagePath, result[0]);
    }

    @Test
    public void weixinImageShareOfAFileThatIsNoImageFails() throws Exception {
        final String[] result = new String[1];
        ShareInfo info = new ShareInfo();
        info.contentType = ShareParams.MessageType.IMAGE.getValue();
        // newFile creates an empty file, which cannot be decoded as an image. The assertion comes
        // right after share with no idling, so the failure must be reported synchronously.
        info.imagePath = answers.newFile("photo.jpg").getAbsolutePath();
        new ShareWeixinController(activity, "wx0").share(activity, info, false, recordInto(result));

        assertEquals("图片加载失败", result[0]);
    }

    @Test
    public void weixinWebpageShareWithoutAnImageIsSent() throws Exception {
        // Reads the signature constant the chat SDK compares against, by reflection since the
        // field is not public, and installs a fake com.tencent.mm package carrying it, so the
        // SDK's installed-app check passes.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        final String[] result = new String[1];
        ShareInfo info = new ShareInfo();
        info.contentType = ShareParams.MessageType.WEBPAGE.getValue();
        info.title = "好东西";
        info.link = "https://m.tb.cn/abc";
        // No imagePath is set, and the success callback must arrive before share returns.
        new ShareWeixinController(activity, "wx0").share(activity, info, false, recordInto(result));

        assertEquals("success", result[0]);
    }

    /**
     * Copies the bitmap's ARGB pixels into an RGBLuminanceSource, binarizes them, and returns the
     * text the QR reader decodes; the reader throws when no code is found.
     */
    private static String decode(Bitmap code) throws Exception {
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void qrChannelShowsTheLinksCodeWithTheIcon() throws Exception {
        pressInShareMenu("二维码");
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        Boot.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Activity screen = Robolectric.buildActivity(QrCodeShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The code image is expected as the second child of the screen's root layout; decoding it
        // must give back the menu's short link.
        ImageView image = (ImageView) layout.getChildAt(1);
        assertEquals("https://m.tb.cn/abc", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void qrCodeWithALogoSpaceDecodesBackToItsText() throws Exception {
        // Even with room left for a logo, the code must still decode back to its text.
        Bitmap code = XModuleCenter.moduleForProtocol(PEncoding.class).createQRCode("https://m.tb.cn/abc", 300, 60);
        assertEquals("https://m.tb.cn/abc", decode(code));
    }

    @Test
    public void passwordIsCopiedAndShownInItsPopup() throws Exception {
        // The password answer supplies the text that must land on the clipboard and appear in the
        // popup.
        answer("mtop.taobao.sharepassword.genpassword", "{\"data\":{\"password\":\"AbCd\",\"content\":\"￥AbCd￥\"}}");
        final String[] result = new String[1];
        TaoPasswordContent content = new TaoPasswordContent();
        content.title = "好东西";
        content.url = "https://m.tb.cn/abc";
        new TaoPasswordTips(activity, false, false).share(TaoPasswordShareType.ShareTypeWeixin, content, null, recordInto(result));
        Boot.idleUntil(() -> result[0] != null);

        assertEquals("success", result[0]);
        assertEquals("￥AbCd￥", clipboard());
        // The popup is looked up on the application shadow, which records the latest shown
        // PopupWindow.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertNotNull(find(popup.getContentView(), "￥AbCd￥"));
    }

    @Test
    public void webPaymentOpensTheAlipayPageWithTheTradeInItsQuery() {
        System.setProperty(LoginOperationImp.ACCOUNT_PROPERTY, "42:小鱼");
        XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(null);
        // A payment for trade 123 made while logged in is expected to open a web page rather than
        // a native flow.
        XModuleCenter.moduleForProtocol(PAliPay.class).quickPay(activity, "123", null);
        Boot.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        // The page path and the alipay_trade_no query parameter identify the page and the trade it
        // was opened for.
        assertEquals("/alipay/bind.html", page.getPath());
        assertEquals("123", page.getQueryParameter("alipay_trade_no"));
    }

    @Test
    public void sharedLinkWithItsChannelAfterTheFragmentIsOpenedFromTheClipboard() {
        // The channel sits after the # fragment, and the clipboard text puts other words before
        // the link. The asserts expect exactly the link to be opened and the clipboard replaced
        // with empty text.
        String link = "https://h5.m.taobao.com/item#detail?shareChannel=weixin&id=1";
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, "看看这个 " + link));
        XModuleCenter.moduleForProtocol(PShare.class).onAppForeground();
        Boot.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("", clipboard());
    }

    @Test
    public void paymentAnswersUnpaid() {
        // status[0] receives a success code and status[1] a failure code, so the poll ends on
        // either callback.
        final String[] status = new String[2];
        XModuleCenter.moduleForProtocol(PAliPay.class).openNativeAlipay(activity, "trade_no=\"1\"", new OnPayListener() {
            public void onPaySuccess(String resultStatus, String memo, String result) { status[0] = resultStatus; }
            public void onPayFailed(String resultStatus, String memo, String result) { status[1] = resultStatus; }
        });
        Boot.idleUntil(() -> status[0] != null || status[1] != null);

        assertNull(status[0]);
        // The payment ends in the failure callback with status 6001, and afterwards useQuickPay
        // reports false.
        assertEquals("6001", status[1]);
        assertTrue(!XModuleCenter.moduleForProtocol(PAliPay.class).useQuickPay());
    }
}
