/*
 * Turns failures from the media pipeline into numeric codes for tracking. Both public code methods
 * unwrap the throwable the same way before classifying it. A RuntimeException with a cause is
 * replaced by that cause, and a MediaPipelineException is then replaced by its own cause.
 * getCodecErrorCode returns the low-level code carried by the exception, or 0. toUnifiedErrorCode
 * maps the exception onto the small @UnifiedErrorCode set and falls back to 50000.
 */
package com.taobao.tixel.api.tracking;

import android.media.MediaCodec;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.tixel.api.exception.PlatformIOException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ExceptionSupport
{
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String MESSAGE_MEDIA_PLAYER_SET_DATA_SOURCE = "setDataSource failed:";
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final String MESSAGE_MEDIA_EXTRACTOR_ERROR = "Failed to instantiate extractor";

    /**
     * Only an exception whose class is exactly IOException, not a subclass, is matched by message
     * text; any other throwable gets 50000.
     */
    @UnifiedErrorCode
    private static int classifyMessageError(@NonNull Throwable t, @NonNull String msg)
    {
        if (IOException.class == t.getClass() && (
            msg.contains(MESSAGE_MEDIA_EXTRACTOR_ERROR) || msg.contains(MESSAGE_MEDIA_PLAYER_SET_DATA_SOURCE))) {
            return 50003;
        }

        return 50000;
    }

    public static int getCodecErrorCode(Throwable t)
    {
        // Unwrapping example: a RuntimeException wrapping a MediaPipelineException that wraps a
        // PlatformIOException ends with o set to the PlatformIOException.
        Throwable o = t;
        if (t instanceof RuntimeException) {
            Throwable cause = t.getCause();
            if (null != cause) {
                o = cause;
            }
        }
        // The pipeline exception's cause may be null, and then none of the instanceof checks below
        // match.
        if (o instanceof MediaPipelineException) {
            o = o.getCause();
        }

        // The raw code is returned as stored, sign included, unlike the unified mapping below.
        if (o instanceof PlatformIOException) {
            return ((PlatformIOException) o).code;
        }
        else if (Build.VERSION.SDK_INT >= 23) {
            if (o instanceof MediaCodec.CodecException) {
                return ((MediaCodec.CodecException) o).getErrorCode();
            }
        }
        return 0;
    }

    @UnifiedErrorCode
    public static int toUnifiedErrorCode(Throwable t)
    {
        Throwable o = t;
        if (t instanceof RuntimeException) {
            Throwable cause = t.getCause();
            if (null != cause) {
                o = cause;
            }
        }
        if (o instanceof MediaPipelineException) {
            o = o.getCause();
        }

        if (o instanceof IOException) {
            if (o instanceof FileNotFoundException) {
                return 50003;
            }
            else if (o instanceof PlatformIOException) {
                int code = ((PlatformIOException) o).code;
                // The code is negated when negative, so -28 and 28 both map to 50001.
                if (code < 0) {
                    code = -code;
                }
                switch (code) {
                // errno ENOSPC
                case 28:
                    return 50001;

                // errno ENOENT
                case 2:
                    return 50003;

                default:
                    break;
                }
            }
            else {
                // An IOException with a null message falls through to the 50000 default.
                String msg = o.getMessage();
                if (msg != null) {
                    return classifyMessageError(o, msg);
                }
            }
        }
        else {
            // A CodecException gets 20004 only on API 21 and above; on older releases every non-IO
            // throwable gets 50000.
            if (Build.VERSION.SDK_INT >= 21) {
                if (o instanceof MediaCodec.CodecException) {
                    return 20004;
                }
            }
        }

        return 50000;
    }

    /**
     * Returns "" only for a null throwable; a throwable without a message still yields null.
     */
    public static String messageOf(@Nullable Throwable cause)
    {
        if (null != cause) {
            return cause.getMessage();
        }
        else {
            return "";
        }
    }
}
