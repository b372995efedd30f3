package com.taobao.taopai.camera.v1;

/**
 * Base of the legacy camera's metadata snapshots, after camera2's CameraMetadata.
 */
public abstract class CameraMetadata1 {
}
