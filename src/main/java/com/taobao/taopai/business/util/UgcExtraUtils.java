/*
 * Stores the sticker id, image-paster urls and filter ids as string values in the params'
 * ugcExtraMap. Every list entry takes one path: getList splits the stored comma-joined value into
 * a fresh ArrayList, add or removePaster edits that copy, and setList writes it back joined with
 * commas, or drops the key when the copy is empty. Each public method does nothing when params or
 * its map is null, and getValue returns null in that case.
 */
package com.taobao.taopai.business.util;

import android.text.TextUtils;

import com.taobao.taopai.business.common.model.TaopaiParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The materials a work was made with, kept in the params' ugcExtraMap for the publish request:
 * the recorder's sticker id, the image pasters' urls and the filters' ids (comma separated).
 */
public class UgcExtraUtils {

    public static final String KEY_PASTER_ID = "pasterId";
    public static final String KEY_PASTERS = "pasters";
    public static final String KEY_FILTERS = "filters";

    public static void updatePasterId(TaopaiParams params, String pasterId) {
        if (params == null || params.ugcExtraMap == null) {
            return;
        }
        // An empty or null id removes the key instead of storing an empty value, which is how
        // removePasterId clears it.
        if (TextUtils.isEmpty(pasterId)) {
            params.ugcExtraMap.remove(KEY_PASTER_ID);
        } else {
            params.ugcExtraMap.put(KEY_PASTER_ID, pasterId);
        }
    }

    /**
     * The value kept under the key, or null.
     */
    public static String getValue(TaopaiParams params, String key) {
        return params == null || params.ugcExtraMap == null ? null : params.ugcExtraMap.get(key);
    }

    public static void removePasterId(TaopaiParams params) {
        updatePasterId(params, null);
    }

    /**
     * Adds the paster's url once.
     */
    public static void addPaster(TaopaiParams params, String url) {
        add(params, KEY_PASTERS, url);
    }

    public static void removePaster(TaopaiParams params, String url) {
        List<String> pasters = getList(params, KEY_PASTERS);
        // The map is rewritten only when the url was present; List.remove drops just its first
        // occurrence, and removing the last url deletes the key through setList.
        if (pasters != null && pasters.remove(url)) {
            setList(params.ugcExtraMap, KEY_PASTERS, pasters);
        }
    }

    /**
     * Adds the filter's id once.
     */
    public static void addFilter(TaopaiParams params, String filterId) {
        add(params, KEY_FILTERS, filterId);
    }

    private static void add(TaopaiParams params, String key, String value) {
        List<String> list = getList(params, key);
        // Empty values and values already listed are skipped, so adding "a" to "a,b" leaves it
        // unchanged, while adding "c" gives "a,b,c".
        if (list == null || TextUtils.isEmpty(value) || list.contains(value)) {
            return;
        }
        list.add(value);
        setList(params.ugcExtraMap, key, list);
    }

    private static List<String> getList(TaopaiParams params, String key) {
        if (params == null || params.ugcExtraMap == null) {
            return null;
        }
        String value = params.ugcExtraMap.get(key);
        // An absent or empty value yields an empty list. Otherwise the split is copied into a new
        // ArrayList, because the list from Arrays.asList is fixed-size and add or remove on it
        // would throw.
        return TextUtils.isEmpty(value) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    private static void setList(Map<String, String> map, String key, List<String> list) {
        // An empty list removes the key, so an empty string is never stored.
        if (list.isEmpty()) {
            map.remove(key);
        } else {
            map.put(key, TextUtils.join(",", list));
        }
    }
}
