package com.taobao.taopai.business.draft;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class DraftUniService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only the delete action does anything. The draft_param JSON is parsed for any non-empty
     * action, before the switch. Other actions are ignored. Every start stops the service at
     * once, since the deletion runs on its own task.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        final String action = intent == null ? null : intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String json = intent.getStringExtra("draft_param");
        JSONObject jsonObject = JSONObject.parseObject(json);
        if (jsonObject == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String bizScence = jsonObject.getString("biz_scene");
        switch (action) {
            case "com.taobao.taopai.service.delete.draft":
                final JSONArray draftArray = jsonObject.getJSONArray("drafts");
                if (draftArray == null) {
                    break;
                }
                ArrayList<String> keys = new ArrayList<>();
                // Each array entry is read as a string key. The keys go on together with
                // biz_scene, which may be null.
                for (int ii = 0; ii < draftArray.size(); ii++) {
                    keys.add(draftArray.getString(ii));
                }
                NewDraftExecutor.deleteDrafts(getApplicationContext(),bizScence,keys);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
