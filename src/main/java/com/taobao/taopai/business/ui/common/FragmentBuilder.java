package com.taobao.taopai.business.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Builds a fragment with its arguments for a requester: a target fragment, or an activity that
 * implements {@link OnActivityResult} (the request code then travels in the arguments).
 */
public abstract class FragmentBuilder<T extends Fragment> {

    static final String KEY_REQUEST_CODE = "taopai:request-code";

    protected abstract T newFragment();

    protected void writeArguments(Bundle bundle) {
    }

    private T newFragmentWithArguments(int requestCode) {
        T fragment = newFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        writeArguments(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    public T build(Activity requester, int requestCode) {
        return newFragmentWithArguments(requestCode);
    }

    public T build(Fragment requester, int requestCode) {
        T fragment = newFragmentWithArguments(requestCode);
        fragment.setTargetFragment(requester, requestCode);
        return fragment;
    }

    /**
     * Hands a result to the requester of the fragment: its target fragment, else its activity when
     * that implements OnActivityResult and a request code was given.
     */
    static void deliverResult(Fragment fragment, int resultCode, Intent data) {
        Fragment target = fragment.getTargetFragment();
        if (target != null) {
            target.onActivityResult(fragment.getTargetRequestCode(), resultCode, data);
            return;
        }
        Bundle args = fragment.getArguments();
        int requestCode = args != null ? args.getInt(KEY_REQUEST_CODE) : 0;
        if (fragment.getActivity() instanceof OnActivityResult && 0 < requestCode) {
            ((OnActivityResult) fragment.getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }
}
