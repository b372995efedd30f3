/*
 * Moves MediaCodec events onto one Looper thread and forwards each to a MediaCodecNode. Each send
 * method calls the matching node method directly when it is already on that thread. From any other
 * thread it posts a message carrying the index, BufferInfo, format or exception, and handleMessage
 * decodes the code and makes the same node call. sendMessage posts a bare code, which fits the
 * codes that need no payload: end of stream, start, stop and unrealize.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.taopai.mediafw.MediaCodecClient;
import com.taobao.taopai.util.ThreadCompat;

public abstract class AbstractMediaCodecClient implements Handler.Callback,MediaCodecClient {

    /**
     * Message codes read by handleMessage; a buffer index travels in arg1, and a BufferInfo,
     * MediaFormat or exception travels in obj.
     */
    public static final int WHAT_INPUT_BUFFER_AVAILABLE = 0;
    public static final int WHAT_OUTPUT_BUFFER_AVAILABLE =1;
    public static final int WHAT_OUTPUT_FORMAT_CHANGED = 3;
    public static final int WHAT_SEND_END_OF_STREAM = 4;
    public static final int WHAT_START = 6;
    public static final int WHAT_STOP = 7;
    public static final int WHAT_ERROR = 8;
    public static final int WHAT_UNREALIZE =9;

    protected MediaCodec codec;
    protected Handler mHandler;
    protected MediaCodecNode codecNode;

    public AbstractMediaCodecClient(MediaCodec codec,MediaCodecNode codecNode,Looper looper) {
        this.codec =codec;
        // The client itself is the Handler's callback, so every message posted here is decoded by
        // handleMessage on the looper's thread.
        this.mHandler = new Handler(looper,this);
        this.codecNode = codecNode;
    }

    private void handleUnrealize() {
        codecNode.dispatchUnload();
    }

    private void handleEndOfStream(){
        codecNode.markInputReady();
    }

    private void handleOutputBuffer(int index, MediaCodec.BufferInfo info){
        codecNode.onOutputBuffer(index,info);
    }

    private void handleFormatChanged(MediaFormat mediaFormat){

        codecNode.onOutputFormatChanged(mediaFormat);
    }
    private void handleInputBuffer(int index){
        codecNode.onInputBufferAvailable(index);
    }

    private void onError(Exception exception) {
        codecNode.reportError(exception);
    }
    private void onStart(){
        codecNode.dispatchStart();
    }
    private void onStop(){
        codecNode.dispatchStop();
    }

    protected void sendOutputBuffer(int index, MediaCodec.BufferInfo info) {
        // On the handler thread the node is called at once; from any other thread the index goes
        // in arg1 and the BufferInfo object goes in obj.
        if (ThreadCompat.isCurrentThread(mHandler)) {

            handleOutputBuffer(index,info);
        } else {
            mHandler.obtainMessage(WHAT_OUTPUT_BUFFER_AVAILABLE, index, 0,info).sendToTarget();
        }
    }

    protected void sendFormatChanged(MediaFormat mediaFormat) {
        if (ThreadCompat.isCurrentThread(mHandler)) {

            handleFormatChanged(mediaFormat);
        } else {
            mHandler.obtainMessage(WHAT_OUTPUT_FORMAT_CHANGED,mediaFormat).sendToTarget();
        }

    }
    protected void sendInputBuffer(int index) {
        if (ThreadCompat.isCurrentThread(mHandler)) {
            handleInputBuffer(index);
        } else {
            mHandler.obtainMessage(WHAT_INPUT_BUFFER_AVAILABLE, index, 0).sendToTarget();
        }

    }
    /**
     * Returns true for every code, unknown ones included, so the Handler treats each message as
     * handled and does not process it further.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case WHAT_INPUT_BUFFER_AVAILABLE:
                handleInputBuffer(msg.arg1);
                break;
            case WHAT_OUTPUT_BUFFER_AVAILABLE:
            {
                MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) msg.obj;
                handleOutputBuffer(msg.arg1,info);
            }
            break;
            case WHAT_OUTPUT_FORMAT_CHANGED:
            {
                MediaFormat mediaFormat = (MediaFormat) msg.obj;
                handleFormatChanged(mediaFormat);
            }
                break;
            case WHAT_SEND_END_OF_STREAM:
            {
                // An end-of-stream request reaches the node as markInputReady.
                handleEndOfStream();
            }

                break;
            case WHAT_START:
                onStart();
                break;

            case WHAT_STOP:
                onStop();
                break;
            case WHAT_ERROR:
                // obj is cast to Exception, so a WHAT_ERROR message needs an exception payload,
                // such as the one sendError attaches.
                Exception exception = (Exception) msg.obj;
                onError(exception);
                break;
            case WHAT_UNREALIZE:
                handleUnrealize();
                break;
            default:
                break;
        }


        return true;
    }

    protected void sendError(Exception exception) {
        if (ThreadCompat.isCurrentThread(mHandler)) {
            onError(exception);
        } else {
            mHandler.obtainMessage(WHAT_ERROR, exception).sendToTarget();
        }

    }

    @Override
    public void stop() {

    }

    @Override
    public void sendMessage(int what) {
        // Posts the bare code with no arguments and no object, so it suits only codes whose
        // handling reads no payload.
        mHandler.sendEmptyMessage(what);

    }
}
