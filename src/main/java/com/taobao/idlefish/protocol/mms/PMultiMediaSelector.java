/*
 * Contract for launching media pickers and editors: image, camera and video entry points take a
 * parameter map and report through a Handler.Callback, while startToEdit reports through
 * ActionDone. The constants give auction type letters, launch modes 1 to 6, and result codes 0 to
 * 4.
 */
package com.taobao.idlefish.protocol.mms;

import android.content.Context;
import android.os.Handler;

import com.taobao.idlefish.protocol.Protocol;

import java.util.ArrayList;
import java.util.Map;

public interface PMultiMediaSelector extends Protocol {
    String AUCTION_TYPE_ESSAY = "e";
    String AUCTION_TYPE_RENT = "h";
    String AUCTION_TYPE_ITEM = "b";
    String AUCTION_TYPE_POND_COMMUNITY = "p";

    /**
     * Below 65536, so it fits the 16-bit request code range that Android fragment result routing
     * accepts.
     */
    int REQ_CODE = 63108;
    int MODE_COLLECTOR_ONLY = 1;
    int MODE_STUDIO_ONLY = 2;
    int MODE_EFFECT_EDIT = 3; //视频编辑模式
    int MODE_IMG_ONLY = 4; // 仅打开图片选择
    int MODE_VIDEO_ONLY = 5; // 仅打开视频选择
    int MODE_VIDEO_OR_IMG = 6;

    int RLT_DONE = 0;
    int RLT_DRAFT = 1;
    int RLT_CANCEL = 2;
    int RLT_EXCEPT = 3;
    int RLT_PERMISSION_DENIED = 4;

    void startToEdit(Context context, ArrayList<MmsImg> argListSelectImg, ArrayList<MmsVideo> listSelectImg, boolean showDraft, String auctionType, ActionDone resultCallback);

    void startToAlbumCamera(Map strParams, Handler.Callback callback);

    void startToAlbum(Map strParams, Handler.Callback callback);

    void startToCamera(Map arg, Handler.Callback callback);

    void startToVideo(Map extraParams, Handler.Callback dataCallback);

    void startToAlbumCameraVideo(Map parseRouteStr, Handler.Callback dataCallback);

    void startToCameraVideo(Map arg, Handler.Callback dataCallback);
}
