package com.taobao.taopai.business.edit;

import android.graphics.Bitmap;

import com.taobao.tixel.android.media.MediaMetadataSupport;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Grabs one frame of a video at the given time and writes it into the target file as a JPEG at
 * quality 100, then returns that file. createCoverSingle wraps the same work in a Single that runs
 * only when subscribed and emits any extraction or write failure as an error.
 */
public class VideoCoverGenerator {

    public static Single<File> createCoverSingle(String videoPath, File target,int atTime,boolean asyUpload) {
        return Single.fromCallable(() -> VideoCoverGenerator.generateCoverDirect(videoPath, target,atTime));
    }

    public static File generateCover(String videoPath, File target,int atTime) throws Exception {
        Bitmap bitmap = MediaMetadataSupport.extractFrame(videoPath,atTime,-1);
        FileOutputStream output = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        finally {
            // The stream is closed even when compress throws.
            output.close();
        }
        return target;
    }

    static final File generateCoverDirect(String videoPath, File target,int atTime) throws Exception {
       return  generateCover(videoPath, target,atTime);
    }
}
