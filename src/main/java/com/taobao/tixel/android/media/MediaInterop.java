/*
 * Connects a DefaultDataLocator to Android media classes: a muxer for output, and an extractor,
 * metadata retriever or player for input. Each input setter prefers the locator's file path and
 * falls back to its content URI, opened through the locator's context. readRotationFromMetadata
 * uses the retriever setter to add the rotation to a video format on releases before M.
 */
package com.taobao.tixel.android.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.taopai.media.MediaMuxer;
import com.taobao.taopai.media.ff.IOContext;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.logging.Log;

import java.io.File;
import java.io.IOException;

public class MediaInterop
{
    private static final String TAG = "MediaInterop";

    private static final String WRITE_MODE = "w";

    /**
     * A path target gets its parent directories created first; if that fails it is only logged and
     * the muxer is still built on the path. Otherwise the URI is opened for writing through the
     * content resolver, and the locator's mime is passed to the muxer.
     */
    public static MediaMuxer createMuxer(DefaultDataLocator locator, Tracker tracker, int format) throws IOException
    {
        if (locator.path != null) {
            final File parent = locator.path.getParentFile();
            parent.mkdirs();
            if (!parent.isDirectory()) {
                Log.errorFormat(TAG, "muxer output directory is not created: %s", parent.getAbsolutePath());
            }
            return new MediaMuxer(locator.path.getAbsolutePath(), tracker, format);
        }
        else {
            final IOContext ioContext = new IOContext(
                    locator.context.getContentResolver().openFileDescriptor(locator.uri, WRITE_MODE),
                    true,
                    tracker,
                    format
            );
            return new MediaMuxer(ioContext, null, null, locator.mime, tracker, format);
        }
    }

    public static void setExtractorSource(MediaExtractor extractor, DefaultDataLocator dataLocator) throws IOException
    {
        // The file path is tried first. If it throws, the URI is used when present; otherwise the
        // original exception is rethrown. When neither source applies, no source is set and
        // nothing is thrown.
        if (dataLocator.path != null) {
            try {
                extractor.setDataSource(dataLocator.path.getAbsolutePath());
            } catch (Exception e) {
                if (dataLocator.uri != null) {
                    extractor.setDataSource(dataLocator.context, dataLocator.uri, null);
                } else {
                    throw e;
                }
            }
        } else {
            if (dataLocator.uri != null) {
                extractor.setDataSource(dataLocator.context, dataLocator.uri, null);
            }
        }
    }

    /**
     * Same path-then-URI order as setExtractorSource. The rethrow needs no throws clause because
     * the path setter throws only unchecked exceptions.
     */
    public static void setRetrieverSource(MediaMetadataRetriever retriever, DefaultDataLocator dataLocator)
    {
        if (dataLocator.path != null) {
            try {
                retriever.setDataSource(dataLocator.path.getAbsolutePath());
            } catch (Exception e) {
                if (dataLocator.uri != null) {
                    retriever.setDataSource(dataLocator.context, dataLocator.uri);
                } else {
                    throw e;
                }
            }
        } else {
            if (dataLocator.uri != null) {
                retriever.setDataSource(dataLocator.context, dataLocator.uri);
            }
        }
    }

    /**
     * Same order again; this URI setter takes no header map, unlike the extractor's.
     */
    public static void setPlayerSource(MediaPlayer player, DefaultDataLocator dataLocator) throws IOException
    {
        if (dataLocator.path != null) {
            try {
                player.setDataSource(dataLocator.path.getAbsolutePath());
            } catch (Exception e) {
                if (dataLocator.uri != null) {
                    player.setDataSource(dataLocator.context, dataLocator.uri);
                } else {
                    throw e;
                }
            }
        } else {
            if (dataLocator.uri != null) {
                player.setDataSource(dataLocator.context, dataLocator.uri);
            }
        }
    }

    /**
     * Acts only below Android M and only for video mimes; other formats are left unchanged. A
     * missing or non-numeric rotation makes parseInt throw, which is logged, and the format is not
     * changed.
     */
    public static void readRotationFromMetadata(DefaultDataLocator localDataSource, MediaFormat inputFormat)
    {
        final String mimeType = inputFormat.getString(MediaFormat.KEY_MIME);
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                setRetrieverSource(retriever, localDataSource);
                inputFormat.setInteger("rotation-degrees", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                // Release is guarded so that a failure while releasing does not escape the method.
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
    }
}
