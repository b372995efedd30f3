/*
 * Java-side element that holds a face shaper track's parameters and whether a track is applied.
 */
package com.taobao.taopai.stage;

import android.support.annotation.Nullable;

import com.taobao.tixel.dom.nle.impl.DefaultFaceShaperTrack;

public class FaceShaperElement extends JElement {

    public final float [] parameters = new float[22];
    public boolean enabled = true;

    public void applyTrack(@Nullable DefaultFaceShaperTrack track) {
        if(track == null) {
            enabled = false;
        } else {
            enabled = true;
            float [] a = track.getParameterSet();
            // Copies the whole parameter set, so a set longer than 22 values throws; a null track
            // leaves the old values in place.
            System.arraycopy(a, 0, parameters, 0, a.length);
        }
    }
}
