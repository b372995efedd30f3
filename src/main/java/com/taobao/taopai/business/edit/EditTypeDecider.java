/*
 * Decides which edit tabs the editor offers and maps each tab key to its title and panel fragment.
 * getEnabledEditTypes gives the ordered key list, and indexOfEditType finds a key's position in
 * that list. getEditTypeTitle and createFeatureFragment turn a key into what its tab shows. Keys
 * are plain strings compared by value, so callers must pass the same constants.
 */
package com.taobao.taopai.business.edit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.TPEditVideoActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;

import java.util.ArrayList;
import java.util.Arrays;

public class EditTypeDecider {
    public static final String VALUE_EDIT_TYPE_PREVIEW = "preview";
    public static final String VALUE_EDIT_TYPE_CLIP = "clip";
    public static final String VALUE_EDIT_TYPE_MUSIC = "music";
    public static final String VALUE_EDIT_TYPE_FILTER = "filter";
    public static final String VALUE_EDIT_TYPE_BEAUTY = "beauty";
    public static final String VALUE_EDIT_TYPE_FACE = "face";


    public static final String CUT = "cut";
    public static final String MUSIC = "music";
    public static final String FILTER = "filter";
    public static final String EFFECT = "effect";
    public static final String FONT = "font";


    /**
     * Unknown keys come back unchanged as their own title, so an unmapped key shows the raw key
     * instead of failing.
     */
    public String getEditTypeTitle(Context context,@NonNull String editType) {
        switch (editType) {
            case CUT:
                return context.getResources().getString(R.string.tp_edit_cut);
            case MUSIC:
                return context.getResources().getString(R.string.tp_edit_music);
            case EFFECT:
                return context.getResources().getString(R.string.tp_edit_effect);
            case FILTER:
                return context.getResources().getString(R.string.tp_edit_filter);
            case FONT:
                return context.getResources().getString(R.string.tp_edit_font);

        }
        return editType;
    }

    /**
     * Returns the first matching position. It returns 0 when the list is null or empty, the key is
     * empty, or no entry matches, so a miss selects the first tab. With [cut, music], music gives
     * 1 and font gives 0.
     */
    public int indexOfEditType(ArrayList<String> editTypes, @NonNull String editType) {
        if (editTypes != null && editTypes.size() != 0 && !TextUtils.isEmpty(editType)) {
            for (int i = 0; i < editTypes.size(); i++) {
                if (TextUtils.equals(editTypes.get(i), editType)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns null for an unknown key, so callers must check the result. Only the music panel
     * receives the activity's parameters.
     */
    public TPEditFeatureBaseFragment createFeatureFragment(TPEditVideoActivity editVideoActivity, @NonNull String editType) {
        TPEditFeatureBaseFragment fragment = null;
        if (TextUtils.equals(editType, FILTER)) {
            fragment = new FilterFeatureFragment();
        } else if (TextUtils.equals(editType, MUSIC)) {
            fragment = EditMusicFragment.newInstance(editVideoActivity.mTaopaiParams);
        } else if (TextUtils.equals(editType, FONT)) {
            fragment = new FontFeatureFragment();
        } else if (TextUtils.equals(editType, CUT)) {
            fragment = new CutFeatureFragment();
        } else if (TextUtils.equals(editType, EFFECT)) {
            fragment = new EffectFeatureFragment();
        }
        return fragment;
    }

    /**
     * A single-key editor mode wins outright and skips the feature checks below. Otherwise a
     * template scene starts from font, filter, music, and any other scene from cut, music, effect,
     * filter, font. Switched-off features are then removed with the order kept, so with music off
     * and no filter bit the default list becomes cut, effect, font.
     */
    public ArrayList<String> getEnabledEditTypes(@NonNull TaopaiParams taopaiParams) {
        ArrayList<String> editorModeTypes = getEditorModeTypes(taopaiParams);
        if (editorModeTypes != null) {
            return editorModeTypes;
        }
        ArrayList<String> results;
        if (taopaiParams.isQianniuTemplateScene()) {
            results = new ArrayList<>(Arrays.asList(FONT, FILTER, MUSIC));
        } else {
            results = new ArrayList<>(Arrays.asList(CUT, MUSIC, EFFECT, FILTER, FONT));
        }
        // the filter tab is shown only when its feature bit is set
        if (!taopaiParams.hasFeatureBit(TaopaiParams.FEATURE_EDIT_UI_FILTER)) {
            results.remove(FILTER);
        }
        if (taopaiParams.isMusicOff()) {
            results.remove(MUSIC);
        }
        if (taopaiParams.isVideoEffectOff()) {
            results.remove(EFFECT);
        }
        if (taopaiParams.isSubtitleOff()) {
            results.remove(FONT);
        }
        return results;
    }

    /**
     * The modes are checked in the order cut, filter, music, so the first one that is set decides.
     * Null means no mode is set, and the caller builds the full list. Each call returns a new
     * mutable list.
     */
    public ArrayList<String> getEditorModeTypes(@NonNull TaopaiParams taopaiParams) {
        if (taopaiParams.isCutEditorMode()) {
            return new ArrayList<>(Arrays.asList(CUT));
        }
        if (taopaiParams.isFilterEditorMode()) {
            return new ArrayList<>(Arrays.asList(FILTER));
        }
        if (taopaiParams.isMusicEditorMode()) {
            return new ArrayList<>(Arrays.asList(MUSIC));
        }
        return null;
    }
}
