/*
 * Shows each extra of the launching intent as text, one "key : value (class)" entry per key, or
 * "no output" when the intent has no extras bundle. The view is built in code as a full-size
 * TextView inside a FrameLayout, so no layout resource is needed.
 */
package com.taobao.taopai.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.taopai.business.bizrouter.BaseControllerActivity;

import java.util.Set;

public class TestOutputActivity extends BaseControllerActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout vg = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setText("no output");
        vg.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(vg);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        // Example: extras {count=3} give "count : 3 (java.lang.Integer)" then a blank line, and a
        // null value gives "key : null (null)". A present but empty bundle replaces "no output"
        // with an empty string.
        String texts = "";
        for (String key : keys) {
            Object value = bundle.get(key);
            texts += String.format("%s : %s (%s)\n\n", key, String.valueOf(value), value == null ? "null" : value.getClass().getName());
        }
        textView.setText(texts);
    }
}
