package com.taobao.taopai.business.ui.common;

import android.content.Intent;

/**
 * Receives the results that a dialog or fragment hands to its host activity.
 */
public interface OnActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
