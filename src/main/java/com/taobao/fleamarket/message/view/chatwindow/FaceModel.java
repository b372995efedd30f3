/*
 * Holds the chat faces in a map from code to FaceItem, kept in insertion order, and turns text or
 * image urls into face images. init fills the map once under a lock on the map itself. Each lookup
 * calls init first, so callers need no set-up step. getEmojiResource matches a url's file name
 * against face names, and replaceEmoji covers every occurrence of each code in a text with an
 * ImageSpan.
 */
package com.taobao.fleamarket.message.view.chatwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.taobao.fleamarket.message.view.chatwindow.bean.FaceItem;
import com.taobao.idlefish.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat emoji faces; init loads them once at idle.
 */
public class FaceModel {

    private static final FaceModel INSTANCE = new FaceModel();

    private volatile boolean mInited;
    private final Map<String, FaceItem> mFaces = new LinkedHashMap<>();

    public static FaceModel getInstance() {
        return INSTANCE;
    }

    public void init() {
        synchronized (mFaces) {
            // mInited is set only after both faces are added, so a caller that waited on the lock
            // returns at once.
            if (mInited) {
                return;
            }
            add(":微笑:", "smile", R.drawable.face_smile);
            add(":大笑:", "laugh", R.drawable.face_laugh);
            mInited = true;
        }
    }

    private void add(String code, String name, int rid) {
        mFaces.put(code, new FaceItem(new FaceItem.Face(code, name, rid)));
    }

    public FaceItem getFaceItem(String code) {
        init();
        return mFaces.get(code);
    }

    /**
     * The local resource ("res:///id") of the face whose image the url names (its last path
     * segment without extension), or null.
     */
    public String getEmojiResource(String url) {
        init();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        for (FaceItem item : mFaces.values()) {
            if (item.face.name.equals(name)) {
                return "res:///" + item.face.rid;
            }
        }
        return null;
    }

    /**
     * The text with each face code shown as its image.
     */
    public CharSequence replaceEmoji(String text, Context context) {
        init();
        SpannableString spannable = new SpannableString(text);
        // Faces are drawn 20 density-independent pixels square, which is 40 px on a density-2
        // screen.
        int size = (int) (context.getResources().getDisplayMetrics().density * 20);
        for (FaceItem item : mFaces.values()) {
            int from = 0;
            int index;
            while ((index = text.indexOf(item.face.code, from)) >= 0) {
                Drawable drawable = context.getResources().getDrawable(item.face.rid);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), index, index + item.face.code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching on from the end of the match keeps codes from overlapping and lets the
                // loop end.
                from = index + item.face.code.length();
            }
        }
        return spannable;
    }
}
