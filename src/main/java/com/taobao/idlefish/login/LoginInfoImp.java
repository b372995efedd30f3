/*
 * Holds the current session's fields and answers identity questions from them. The constructor
 * signs the session in at once through LoginOperationImp.signIn, which calls setSession.
 * clearSession wipes every field, headPicLink included. Both setSession and clearSession drop the
 * cached playboy result, so isPlayboy reads false until checkPlayboy or updateCheckPlayboy runs
 * again.
 */
package com.taobao.idlefish.login;

import android.text.TextUtils;

import com.taobao.idlefish.protocol.login.LoginInfo;
import com.taobao.idlefish.protocol.login.callback.PlayboyCheckCallback;

/**
 * The current session. As a phone keeps its login, it starts with the local account that the
 * setting names signed in (logged out with none); LoginOperationImp signs it in again and logout
 * clears it.
 */
public class LoginInfoImp implements LoginInfo {

    private String userId;
    private String nick;
    private String sid;
    private String headPicLink;
    private Boolean playboy;

    /**
     * When no account is set, signIn returns false without touching any field, so the session
     * starts logged out.
     */
    LoginInfoImp() {
        LoginOperationImp.signIn(this);
    }

    void setSession(String userId, String nick, String sid) {
        this.userId = userId;
        this.nick = nick;
        this.sid = sid;
        resetPlayboy();
    }

    void clearSession() {
        userId = null;
        nick = null;
        sid = null;
        headPicLink = null;
        resetPlayboy();
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public Long getUserIdByLong() {
        // Returns null instead of throwing when userId is null or not a number: "42" gives 42,
        // while "abc" or null gives null.
        try {
            return Long.valueOf(userId);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public boolean isMe(String userId, String nick) {
        // A match on either the id or the nick is enough; an empty nick never matches, so two
        // users without a nick are not taken as the same.
        return isMe(userId) || (!TextUtils.isEmpty(nick) && TextUtils.equals(nick, this.nick));
    }

    @Override
    public boolean isMe(String userId) {
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, this.userId);
    }

    @Override
    public String getHeadPicLink() {
        return headPicLink;
    }

    @Override
    public boolean isLogin() {
        // Both the id and the session id must be non-empty; a session set by signIn always has a
        // session id, because signIn generates one.
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sid);
    }

    @Override
    public void checkPlayboy(PlayboyCheckCallback callback) {
        // The result is simply whether nobody is logged in; it is worked out synchronously and
        // passed to the callback at once.
        playboy = !isLogin();
        if (callback != null) {
            callback.onResult(playboy);
        }
    }

    @Override
    public boolean isPlayboy() {
        // A null value, meaning no check has run, reads as false.
        return playboy != null && playboy;
    }

    @Override
    public void resetPlayboy() {
        playboy = null;
    }

    @Override
    public void updateCheckPlayboy() {
        checkPlayboy(null);
    }

    @Override
    public String getSid() {
        return sid;
    }
}
