package com.taobao.fleamarket.message.facade;

import com.taobao.fleamarket.message.messagecenter.XAudioModule;
import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;

/**
 * 音频播放相关
 */
public interface PAudioModule extends Protocol {

    /**
     * 播放音频消息。
     */
    public void play(PMessage message);

    /**
     * 停止播放。
     */
    public void stopPlay();

    /**
     * 设置音频播放状态监听器。
     */
    public void setAudioPlayStatusListener(XAudioModule.AudioPlayStatusListener listener);

    /**
     * 移除音频播放状态监听器。
     */
    public void removeAudioPlayStatusListener();
}
