/*
 * Declares emoji lookups: a local emoji string for a URL, and text converted into a CharSequence
 * with spans.
 */
package com.taobao.idlefish.protocol.emoji;

import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;

public interface IEmoji extends Protocol {

    public String getLocalEmojiByUrl(String url);
    public CharSequence replaceEmojiToSpan(Context context, String content);
}
