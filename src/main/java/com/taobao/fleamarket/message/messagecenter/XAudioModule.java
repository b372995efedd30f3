package com.taobao.fleamarket.message.messagecenter;

import com.idlefish.blink.FishModule;
import com.taobao.fleamarket.message.facade.PAudioModule;
import com.taobao.fleamarket.message.facade.PMessageModule;
import com.taobao.fleamarket.message.view.chatvoice.NewImAudioPlayManger;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 音频播放相关
 */
@FishModule(protocol = "com.taobao.fleamarket.message.facade.PAudioModule")
public class XAudioModule implements PAudioModule {

    /**
     * Only one listener is held. A new listener replaces the old one. Null is ignored by the
     * setter, so only removeAudioPlayStatusListener clears it.
     */
    private XAudioModule.AudioPlayStatusListener audioPlayStatusListener;

    /**
     * Stays set after playback ends, because onStop reports completion for it.
     */
    public PMessage currentMessage;

    /**
     * Cleared when its own playback completes, unlike currentMessage.
     */
    public PMessage playingMessage;

    private void notifyPlayStart(PMessage message){
        if(audioPlayStatusListener != null){
            audioPlayStatusListener.onPlayStart(message);
        }
    };

    private void notifyPlayStop(PMessage message){
        if(audioPlayStatusListener != null){
            audioPlayStatusListener.onPlayStop(message);
        }
    };

    private void notifyPlayComplete(PMessage message){
        if(audioPlayStatusListener != null){
            audioPlayStatusListener.onPlayComplete(message);
        }
    };

    private NewImAudioPlayManger audioPlayManager;

    /**
     * Fetches the shared manager lazily and attaches the listener only on the first call. Every
     * onStop counts as completion of currentMessage, which chains to the next message.
     */
    public NewImAudioPlayManger getAudioPlayManager() {
        if (audioPlayManager == null) {
            audioPlayManager = NewImAudioPlayManger.getInstance();
            audioPlayManager.setListener(new NewImAudioPlayManger.AudioPlayDialogListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    onPlayComplete(currentMessage);
                }

                @Override
                public void onError() {

                }
            });
        }
        return audioPlayManager;
    }

    /**
     * Scans forward from the message's position and returns the first unread audio message from
     * another user. Returns null at the end of the list, or when the message is not in the
     * container (index -1).
     */
    public PMessage findNextPlayableMessage(final PMessage currentMessage){
        XMessageContainer xmc = XModuleCenter.moduleForProtocol(PMessageModule.class)
                .getMessageContainer(currentMessage.sid);
        int index = xmc.indexOf(currentMessage);
        while(index>=0){
            if(xmc.messageList.size()>index+1){
                PMessage nextMessage = xmc.messageList.get(index+1);
                if(isUnreadAudioFromOthers(nextMessage)){
                    return nextMessage;
                }
            } else {
                return null;
            }
            index++;
        }
        return null;
    }

    /**
     * play() sets readState to 512, so a message that has been played no longer matches here.
     * Without a login module, selfUid stays 0.
     */
    public boolean isUnreadAudioFromOthers(PMessage message){
        if(message.messageContent.contentType == 3 && message.readState == PMessage.READ_STATE_UNREAD){
            Long selfUid = 0L;
            PLogin login = XModuleCenter.moduleForProtocol(PLogin.class);
            if(login != null){
                selfUid = StringUtil.stringToLong(login.getLoginInfo().getUserId());
            }
            if(message.uid != selfUid) {
                return true;
            }
        }
        return false;
    }

    public boolean isAudioMessage(PMessage message){
        if(message.messageContent.contentType == 3){
            return true;
        }
        return false;
    }

    public void stopPlayIfNotCurrent(PMessage nextAudioMessage) {
        if(currentMessage == nextAudioMessage){
            return;
        }
        stopPlay();
    }

    /**
     * Marks the message done, then plays the next unread audio automatically. Setting
     * currentMessage first makes play(next) stop the finished one.
     */
    public void onPlayComplete(PMessage message) {
        if(message == null){
            return;
        }
        message.setValue("playState", 2);
        notifyPlayComplete(message);
        if(playingMessage == message) {
            playingMessage = null;
        }
        PMessage next = findNextPlayableMessage(message);
        if(next != null) {
            currentMessage = message;
            play(next);
        }

    }

    /**
     * Stops the previous message unless it is the same object. A non-audio message stops playback
     * but starts nothing.
     */
    @Override
    public void play(PMessage message){
        if(null == message){
            return;
        }
        stopPlayIfNotCurrent(message);

        if(isAudioMessage(message)) {
            currentMessage = message;
            playingMessage = currentMessage;

            // The read and play states are saved before playback starts, so they persist even if
            // playback fails.
            playingMessage.setValue("readState", PMessage.READ_STATE_READ);
            playingMessage.setValue("playState", 1);
            notifyPlayStart(playingMessage);
            playingMessage.save();

            getAudioPlayManager().play(message.messageContent.audio.url);
        }
    }

    @Override
    public void stopPlay(){
        if(currentMessage!=null) {
            currentMessage.setValue("playState", 2);
            notifyPlayStop(currentMessage);
        }
        getAudioPlayManager().stop();
    }

    @Override
    public void setAudioPlayStatusListener(AudioPlayStatusListener listener) {
        if(listener != null){
            audioPlayStatusListener = listener;
        }
    }

    @Override
    public void removeAudioPlayStatusListener() {
        audioPlayStatusListener = null;
    }

    public interface AudioPlayStatusListener {
        /**
         * 开始播放
         * @param message 要播放的语音消息
         */
        void onPlayStart(PMessage message);

        /**
         * 停止播放
         * @param message 正在播放的语音消息
         */
        void onPlayStop(PMessage message);

        /**
         * 播放完毕
         * @param message 完成播放的语音消息
         */
        void onPlayComplete(PMessage message);
    }

}
