/*
 * Shows a ShareInfo passed as a Serializable extra. startActivity packs it, and onCreate lays out
 * its title, a QR code of its link made by the PEncoding module, and its text in a centred
 * vertical column. With no info in the intent the page is left empty.
 */
package com.taobao.idlefish.share.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.zxing.PEncoding;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * Shows the share's link as a QR code, with its title and text, for another phone to scan.
 */
public class QrCodeShareActivity extends Activity {
    private static final String EXTRA_INFO = "share_info";

    public static void startActivity(Context context, ShareInfo info) {
        // From a non-Activity context this intent lacks FLAG_ACTIVITY_NEW_TASK, which Android
        // requires for starting an activity outside an activity.
        context.startActivity(new Intent(context, QrCodeShareActivity.class).putExtra(EXTRA_INFO, info));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo info = (ShareInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (info != null) {
            TextView title = new TextView(this);
            title.setText(info.title);
            layout.addView(title);
            // The side is 240 dp: at density 2.0 both the code bitmap and its view are 480×480 px.
            int size = (int) (getResources().getDisplayMetrics().density * 240);
            Bitmap code = XModuleCenter.moduleForProtocol(PEncoding.class).createQRCodeWithIcon(this, info.link, size);
            ImageView image = new ImageView(this);
            image.setImageBitmap(code);
            layout.addView(image, new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(this);
            text.setText(info.text);
            layout.addView(text);
        }
        setContentView(layout);
    }
}
