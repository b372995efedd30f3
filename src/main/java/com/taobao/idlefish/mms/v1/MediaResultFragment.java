/*
 * A headless fragment added to the caller's activity starts the given intent for a result in
 * onCreate. When the matching result arrives, it removes itself and hands the code and data to its
 * listener once. setRetainInstance keeps the same instance, with its intent and listener fields,
 * across activity recreation.
 */
package com.taobao.idlefish.mms.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 无界面的Fragment：替调用方的页面启动选择/编辑页，并收下它的结果
 */
public class MediaResultFragment extends Fragment {

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    private static final String TAG = "mms_media_result";
    private static final int REQ_CODE = 63108;

    private Intent mIntent;
    private ResultListener mListener;

    /** @return false when the page is not a FragmentActivity or nothing can open the intent */
    public static boolean start(FragmentActivity activity, Intent intent, ResultListener listener) {
        // Checks first that some activity resolves the intent, so a false return lets callers
        // report failure at once instead of waiting for a result that never comes.
        if (activity == null || activity.isFinishing()
                || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        MediaResultFragment fragment = new MediaResultFragment();
        fragment.setRetainInstance(true);
        fragment.mIntent = intent;
        fragment.mListener = listener;
        // commitAllowingStateLoss lets this work even after the activity has saved its state;
        // onCreate, and so the launch, runs when the transaction executes, not inside start.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance gets onCreate only once, so a rotation does not relaunch the intent.
        // A fragment that the system rebuilds from scratch has no mIntent and simply removes
        // itself.
        if (mIntent == null) {
            remove();
            return;
        }
        startActivityForResult(mIntent, REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CODE) {
            return;
        }
        // The listener is cleared before removal and before the call, so a second delivery finds
        // null and does nothing.
        ResultListener listener = mListener;
        mListener = null;
        remove();
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    private void remove() {
        // getFragmentManager returns null once the fragment is detached, and then there is nothing
        // to remove it from.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
