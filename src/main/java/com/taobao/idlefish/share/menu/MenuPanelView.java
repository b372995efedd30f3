/*
 * Builds the share and function menu in code as a Dialog placed at the bottom of the window.
 * Callers get a new instance from getInstance, configure it through the chained setters, then call
 * show. show reads the settings at that moment and builds an optional tip line, a scrolling row of
 * share platforms when needShareList was given params, a scrolling row of function plugins when
 * any were set, and a cancel line. Every tap dismisses the dialog first. A platform tap then calls
 * PShare.sharePreRequest with the platform, the params and the context.
 */
package com.taobao.idlefish.share.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.idlefish.protocol.panel.FunctionPlugin;
import com.taobao.idlefish.protocol.panel.PMenu;
import com.taobao.idlefish.protocol.share.IShareCallback;
import com.taobao.idlefish.protocol.share.IShareMenuCallback;
import com.taobao.idlefish.protocol.share.PShare;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.share.SharePluginInfo;
import com.taobao.idlefish.share.ShareUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The menu panel: a row of share platforms (the enabled third-party apps, then the native ones),
 * a row of function items, and cancel. A tapped platform is shared to with the menu's params; a
 * failure of its plugin is shown as a toast.
 */
public class MenuPanelView implements PMenu.MenuWork {
    private final Context context;
    private List<FunctionPlugin> functions = new ArrayList<>();
    /**
     * Stays null unless needShareList is called, and then show builds no platform row.
     */
    private ShareParams shareParams;
    /**
     * Platforms passed to PShare so that their plugins are filtered out of the row.
     */
    private List<SharePlatform> leftOut = new ArrayList<>();
    private boolean shareTip;
    /**
     * Holds the dialog from the latest show; dismiss reaches only this one.
     */
    private Dialog dialog;

    private MenuPanelView(Context context) {
        this.context = context;
    }

    public static MenuPanelView getInstance(Context context) {
        return new MenuPanelView(context);
    }

    @Override
    public PMenu.MenuWork setFunctionData(List<FunctionPlugin> functions) {
        // null becomes an empty list, so show can call isEmpty directly. A given list is stored as
        // a reference, so changes the caller makes later show up at the next show.
        this.functions = functions == null ? new ArrayList<FunctionPlugin>() : functions;
        return this;
    }

    @Override
    public PMenu.MenuWork needShareList(ShareParams shareParams) {
        this.shareParams = shareParams;
        return this;
    }

    /**
     * The platforms to leave out of the panel.
     */
    @Override
    public PMenu.MenuWork screenPlatforms(SharePlatform... platforms) {
        // Arrays.asList wraps the varargs array as a fixed-size list. Calling with no arguments
        // gives an empty array, so the null branch is taken only for an explicit null.
        this.leftOut = platforms == null ? new ArrayList<SharePlatform>() : Arrays.asList(platforms);
        return this;
    }

    @Override
    public PMenu.MenuWork triggerShareTip() {
        shareTip = true;
        return this;
    }

    @Override
    public void show() {
        show(null);
    }

    @Override
    public void show(final IShareMenuCallback menuCallback) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // The tip line goes on top, above both rows.
        if (shareTip) {
            panel.addView(text("分享给好友"));
        }
        if (shareParams != null) {
            LinearLayout platforms = new LinearLayout(context);
            PShare share = XModuleCenter.moduleForProtocol(PShare.class);
            // Third-party plugin infos come first and native ones second, each filtered by
            // leftOut. The empty list is the first argument getThirdAppPluginInfos takes. Copying
            // into a new ArrayList lets addAll work whatever list type PShare returns.
            List<SharePluginInfo> infos = new ArrayList<>(share.getThirdAppPluginInfos(new ArrayList<SharePlatform>(), leftOut));
            infos.addAll(share.getNativePluginInfos(leftOut));
            for (final SharePluginInfo info : infos) {
                TextView item = item(info.name, info.rank);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel is closed before the menu callback and the share request run,
                        // so it is gone whatever they do.
                        dismiss();
                        if (menuCallback != null) {
                            menuCallback.onClickPlatform(info.platform);
                        }
                        // Only a failure is surfaced, as a toast with the plugin's message;
                        // success, cancel and start are ignored here.
                        XModuleCenter.moduleForProtocol(PShare.class).sharePreRequest(info.platform, shareParams, context, new IShareCallback() {
                            @Override
                            public void onShareSuccess() {
                            }

                            @Override
                            public void onShareSuccess(String customMsg) {
                            }

                            @Override
                            public void onShareFailure(String msg) {
                                ShareUtil.showToast(context, msg);
                            }

                            @Override
                            public void onShareCancel() {
                            }

                            @Override
                            public void onShareStart() {
                            }
                        });
                    }
                });
                platforms.addView(item);
            }
            panel.addView(scroll(platforms));
        }
        if (!functions.isEmpty()) {
            LinearLayout row = new LinearLayout(context);
            for (final FunctionPlugin function : functions) {
                TextView item = item(function.getName(), function.getIconRes());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The plugin receives the menu's context, which is the one given to
                        // getInstance.
                        function.onClick(context);
                    }
                });
                row.addView(item);
            }
            panel.addView(scroll(row));
        }
        TextView cancel = text("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel also dismisses first, then tells the menu callback, if one was given.
                dismiss();
                if (menuCallback != null) {
                    menuCallback.onCancel();
                }
            }
        });
        panel.addView(cancel);
        // Each show builds a new Dialog and overwrites the field, so a second show without dismiss
        // leaves the first dialog outside dismiss's reach.
        dialog = new Dialog(context);
        dialog.setContentView(panel);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private TextView text(String s) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setGravity(Gravity.CENTER);
        // Padding is 12 dp converted by the screen density, for example 36 px on each side at
        // density 3.0, truncated by the int cast.
        int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private TextView item(String name, int icon) {
        TextView view = text(name);
        // Icon id 0 means no icon; any other id is drawn above the text at its intrinsic size.
        if (icon != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        return view;
    }

    private HorizontalScrollView scroll(View row) {
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        return scroll;
    }
}
