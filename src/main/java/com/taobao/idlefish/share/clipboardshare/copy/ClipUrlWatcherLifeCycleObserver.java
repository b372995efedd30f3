package com.taobao.idlefish.share.clipboardshare.copy;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.share.PShare;
import com.taobao.idlefish.share.ShareLinkWrapper;
import com.taobao.idlefish.share.clipboardshare.business.TBShareUtils;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

/**
 * Watches the clipboard as the app comes to the foreground: a link somebody shared from the app
 * (one that carries its share origin), copied in another app, is opened, and the clipboard
 * cleared. What this user copied to share himself is left alone.
 */
public class ClipUrlWatcherLifeCycleObserver {
    public void onAppForeground() {
        Context app = XModuleCenter.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        String link = findSharedLink(text);
        if (link == null || TBShareUtils.loadCopiedContent(app, text) != null) {
            return;
        }
        Activity current = XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).getCurrentActivity();
        if (current != null) {
            String target = XModuleCenter.moduleForProtocol(PShare.class).doShareLinkProcess(link);
            XModuleCenter.moduleForProtocol(PRouter.class).build(target).open(current);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
        }
    }

    /**
     * Nothing to do as the app leaves: the clipboard is looked at when it comes back.
     */
    public void onStopped() {
    }

    private static String findSharedLink(String text) {
        for (String word : text.split("\\s+")) {
            int start = word.indexOf("http");
            if (start < 0) {
                continue;
            }
            String candidate = word.substring(start);
            Map<String, String> params = TBShareUtils.parseUrlParams(candidate);
            if (params != null && params.containsKey(ShareLinkWrapper.PARAM_CHANNEL) && Uri.parse(candidate).getHost() != null) {
                return candidate;
            }
        }
        return null;
    }
}
