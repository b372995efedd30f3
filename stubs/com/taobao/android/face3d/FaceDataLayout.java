// Stand-in for the face 3D SDK's layout descriptor (com.taobao.android.face3d.FaceDataLayout):
// where each part of one face's record lies in a face data buffer, as byte offsets, and the
// record's size.
package com.taobao.android.face3d;

public class FaceDataLayout {
    public int stride;
    public int bounds;
    public int score;
    public int landmark;
    public int visibility;
    public int orientation;
}
