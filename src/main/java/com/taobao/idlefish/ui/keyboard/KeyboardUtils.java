/*
 * Implements the PKeyboard module over InputMethodManager and the activity's view tree. Show and
 * hide calls go to the input method service, or for dialogs to the window's soft input mode.
 * Keyboard visibility is inferred by comparing the root view height with the window's visible
 * display frame. The same 50 dp gap test backs both the one-off isKeyboardVisible check and the
 * layout listener that registerKeyboardVisibleListener attaches and returns a KeyboardUnregister
 * for.
 */
package com.taobao.idlefish.ui.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.utils.IKeyboardVisibleListener;
import com.taobao.idlefish.protocol.utils.IUnregister;
import com.taobao.idlefish.protocol.utils.PKeyboard;
import com.taobao.idlefish.xframework.util.DensityUtil;

@FishModule(protocol = "com.taobao.idlefish.protocol.utils.PKeyboard")
public class KeyboardUtils implements PKeyboard {

    /**
     * Minimum gap, in dp, between the root view height and the visible frame height for the
     * keyboard to count as open; it is converted to pixels with DensityUtil.dip2px at each use.
     */
    private static final int KEYBOARD_THRESHOLD_DP = 50;

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Returns the first child of the android.R.id.content container, which is the view set with
     * setContentView.
     */
    static View getActivityRoot(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void showKeyboard(final Context context, final EditText editText, int flags) {
        // A null context or field is a silent no-op rather than an error.
        if (context == null || editText == null) return;

        final InputMethodManager imm = getInputMethodManager(context);
        imm.showSoftInput(editText, flags);
    }

    @Override
    public void showKeyboard(final Context context, final EditText editText) {
        showKeyboard(context, editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void showKeyboardInDialog(final Dialog dialog, final EditText editText, int mode) {
        if (dialog == null || editText == null) {
            return;
        }
        // Here the keyboard is requested through the dialog window's soft input mode plus focus on
        // the field, not through InputMethodManager.
        dialog.getWindow().setSoftInputMode(mode);
        editText.requestFocus();
    }

    @Override
    public void showKeyboardInDialog(final Dialog dialog, final EditText editText) {
        showKeyboardInDialog(dialog, editText, WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public boolean isKeyboardVisible(Activity activity) {
        final Rect r = new Rect();
        final View decorView = getActivityRoot(activity);
        // Worked example: with a 2400 px root, a 1500 px visible frame and a threshold that
        // converts to 150 px, the 900 px gap exceeds the threshold and the keyboard counts as
        // visible. A gap exactly equal to the threshold counts as hidden.
        final int heightDiff = Math.round(DensityUtil.dip2px(activity, KEYBOARD_THRESHOLD_DP));
        decorView.getWindowVisibleDisplayFrame(r);
        if (decorView.getRootView().getHeight() - r.height() > heightDiff) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IUnregister registerKeyboardVisibleListener(final Activity activity, final IKeyboardVisibleListener listener) {
        if (activity == null) {
            // Null arguments fail fast with NullPointerException, unlike the show and hide
            // methods, which return quietly.
            throw new NullPointerException("activity \u4e0d\u80fd\u4e3anull");
        }
        if (listener == null) {
            throw new NullPointerException("\u76d1\u542c\u4e0d\u80fd\u4e3anull");
        }
        final View decorView = getActivityRoot(activity);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Each registration owns its Rect, its threshold (computed once at registration) and
            // its last state, so several listeners on one activity track the keyboard
            // independently.
            private final Rect r = new Rect();
            private final int visibleThreshold = Math.round(DensityUtil.dip2px(activity, KEYBOARD_THRESHOLD_DP));
            // Starts as closed, so a keyboard that is hidden at registration produces no callback
            // until it first opens.
            private boolean wasOpened = false;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(r);
                boolean isOpen = decorView.getRootView().getHeight() - r.height() > visibleThreshold;
                // only report actual changes of the keyboard state
                if (isOpen == wasOpened) {
                    return;
                }
                wasOpened = isOpen;
                listener.onVisibilityChanged(isOpen);
            }
        };
        // The returned KeyboardUnregister receives the activity and this exact listener instance.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new KeyboardUnregister(activity, layoutListener);
    }

    @Override
    public void hideKeyboard(Activity activity) {
        final View v;

        Window window = activity.getWindow();
        // The decor view is used only as the source of a window token; the method returns if the
        // window has no decor view.
        if ((v = window.getDecorView()) == null) return;

        hideKeyboard(activity, v);
    }

    @Override
    public void hideKeyboard(Context context, View view) {
        // Defaults to flags 0.
        hideKeyboard(context, view, 0);
    }

    @Override
    public void hideKeyboard(Context context, View view, int flags) {
        if (context == null || view == null) return;

        final InputMethodManager imm = getInputMethodManager(context);
        // Hiding works through the window token of the given view, so any view attached to the
        // same window serves.
        imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    @Override
    public boolean isActive(Context context) {
        // Reports InputMethodManager.isActive() directly, with no null check on the context,
        // unlike the show and hide methods.
        return getInputMethodManager(context).isActive();
    }

}
