/*
 * Converts a YUV frame held in a reference-counted byte buffer into an encoded image on a
 * background thread. Callers configure the task through the setters before execute; setYuvSource
 * is required, while clip, rotation, compression and output path are optional. doInBackground
 * renders the frame with RenderScript into an ARGB bitmap, crops and rotates it, and publishes the
 * bitmap as progress. It then writes the image to outputPath and returns that File, or returns the
 * compressed bytes. Failures come back as the Exception object in the result rather than being
 * thrown.
 */
package com.taobao.taopai.bitmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.taobao.taopai.ref.AtomicRefCounted;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class BitmapExportTask extends AsyncTask<Void,Bitmap, Object> {

    /**
     * Only the application context is kept, so a task that outlives its caller holds no
     * shorter-lived context.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private AtomicRefCounted<ByteBuffer> sourceBuffer;
    private int width;
    private int height;
    private int format;
    private int rotation = 0;
    private CompressFormat compressFormat = CompressFormat.PNG;
    private int quality = 100;
    private File outputPath;
    /**
     * Empty means no crop, and convertToBitmap then uses the full width by height frame.
     */
    private final Rect clipRect = new Rect();

    public BitmapExportTask(Context context) {
        this.context = context.getApplicationContext();
    }

    private Bitmap convertToBitmap(RenderScript rs) throws Exception {

        int left, top, right, bottom;
        if (clipRect.isEmpty()) {
            left = 0;
            top = 0;
            right = this.width;
            bottom = this.height;
        }
        else {
            left = clipRect.left;
            top = clipRect.top;
            right = clipRect.right;
            bottom = clipRect.bottom;
        }

        Allocation yuvAllocation = createYuvAllocation(rs);
        ScriptIntrinsicYuvToRGB yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.RGBA_8888(rs));
        // The conversion target is always the full source size; cropping happens in the second
        // pass below.
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap);

        yuvToRgb.setInput(yuvAllocation);
        yuvToRgb.forEach(outAlloc);
        outAlloc.copyTo(outputBitmap);

        // Native resources are freed only after copyTo has moved the pixels into outputBitmap.
        yuvToRgb.destroy();
        yuvAllocation.destroy();
        outAlloc.destroy();

        // size of the clipped bitmap, swapping height and width if rotated
        // clip to content coordinates then rotate the result.
        int resultWidth, resultHeight;
        // Quarter turns swap the output axes: a 640x480 frame with no clip and rotation 90 yields
        // 480x640, while 180 keeps the clip size.
        switch (rotation) {
        case 90:
        case 270:
            resultWidth = bottom - top;
            resultHeight = right - left;
            break;
        default:
            resultWidth = right - left;
            resultHeight = bottom - top;
        }

        // Nothing to crop or rotate, so the converted bitmap is returned as is.
        if (this.width == resultWidth && this.height == resultHeight && rotation == 0) {
            return outputBitmap;
        }

        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);

        Matrix matrix = new Matrix();
        // The matrix moves the clip centre to the origin, rotates there, then moves it to the
        // centre of the result. For the 640x480, 90 degree case this is translate(-320,-240),
        // rotate, translate(240,320); pixels outside the clip fall off the result bitmap.
        matrix.setTranslate(-(left + right) / 2, -(top + bottom) / 2);
        matrix.postRotate(rotation);
        matrix.postTranslate(resultWidth / 2, resultHeight / 2);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(outputBitmap, matrix, null);

        // The full-size intermediate is no longer needed once it has been drawn.
        outputBitmap.recycle();

        return bitmap;
    }

    private Allocation createYuvAllocation(RenderScript rs) {
        ByteBuffer buffer = this.sourceBuffer.get();
        // array() needs a heap-backed buffer holding the whole frame in the layout named by
        // format.
        byte[] pixels = buffer.array();

        Allocation inAlloc = Allocation.createTyped(rs, new Type.Builder(rs, Element.YUV(rs))
            .setYuvFormat(format)
            .setX(width)
            .setY(height)
            .create(), Allocation.USAGE_SCRIPT);
        inAlloc.copyFrom(pixels);
        return inAlloc;
    }

    /**
     * The stream is closed even if compress throws.
     */
    private void saveBitmap(Bitmap bitmap, File outputFile) throws Exception {

        OutputStream fout = new FileOutputStream(outputFile);
        try {
            bitmap.compress(this.compressFormat, this.quality, fout);
        }
        finally {
            fout.close();
        }

    }

    private byte[] compressBitmap(Bitmap bitmap) throws Exception
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(this.compressFormat, this.quality, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * The RenderScript context lives for one conversion only and is destroyed on success or
     * failure.
     */
    private Bitmap renderBitmap() throws Exception {

        RenderScript rs = RenderScript.create(context);
        try {
            return convertToBitmap(rs);
        }
        finally {
            rs.destroy();
        }

    }

    /**
     * Defaults are PNG at quality 100; PNG, being lossless, ignores quality.
     */
    public void setCompression(CompressFormat format, int quality) {
        this.compressFormat = format;
        this.quality = quality;
    }

    /**
     * The buffer reference is stored without a retain here, so the caller must keep it alive until
     * the task finishes.
     */
    public void setYuvSource(AtomicRefCounted<ByteBuffer> buffer, int width, int height, int format) {
        this.sourceBuffer = buffer;
        this.width = width;
        this.height = height;
        this.format = format;
    }


    @Override
    protected Object doInBackground(Void... params) {
        Bitmap bitmap;
        try {
             bitmap = renderBitmap();
        }
        catch (Exception ex) {
            // Returning the exception lets the result be told apart from a File or byte[] on
            // success.
            return ex;
        }

        // The rendered bitmap reaches the UI thread before encoding, so it is delivered even if
        // saving later fails.
        publishProgress(bitmap);

        try {
          if (null != outputPath) {
              saveBitmap(bitmap, outputPath);
              return outputPath;
          }
          else {
              return compressBitmap(bitmap);
          }
        }
        catch (Exception ex) {
            return ex;
        }
    }

    public void setClipRect(int left,int top,int right,int bottom)
    {
        this.clipRect.set(left, top, right, bottom);
    }

    /**
     * Only 90 and 270 swap the output dimensions, and any nonzero value forces the redraw pass.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOutputPath(File path) {
        this.outputPath = path;
    }

}
