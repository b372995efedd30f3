/*
 * Java-side element holding two skin beautifier parameters and an enabled flag.
 */
package com.taobao.taopai.stage;

import android.support.annotation.Nullable;

import com.taobao.tixel.dom.nle.impl.DefaultSkinBeautifierTrack;

public class SkinBeautifierElement extends JElement {

    public final float [] parameters = new float[2];
    public boolean enabled = true;

    public void applyTrack(@Nullable DefaultSkinBeautifierTrack track) {
        if(track == null) {
            enabled = false;
        } else {
            enabled = true;
            float [] a = track.getParameterSet();
            // Copies exactly two values, so the track's set needs at least two; a null track
            // leaves the old values in place.
            System.arraycopy(a, 0, parameters, 0, 2);
        }
    }
}
