/*
 * Text view that calls register when attached and unregister when detached, varying by host
 * activity. When its context's class is the home MainActivity, it registers only on the first
 * attach and never unregisters. Any other context registers on each attach and unregisters on each
 * detach. Throwables from either hook are swallowed.
 */
package com.alibaba.android.xcomponent.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.notify.FishSubscriber;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.Serializable;

public class TagView extends AppCompatTextView {
    /**
     * Set only on the home MainActivity path, so repeated attaches there call register once.
     */
    private boolean isRegistered = false;
    public static final String KEY_SHOW_CARD_TYPE = "key_show_card_type";

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void register() {
    }

    private void unregister(){
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            //首页Tab
            if ("com.taobao.fleamarket.home.activity.MainActivity".equals(getContext().getClass().getName())) {
                if (!isRegistered) {
                    isRegistered = true;
                    register();
                }
            } else {
                // Paired with the unregister call in onDetachedFromWindow.
                register();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            //首页Tab
            if (!"com.taobao.fleamarket.home.activity.MainActivity".equals(getContext().getClass().getName())) {
                unregister();
            }
        } catch (Throwable e) {
        }
        // The superclass detach runs after unregister.
        super.onDetachedFromWindow();
    }

    @FishSubscriber
    public void onReceive(CarTypeEvent event) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
        }
    }

    public static class CarTypeEvent implements Serializable {
        public boolean show;
        /**
         * Fluent setter that returns this, so new CarTypeEvent().isShow(true) builds an event with
         * show set to true.
         */
        public CarTypeEvent isShow(boolean show) {
            this.show = show;
            return this;
        }
    }
}
