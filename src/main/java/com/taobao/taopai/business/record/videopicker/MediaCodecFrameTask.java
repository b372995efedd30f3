/*
 * Decodes frames near a list of timestamps from the first video track of a source and hands each
 * to a TPMediaFrame.IListener as a square Bitmap. extractFrames opens a MediaExtractor, seeks to
 * the first timestamp, sets up a decoder asking for YUV 420 output and runs decodeLoop. decodeLoop
 * feeds one sample per timestamp, seeking to the closest sync frame each time. Each decoded Image
 * becomes NV21 bytes, then a JPEG, then a Bitmap, then a cropped, rotated and scaled thumbnail,
 * and publishProgress carries it to the main thread. deliverFrame numbers the frames in delivery
 * order for the listener, and extractFrames releases both codec objects at the end.
 */
package com.taobao.taopai.business.record.videopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.MediaInterop;
import com.taobao.tixel.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaCodecFrameTask extends AsyncTask<String, Bitmap, Boolean>
{
    private static final String TAG = "FrameTask";
    private static final long DEQUEUE_TIMEOUT_US = 10000;
    private static final int FORMAT_I420 = 1;
    private static final int FORMAT_NV21 = 2;
    /**
     * Next position in timestamps to seek to; it starts at 1 because times[0] is used for the
     * first seek.
     */
    int index = 1;
    MediaExtractor extractor = null;
    MediaCodec decoder = null;
    private DefaultDataLocator dataLocator;
    private final int COLOR_FORMAT_YUV420_FLEXIBLE = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    private TPMediaFrame.IListener listener;
    /**
     * Side length of each square thumbnail, taken from the view width.
     */
    private int targetSize;
    /**
     * Set once as many frames have been rendered as there are timestamps; this ends decodeLoop.
     */
    private boolean allFramesDone = false;
    /**
     * Number of frames handed to the listener so far, passed as each frame's index.
     */
    int frameIndex = 0;
    /**
     * Track rotation in degrees from the format, applied in scaleBitmap; it stays 0 when the
     * format has none.
     */
    private int rotate;

    /**
     * Timestamp the extractor seeks to next, in microseconds, as MediaExtractor.seekTo expects.
     */
    long time;
    long[] timestamps;

    /**
     * times must hold at least one entry, because times[0] is read here.
     */
    public MediaCodecFrameTask(DefaultDataLocator locator, long[] times, int viewWidth, TPMediaFrame.IListener listener) {
        super();
        this.dataLocator = locator;
        this.listener = listener;
        this.targetSize = viewWidth;
        this.timestamps = times;
        time = times[0];
    }

    /**
     * Returns the index of the first video track found in an {@link MediaExtractor}, or -1 if none is found.
     *
     * @param extractor the extractor
     * @return the index of the first video track found, or -1 if none found
     */
    private static int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0, n = extractor.getTrackCount(); i < n; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Publishes an image found in the extracted video {@code extractor}.
     *
     * @param image the image to publish
     */
    private void publishImage(Image image, int desSize) {
        // Frames with no image or with an empty crop rectangle are dropped without publishing.
        if (image == null) {
            return;
        }
        Rect srcRect = image.getCropRect();
        if (srcRect == null || srcRect.width() <= 0 || srcRect.height() <= 0) {
            return;
        }
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // The crop rectangle's pixels become NV21, a layout YuvImage can compress; the JPEG at
            // quality 80 is then decoded back into a Bitmap.
            byte[] bytes = imageToYuvBytes(image, MediaCodecFrameTask.FORMAT_NV21);
            YuvImage yuvImage = new YuvImage(bytes, ImageFormat.NV21, srcRect.width(), srcRect.height(), null);
            yuvImage.compressToJpeg(new Rect(0, 0, srcRect.width(), srcRect.height()), 80, outputStream);
            byte[] data = outputStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap scaled = scaleBitmap(bitmap, desSize);
            publishProgress(scaled);
            outputStream.close();
        } catch (OutOfMemoryError | IOException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Runs a decoding loop until the end of the output is reached, all requested frames are delivered or the
     * task is cancelled, publishing the resulting image frames using {@link #publishProgress(Object[])}.
     * <p>
     * Illegal state errors raised inside the loop are logged.
     * <p>
     * The codec is not closed by this method.
     *
     * @param codec     the codec to configure and start
     * @param extractor the video extractor
     */
    private void decodeLoop(MediaCodec codec, MediaExtractor extractor, MediaFormat format, int orangeTargetSize) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        codec.configure(format, null, null, 0);
        codec.start();

        boolean outputDone = false;
        boolean inputDone = false;
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        int count = 0;
        try {
            // Each pass offers at most one input sample and takes at most one output buffer, each
            // waiting up to 10 ms. The loop ends at end of stream, once every timestamp has a
            // frame, or on cancel.
            while (!outputDone
                    && !allFramesDone && !isCancelled()) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        // readSampleData returns a negative size when no sample is left; that case
                        // is queued as an end-of-stream buffer.
                        int size = extractor.readSampleData(buffer, 0);

                        if (size < 0) {
                            inputDone = true;

                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        }
                        // After a sample is queued, the extractor jumps to the next timestamp, so
                        // only samples near the requested times are decoded. Once the list is used
                        // up, it keeps seeking to the last timestamp. The local index shadows the
                        // field, so the field is reached through this.
                        if (this.index < timestamps.length) {
                            this.time = timestamps[this.index];
                            this.index++;
                        }
                        // Advance
                        extractor.seekTo(this.time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    }
                }

                int index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
                if (index >= 0) {
                    outputDone |= (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                    // Output buffers with no data, such as a bare end-of-stream marker, are
                    // released without being counted.
                    boolean render = info.size != 0;
                    if (render) {
                        count++;

                        Image image = codec.getOutputImage(index);
                        if (image != null) {
                            publishImage(image, orangeTargetSize);
                            image.close();
                        }
                        codec.releaseOutputBuffer(index, false);

                        // With three timestamps, the third rendered frame sets allFramesDone and
                        // the loop exits at its next check.
                        if (count == timestamps.length) {
                            allFramesDone = true;
                        }
                    } else {
                        codec.releaseOutputBuffer(index, false);
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = codec.getOutputFormat();
                    System.out.println(outputFormat);
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "", e);
        }
    }

    private static void printColorFormats(MediaCodecInfo.CodecCapabilities capabilities) {
        System.out.print("supported color format: ");
        for (int color : capabilities.colorFormats) {
            System.out.print(color + "\t");
        }
        System.out.println();
    }

    /**
     * Searches the codec's advertised color formats linearly for an exact match.
     */
    private static boolean supportsColorFormat(int targetColorFormat, MediaCodecInfo.CodecCapabilities capabilities) {
        boolean isColorSupported = false;
        int[] supportedColors = capabilities.colorFormats;
        for (int color : supportedColors) {
            if (color == targetColorFormat) {
                isColorSupported = true;
                break;
            }
        }
        return isColorSupported;
    }

    /** Given {@link Image} check if it is in one of the supported formats. */
    private static boolean isSupportedFormat(Image image) {
        switch (image.getFormat()) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
        }
        return false;
    }

    /**
     * Return Image as byte array holding yuv pixels.
     *
     * @param image Image instance that has one of the supported formats.
     * @param yuvFormat request image format, currently we only support I420 and NV21, using
     * {@link MediaCodecInfo.CodecCapabilities#COLOR_FormatYUV420Flexible} color format.
     * @return the yuv pixels of the cropped image.
     */
    private static byte[] imageToYuvBytes(Image image, int yuvFormat) {
        // Only FORMAT_I420 and FORMAT_NV21 are accepted. The image must be YUV_420_888, NV21 or
        // YV12, or a RuntimeException is thrown.
        if (yuvFormat != FORMAT_I420 && yuvFormat != FORMAT_NV21) {
            throw new IllegalArgumentException("only support COLOR_FormatI420 and COLOR_FormatNV21");
        }

        if (!isSupportedFormat(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }

        Rect srcRect = image.getCropRect();
        int format = image.getFormat();
        int width = srcRect.width();
        int height = srcRect.height();
        Image.Plane[] planes = image.getPlanes();
        // getBitsPerPixel is 12 for these 4:2:0 formats, so a 4x2 crop needs 4*2*12/8 = 12 bytes:
        // 8 of luma, then 4 of chroma.
        byte[] out = new byte[width * height * ImageFormat.getBitsPerPixel(format) / 8];
        byte[] rowData = new byte[planes[0].getRowStride()];

        // Plane 0 is Y, 1 is U and 2 is V. For I420 the planes follow one another: Y at 0, U at
        // width*height, V at width*height*1.25. For NV21, V and U interleave after Y with V first,
        // so in the 4x2 case V fills bytes 8 and 10 and U fills 9 and 11.
        int channelOffset = 0;
        int outputStride = 1;
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    if (yuvFormat == FORMAT_I420) {
                        channelOffset = width * height;
                        outputStride = 1;
                    } else if (yuvFormat == FORMAT_NV21) {
                        channelOffset = width * height + 1;
                        outputStride = 2;
                    }
                    break;
                case 2:
                    if (yuvFormat == FORMAT_I420) {
                        channelOffset = (int) (width * height * 1.25);
                        outputStride = 1;
                    } else if (yuvFormat == FORMAT_NV21) {
                        channelOffset = width * height;
                        outputStride = 2;
                    }
                    break;
                default:
                    break;
            }
            ByteBuffer buffer = planes[i].getBuffer();
            // Chroma planes have half the width and height, so their crop offsets are halved too.
            int shift = (i == 0) ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            buffer.position(srcRect.top / (i == 0 ? 1 : 2) * planes[i].getRowStride() + srcRect.left / (i == 0 ? 1 : 2) * planes[i].getPixelStride());
            for (int row = 0; row < h; row++) {
                int length;
                // Rows with a pixel stride of 1 are copied in one bulk read. Otherwise the row
                // goes through rowData and only every pixelStride-th byte is kept.
                if (planes[i].getPixelStride() == 1 && outputStride == 1) {
                    length = w;
                    buffer.get(out, channelOffset, length);
                    channelOffset += length;
                } else {
                    length = (w - 1) * planes[i].getPixelStride() + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w; col++) {
                        out[channelOffset] = rowData[col * planes[i].getPixelStride()];
                        channelOffset += outputStride;
                    }
                }
                // The last row skips no padding, because a plane's final row may end before the
                // full row stride and moving past it could exceed the buffer.
                if (row < h - 1) {
                    buffer.position(buffer.position() + planes[i].getRowStride() - length);
                }
            }
        }
        return out;
    }

    /**
     * Crops the top-left square whose side is the shorter dimension, rotates it by the track
     * rotation and scales it so the side becomes desSize. For example, 1280x720 with desSize 100
     * keeps 720x720 and scales it by 100/720 to 100x100. A null bitmap, or a desSize of 0 or less,
     * returns null, and null is then published as the frame.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int desSize) {
        if (bitmap == null || desSize <= 0) {
            return null;
        }
        int originHeight = bitmap.getHeight();
        int originWidth = bitmap.getWidth();
        float scale;
        int side;
        if (originWidth > originHeight) {
            scale = desSize / (float) originHeight;
            side = originHeight;
        } else {
            scale = desSize / (float) originWidth;
            side = originWidth;
            originHeight = originWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, side, originHeight, matrix, true);
    }

    protected Boolean extractFrames(String... params) {
        try {
            extractor = new MediaExtractor();
            MediaInterop.setExtractorSource(extractor, dataLocator);
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex >= 0) {
                extractor.selectTrack(trackIndex);
                // The first seek uses times[0]; all later seeks happen in decodeLoop.
                extractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

                if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    rotate = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                }

                decoder = MediaCodec.createDecoderByType(mime);

                printColorFormats(decoder.getCodecInfo().getCapabilitiesForType(mime));
                // Flexible YUV 420 is requested when the decoder lists it; otherwise planar YUV
                // 420 is requested.
                if (supportsColorFormat(COLOR_FORMAT_YUV420_FLEXIBLE, decoder.getCodecInfo().getCapabilitiesForType(mime))) {
                    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR_FORMAT_YUV420_FLEXIBLE);
                    Log.i(TAG, "set decode color format to type " + COLOR_FORMAT_YUV420_FLEXIBLE);
                } else {
                    mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                    Log.i(TAG, "unable to set decode color format, color format type " + COLOR_FORMAT_YUV420_FLEXIBLE + " not supported");
                }

                decodeLoop(decoder, extractor, mediaFormat, targetSize);

                decoder.stop();
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Log.e(TAG, "", e);
        }

        // This release runs whether or not decoding failed, because the block above catches its
        // errors.
        try {
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "", e);
        }

        // The result is always null; frames reach the caller only through the listener.
        return null;
    }

    /**
     * Runs on the main thread through onProgressUpdate. values[0] may be null when scaling failed,
     * and frameIndex grows only when a listener is set.
     */
    protected void deliverFrame(Bitmap... values) {
        super.onProgressUpdate(values);

        if (listener != null) {
            listener.onSuccess(frameIndex, values[0]);
            frameIndex++;
        }
    }

    @Override
    protected Boolean doInBackground(String[] params) {
        return extractFrames(params);
    }

    @Override
    protected void onProgressUpdate(Bitmap[] values) {
        deliverFrame(values);
    }
}
