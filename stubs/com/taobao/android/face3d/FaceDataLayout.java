// Stand-in for the face 3D SDK's layout tag (com.taobao.android.face3d.FaceDataLayout): marks which
// layout a face data buffer is in. Callers only create it and pass it along.
package com.taobao.android.face3d;

public class FaceDataLayout {
}
