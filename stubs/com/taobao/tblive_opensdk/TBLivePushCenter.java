/*
 * Stand-in for the live SDK's push center (com.taobao.tblive_opensdk). Camera streaming to the
 * live server can't be had here: the center shows a preview panel with its buttons, gives the
 * stream a local id when it starts, and reports taps and state to the host's listeners.
 */
package com.taobao.tblive_opensdk;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.tixel.api.stage.compat.CompositionClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TBLivePushCenter {

    public interface LiveStateListener {
        void onLiveStarted(String liveId);

        void onLiveStopped();
    }

    public interface GoodsClickListener {
        void onAddGoodsClick();
    }

    public interface ShareClickListener {
        void onShareClick(String liveId);
    }

    public interface CloseClickListener {
        void onCloseClick();
    }

    public interface PopupListener {
        void onOpenUrl(String url, Map<String, Object> params);
    }

    private final Activity activity;
    private LinearLayout view;
    private TextView status;
    private String liveId;
    private final List<String> items = new ArrayList<>();
    private LiveStateListener stateListener;
    private GoodsClickListener goodsListener;
    private ShareClickListener shareListener;
    private CloseClickListener closeListener;
    private PopupListener popupListener;
    private CompositionClient compositionClient;

    public TBLivePushCenter(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        status = new TextView(activity);
        status.setTextColor(0xffffffff);
        status.setText("直播未开始");
        view.addView(status);
        view.addView(button("开始直播", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        }));
        view.addView(button("添加宝贝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsListener != null) {
                    goodsListener.onAddGoodsClick();
                }
            }
        }));
        view.addView(button("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShareClick(liveId);
                }
            }
        }));
        view.addView(button("结束", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        }));
    }

    private Button button(String text, View.OnClickListener listener) {
        Button b = new Button(activity);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    public View getView() {
        return view;
    }

    public void startLive() {
        if (liveId != null) {
            return;
        }
        liveId = String.valueOf(System.currentTimeMillis());
        status.setText("直播中");
        if (stateListener != null) {
            stateListener.onLiveStarted(liveId);
        }
    }

    public void stopLive() {
        if (liveId == null) {
            return;
        }
        liveId = null;
        status.setText("直播已结束");
        if (stateListener != null) {
            stateListener.onLiveStopped();
        }
    }

    public String getLiveId() {
        return liveId;
    }

    public void a(LiveStateListener listener) {
        stateListener = listener;
    }

    public void a(GoodsClickListener listener) {
        goodsListener = listener;
    }

    public void c(ShareClickListener listener) {
        shareListener = listener;
    }

    public void d(CloseClickListener listener) {
        closeListener = listener;
    }

    public void e(PopupListener listener) {
        popupListener = listener;
    }

    /** Puts the chosen items into the live room. */
    public void s(String[] itemIds) {
        items.clear();
        items.addAll(Arrays.asList(itemIds));
    }

    public List<String> getItems() {
        return new ArrayList<>(items);
    }

    /** The composition the camera stream is drawn with; none here. */
    public CompositionClient a() {
        return compositionClient;
    }

    public void onInfoCardClick(String cardInfo) {
        if (popupListener != null) {
            popupListener.onOpenUrl(cardInfo, null);
        }
    }

    public void onInteractiveCardClick(String cardInfo) {
        if (popupListener != null) {
            popupListener.onOpenUrl(cardInfo, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** While live, back asks to end the live first. */
    public boolean onBackPressed() {
        if (liveId != null && closeListener != null) {
            closeListener.onCloseClick();
            return true;
        }
        return false;
    }
}
