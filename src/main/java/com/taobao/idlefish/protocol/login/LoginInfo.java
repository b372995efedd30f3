package com.taobao.idlefish.protocol.login;

import com.taobao.idlefish.protocol.login.callback.PlayboyCheckCallback;

/**
 * 功能: 登录信息，当前用户，session等信息
 */
public interface LoginInfo {

    String getNick();

    /**
     * 获取用户id
     */
    String getUserId();

    /**
     * This is the same id as getUserId but boxed as a Long, so null is a possible result.
     */
    Long getUserIdByLong();

    /**
     * The two-argument form also takes the nick into account.
     */
    boolean isMe(String userId, String nick);
    boolean isMe(String userId);

    String getHeadPicLink();

    /**
     * 是否已经登录
     */
    boolean isLogin();

    /**
     * 异步校验下播放boy, 调用后isPlayboy才有效
     */
    void checkPlayboy(PlayboyCheckCallback callback);

    /**
     * 是否是播放boy
     */
    boolean isPlayboy();

    /**
     * 重置播放boy，重置后检查值无效，使用后注意调用checkPlayboy
     */
    void resetPlayboy();

    /**
     * 触发更新播放boy检查
     */
    void updateCheckPlayboy();

    String getSid();

    /**
     * checkPlayboy callback told as a login state: a check that needs no login counts as logged in.
     */
    abstract class LoginInfoListener implements PlayboyCheckCallback {

        public abstract void onLoggedin(boolean isLoggedin);

        @Override
        public void onResult(Boolean needLogin) {
            onLoggedin(Boolean.FALSE.equals(needLogin));
        }
    }
}
