/*
 * Helpers for clipboard sharing: writing and clearing labelled clipboard text, caching copied
 * content in private shared preferences, pulling query parameters out of links, and deriving a
 * short id from a link and a token. The clipboard methods work together through needClearLabel.
 * Only clips written by setClipboardText carry that label, so clearClipboardIfNeeded leaves clips
 * with any other label alone. saveCopiedContent and loadCopiedContent share one preference file
 * and the "tb_share_copy_" key prefix. A JSON array of keys, newest first, tracks which entries
 * are kept.
 */
package com.taobao.idlefish.share.clipboardshare.business;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 剪贴板分享工具类
 */
public class TBShareUtils {
    //历史缓存
    private static final int copyHistoryLimit = 1;

    // 剪贴板内容的label，带此label的内容可被清空
    public static String needClearLabel = "NeedClear";

    /**
     * Reads a JSON array string into a list of its elements as strings; malformed input throws
     * JSONException, which saveCopiedContent catches and then falls back to a single-key list.
     */
    private static ArrayList<String> parseJsonList(String jsonListString) throws JSONException {
        ArrayList<String> result = new ArrayList<String>();
        JSONArray jsonArray = new JSONArray(jsonListString);
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(jsonArray.getString(i));
        }
        return result;
    }

    private static String toJsonArray(ArrayList<String> list) {
        JSONArray jos = new JSONArray(list);
        return jos.toString();
    }

    /***
     * 若剪贴板内容带有可清空的label，则清空剪贴板
     */
    public static void clearClipboardIfNeeded(ClipboardManager clipboardManager) {
        try {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null && primaryClip.getDescription() != null
                    && primaryClip.getDescription().getLabel() != null
                    && StringUtil.isEqual(primaryClip.getDescription().getLabel().toString(), needClearLabel)) {
                // Overwrites the clip with empty, unlabelled text rather than removing the clip.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
        } catch (Exception e) {
            Log.e("setPrimaryClip", "clear clip failed");
        }
    }

    /***
     * 以可清空的label写入剪贴板
     */
    public static void setClipboardText(ClipboardManager clipboardManager, String text) {
        try {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(needClearLabel, text));
        } catch (Exception e) {
            Log.e("setPrimaryClip", "clear clip failed");
        }
    }

    private static final String contentPrefsName = "tb_share_copy_content";
    private static final String keyListName = "tb_share_copy_key_list";

    /**
     * Stores content under "tb_share_copy_" + key and rewrites the key list so that key is first.
     * These cases leave addKeyToArray true, so the list becomes just [key]: no stored list, an
     * unreadable list, an empty list, or key already first. If key sits elsewhere in the list, it
     * moves to the front and the other keys keep their content. If key is new, the stored content
     * of every listed key is deleted, starting from the tail. For example, list ["a"] plus key "b"
     * removes tb_share_copy_a and leaves ["b"].
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    /***
     * 缓存复制的内容
     */
    public static void saveCopiedContent(Context context, String content, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                contentPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        String jsonArrayString = sp.getString(keyListName, null);
        boolean addKeyToArray = true;

        // do-while(false) lets each early case break out to the single-key fallback below.
        do {
            if (jsonArrayString == null) {
                break;
            }

            ArrayList<String> orderedKeyList = null;

            try {
                orderedKeyList = parseJsonList(jsonArrayString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (orderedKeyList == null || orderedKeyList.size() <= 0) {
                break;
            }

            String latest = orderedKeyList.get(0);
            if (TextUtils.equals(latest, key)) {
                break;
            }

            //把key从key列表中清除
            if (orderedKeyList.contains(key)) {
                ArrayList<String> cleanKeyArray = null;
                for (String existing : orderedKeyList) {
                    if (TextUtils.equals(key, existing)) {
                        continue;
                    }

                    //lazy init
                    if (null == cleanKeyArray) {
                        cleanKeyArray = new ArrayList<String>();
                    }
                    cleanKeyArray.add(existing);
                }
                orderedKeyList = cleanKeyArray;
            } else {
                //从队尾开始删除所有旧key对应的内容
                ArrayList<String> tempList = (ArrayList<String>) orderedKeyList.clone();
                do {
                    if (null == tempList || tempList.size() < 1) {
                        break;
                    }

                    String earliestKey = tempList.get(tempList.size() - 1);
                    editor.remove("tb_share_copy_" + earliestKey);
                    if (tempList.size() == 1) {
                        tempList = null;
                    } else {
                        tempList.remove(tempList.size() - 1);
                    }
                } while (true);
                orderedKeyList = tempList;
            }

            // Null here means every old key was dropped, so the new list holds key alone.
            if (orderedKeyList != null) {
                orderedKeyList.add(0, key);
            } else {
                orderedKeyList = new ArrayList<String>();
                orderedKeyList.add(key);
            }

            editor.putString(keyListName, toJsonArray(orderedKeyList));
            addKeyToArray = false;
        } while (false);

        if (addKeyToArray) {
            ArrayList<String> temp = new ArrayList<String>();
            temp.add(key);
            editor.putString(keyListName, toJsonArray(temp));
        }

        editor.putString("tb_share_copy_" + key, content);
        // All edits go through one editor; apply writes to disk in the background but updates the
        // in-memory preferences at once, so an immediate loadCopiedContent sees the new value.
        editor.apply();
    }

    /***
     * 加载剪贴板复制内容
     */
    public static String loadCopiedContent(Context context, String key) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                contentPrefsName, Context.MODE_PRIVATE);
        // Returns null when nothing was saved for key, or when a later save of a new key deleted
        // its content.
        return prefs.getString("tb_share_copy_" + key, null);
    }

    /***
     * 解析链接参数
     */
    public static Map<String, String> parseUrlParams(String url) {
        if (url == null) {
            return null;
        }

        Uri parse = Uri.parse(url);
        return parseQueryParams(parse);
    }

    /***
     * 转化
     */
    public static Map<String, String> parseQueryParams(Uri uri) {
        Map<String, String> map = null;
        if (uri != null) {
            map = new HashMap<String, String>();

            String fragment = uri.getEncodedFragment();
            String query = uri.getEncodedQuery();

            String[] split = null;
            if (fragment != null && fragment.contains("?")) {
                // Only the first two pieces are used, so in "x?b=2?c=3" the "c=3" part is dropped.
                split = fragment.split("\\?");
            }

            if (split != null && split.length > 1) {
                fragment = split[0];

                if (!TextUtils.isEmpty(query)) {
                    query = query + "&" + split[1];
                } else {
                    query = split[1];
                }

            }

            // Handles fragments like "home&b=2" that have no '?': everything after the first '&'
            // is appended to the query, while a '&' at index 0 is skipped.
            if (fragment != null && fragment.contains("&")) {
                int indexOf = fragment.indexOf("&");
                if (indexOf > 0) {
                    if (!TextUtils.isEmpty(query)) {
                        query = query + "&" + fragment.substring(indexOf + 1);
                    } else {
                        query = fragment.substring(indexOf + 1);
                    }
                    fragment = fragment.substring(0, indexOf);
                }
            }
            //上面目的在于分割出uri的#后面的内容
            try {
                // The combined query is set on a copy of the uri so that names and values can be
                // read through the standard Uri parser.
                Uri merged = uri.buildUpon().encodedQuery(query).build();
                Set<String> queryParameterNames = merged.getQueryParameterNames();
                String[] keys = queryParameterNames.toArray(new String[queryParameterNames
                        .size()]);
                if (keys != null && keys.length > 0) {
                    for (String key : keys) {
                        String value = merged.getQueryParameter(key);
                        map.put(key, value);
                    }
                }
            } catch (UnsupportedOperationException e) {
                map = null;
            } catch (NullPointerException e) {
                map = null;
            }
        }
        return map;
    }

    // 根据链接生产6位id
    public static String md5Prefix(String Url, String token) {
        if (TextUtils.isEmpty(Url) || TextUtils.isEmpty(token)) {
            return null;
        }
        String complexString = Url.concat(token);
        final byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(complexString.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Integer.toHexString drops the leading zero of values below 0x10, so it is added here
            // to keep two digits per byte.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        String ret = hex.toString();
        if (!TextUtils.isEmpty(ret)) {
            return ret.substring(0, 6);
        }

        return null;
    }
}
