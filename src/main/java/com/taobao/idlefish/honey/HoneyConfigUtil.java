/*
 * Reads remote switches from the "android_switch_high" config group and turns them into on/off
 * answers. The no-argument overload reads one boolean flag. The String and Object overloads both
 * read the "type_info" array and use the first entry whose "type_name" equals the given string or
 * the action's type name, ignoring case. The Object overload does not return a boolean; it writes
 * the open state, and for open entries a URL, back into the IFishTitleBarAction it returns. A
 * missing config value or JSON that fails to parse gives a closed result.
 */
package com.taobao.idlefish.honey;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.utils.PHoneyConfig;
import com.taobao.idlefish.ui.bar.IFishTitleBarAction;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@FishModule(protocol = "com.taobao.idlefish.protocol.utils.PHoneyConfig")
public class HoneyConfigUtil implements PHoneyConfig {

    private static final String SWITCH_HIGHT_KEY = "android_switch_high";
    private static final String XIAOMI_OPEN_KEY = "is_xiaomi_open";
    private static final String DEFAULT_VALUE = "{\"is_xiaomi_open\":false}";

    private static final String TYPE_INFO_KEY = "type_info";
    private static final String IS_OPEN_KEY = "is_open";
    private static final String DEFAULT_OPEN_JSON="{\"is_open\":false}";

    @Override
    public boolean checkXiaomiActivate() {
        boolean isOpen = false;
        // The default JSON holds this same key set to false, so with no remote value the answer is
        // false; optBoolean also gives false when the key is absent.
        String json = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue(SWITCH_HIGHT_KEY, XIAOMI_OPEN_KEY, DEFAULT_VALUE);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                isOpen = jsonObject.optBoolean(XIAOMI_OPEN_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isOpen;
    }

    @Override
    public boolean checkXiaomiActivate(String url) {
        boolean isOpen = false;
        // The default JSON has no "type_info" array, so getJSONArray throws and the catch leaves
        // false. Example: a remote value {"type_info":[{"type_name":"Abc","is_open":true}]} with
        // url "abc" returns true, and with url "xyz" returns false.
        String json = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue(SWITCH_HIGHT_KEY, TYPE_INFO_KEY, DEFAULT_OPEN_JSON);
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray(TYPE_INFO_KEY);
                if(array ==null || array.length() ==0)
                    return false;
                // The loop breaks on the first match, so a later entry with the same type_name is
                // never read.
                for(int i=0 ;i<array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    if(jsonObject !=null) {
                        String typeName = jsonObject.optString("type_name", "");
                        if(!TextUtils.isEmpty(typeName) && typeName.equalsIgnoreCase(url)) {
                            isOpen = jsonObject.optBoolean(IS_OPEN_KEY, false);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isOpen;
    }

    @Override
    public Object checkXiaomiActivate(@NonNull Object obj) {
        // Objects that are not title bar actions are handed back unchanged, and the config is
        // never read for them.
        if (obj instanceof IFishTitleBarAction) {
            IFishTitleBarAction action = (IFishTitleBarAction) obj;
            String json = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue(SWITCH_HIGHT_KEY, TYPE_INFO_KEY, DEFAULT_OPEN_JSON);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray array = object.getJSONArray(TYPE_INFO_KEY);
                    if(array ==null || array.length() ==0) {
                        action.setOpen(false);
                        return action;
                    }
                    for(int i=0 ;i<array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if(jsonObject !=null) {
                            String typeName = jsonObject.optString("type_name", "");
                            // If no entry matches, setOpen is never called, so the action keeps
                            // whatever open state and URL it already had.
                            if(!TextUtils.isEmpty(typeName) && typeName.equalsIgnoreCase(action.getTypeName())) {
                                action.setOpen(jsonObject.optBoolean(IS_OPEN_KEY, false));
                                if(action.isOpen()) {
                                    // An open entry with no non-empty "url" falls back to the
                                    // action's default URL. A closed entry leaves the URL
                                    // untouched.
                                    String url = jsonObject.optString("url","");
                                    if(!TextUtils.isEmpty(url))
                                        action.setUrl(url);
                                    else {
                                        action.setUrl(action.getDefaultUrl());
                                    }
                                }
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    action.setOpen(false);
                }
                return action;
            }else {
                action.setOpen(false);
            }
            return action;
        }
        return obj;
    }
}
