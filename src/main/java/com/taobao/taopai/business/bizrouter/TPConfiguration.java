/*
 * Receives config-fetch events through IFetchConfigListener. Each payload is cast to JSONObject
 * and passed to the empty onStart, onSuccess and onFailure hooks. getSubConfig reads a named
 * object from mData.
 */
package com.taobao.taopai.business.bizrouter;

import android.support.annotation.NonNull;

import com.taobao.taopai.business.IFetchConfigListener;

import org.json.JSONObject;

public final class TPConfiguration implements IFetchConfigListener {
    private JSONObject mData;

    /**
     * Returns an empty JSONObject, never null, when mData is unset or the name is missing or not
     * an object, because org.json's getJSONObject throws in those cases and the catch swallows it.
     */
    public JSONObject getSubConfig(@NonNull String name){
        try {
            if(mData != null && mData.getJSONObject(name) != null){
                return mData.getJSONObject(name);
            }
        }catch (Exception e){
        }

        return new JSONObject();
    }

    @Override
    public void failure(Object object) {
        onFailure((JSONObject) object);
    }

    public void fetchConfig() {
        onStart(new JSONObject());
    }

    public void onStart(JSONObject data) {

    }

    public void onSuccess(JSONObject data) {

    }

    public void onFailure(JSONObject data) {

    }

    @Override
    public void start(Object object) {
        onStart((JSONObject)object);
    }

    @Override
    public void success(Object object) {
        onSuccess((JSONObject)object);
    }
}
