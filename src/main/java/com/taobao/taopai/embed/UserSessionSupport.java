/*
 * Gives access to the user session through the shared TPAdapterInstance.loginAdapter: it builds a
 * login adapter, reads the user id, builds an avatar URL from that id, and replaces the adapter
 * with one holding a given session token. getUserId returns an empty string when no adapter is
 * installed.
 */
package com.taobao.taopai.embed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.common.ITPLoginAdapter;
import com.taobao.taopai.common.TPAdapterInstance;

public class UserSessionSupport {

    private static final String avatarUrlBase = "http://cdn.example/avatar/getAvatar.do?";

    @NonNull
    public static ITPLoginAdapter createLoginAdapter() {
        ITPLoginAdapter adapter;
        // If building TBLoginAdapter throws anything, a SimpleLoginAdapter is used instead, so
        // this method never returns null.
        try {
            adapter = new TBLoginAdapter();
        } catch (Throwable e) {
            adapter = new SimpleLoginAdapter("");
        }
        return adapter;
    }

    public static String getAvatarUrl(@NonNull Context context, @NonNull TaopaiParams params) {
        String userId = getUserIdFromParams(context, params);
        // The user id is added to the query string as it is, followed by fixed 160 by 160 size
        // parameters.
        return avatarUrlBase + "userId=" + userId + "&width=160&height=160";
    }

    @NonNull
    public static String getUserIdFromParams(@NonNull Context context, @NonNull TaopaiParams mTaopaiParams) {
        // Delegates to getUserId; neither the context nor the params are read.
        return getUserId();
    }

    /**
     * 获取session中的用户id
     *
     * @see ITPLoginAdapter#getUserId()
     */
    @Deprecated
    @NonNull
    public static String getUserId() {
        return TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "";
    }

    public static void setLoginToken(@Nullable String session) {
        // Replaces the global adapter, so later getUserId calls go through the new
        // SimpleLoginAdapter built from this session value.
        TPAdapterInstance.loginAdapter = new SimpleLoginAdapter(session);
    }
}
