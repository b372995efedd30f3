/*
 * Helpers that fetch the TaopaiParams object through ObjectLocator, either from a fragment's host
 * activity or from the fragment itself.
 */
package com.taobao.taopai.inject;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;

import dagger.Module;

@Module
public class FragmentModule {

    /**
     * The fragment must be attached to an activity that implements ObjectLocator; otherwise the
     * cast or the call fails.
     */
    public static TaopaiParams getTaopaiParamsFromActivity(Fragment fragment) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        return (TaopaiParams) ((ObjectLocator)fragmentActivity).locate(null, TaopaiParams.class);
    }

    public static TaopaiParams getTaopaiParams(Fragment fragment) {
        return (TaopaiParams) ((ObjectLocator)fragment).locate(null, TaopaiParams.class);
    }

}
