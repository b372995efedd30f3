/*
 * Reads the goods cards handed back in a result Intent. The cards come as a JSON array string
 * under the extra "msg_return_share_good_card" and are parsed into GoodCard objects.
 */
package com.taobao.taopai.business.share;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MessageCenterSupport {

    public static void startPublishActivity(Activity activity, int topicId, int topicRequestId, String topicTitle) {

    }


    @Nullable
    public static List<GoodCard> parseGoodCards(@Nullable Intent data){
        if(null!=data){
            String extra=data.getStringExtra("msg_return_share_good_card");
            // A missing or empty extra skips parsing, and a parse error is swallowed. A null
            // result therefore means either no data or malformed data, and the caller cannot tell
            // which.
            if(!TextUtils.isEmpty(extra)){
                try{
                    return JSON.parseArray(extra,GoodCard.class);
                }catch (Exception e){
                    //do nothing
                }
            }

        }
        return null;
    }



}
