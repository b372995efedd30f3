/*
 * Builds an RxJava Single that crops, scales and optionally trims exactly one clip through
 * DefaultMediaTranscoder. Clips are collected by addClip or addClipAt. build checks the count,
 * wraps the clip in a MediaJoinCreateInfo and creates a Single whose subscription runs
 * transcodeAndEmit, which configures and starts a new transcoder. The transcoder callbacks close
 * it and signal the emitter, and disposal cancels it through TranscoderCancellable. Statistics
 * hooks added in build report the start and end of the import when a collector is set. Context,
 * graphics device and Draw2D are read at subscription, so they must be set before subscribing.
 */
package com.taobao.taopai.media.task;

import android.content.Context;
import android.os.Handler;

import com.taobao.taopai.media.DefaultMediaTranscoder;
import com.taobao.taopai.media.EncoderFactory;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.tracking.VideoImportStatisticsCollector;
import com.taobao.tixel.api.media.OnProgressCallback;
import com.taobao.tixel.api.media.task.MediaClipCreateInfo;
import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;
import com.taobao.tixel.api.media.task.MediaJoinTaskBuilder;
import com.taobao.tixel.graphics.opengl.Draw2D;
import com.taobao.tixel.math.MathUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DefaultMediaJoinTaskBuilder extends MediaJoinTaskBuilder {
    private EncoderFactory encoderFactory;
    /**
     * Passed to each transcoder as its thread count.
     */
    private final int threadCount;
    private GraphicsDevice graphicsDevice;
    private Draw2D draw2D;
    /**
     * Clips in the order they were added. build accepts only a list of exactly one.
     */
    private final ArrayList<MediaClipCreateInfo> list = new ArrayList<>();
    private File outputPath;
    /**
     * Passed with the clip URI to setInputUri.
     */
    private Context context;
    /**
     * Optional. The muxer tracker setup and every import hook check it for null.
     */
    private VideoImportStatisticsCollector statisticsCollector;

    public DefaultMediaJoinTaskBuilder(EncoderFactory encoderFactory, int threadCount) {
        this.encoderFactory = encoderFactory;
        this.threadCount = threadCount;
    }

    /**
     * Runs on the subscribing thread. new Handler() binds to that thread's Looper, so the
     * subscription needs a thread that has one.
     */
    private void transcode(SingleEmitter<MediaJoinCreateInfo> emitter, final MediaJoinCreateInfo joinInfo, OnProgressCallback<Object> callback) {
        // Both callbacks close the transcoder first. They do not signal the emitter once it is
        // disposed, since a disposed Single has no observer left.
        DefaultMediaTranscoder.Callback transcoderCallback = new DefaultMediaTranscoder.Callback() {
            @Override
            public void onComplete(DefaultMediaTranscoder mediaTranscoder) {
                mediaTranscoder.close();
                if (!emitter.isDisposed())
                    emitter.onSuccess(joinInfo);
            }

            @Override
            public void onError(DefaultMediaTranscoder mediaTranscoder, MediaPipelineException e) {
                mediaTranscoder.close();
                if (!emitter.isDisposed())
                    emitter.onError(e);
            }
        };
        DefaultMediaTranscoder transcoder = new DefaultMediaTranscoder(graphicsDevice, draw2D, new Handler(), encoderFactory, threadCount);
        // Muxer tracking is connected only when a collector is set.
        if (null != statisticsCollector) {
            transcoder.setMuxerTracker(statisticsCollector.getMediaMuxerTracker());
        }
        transcoder.setCallback(transcoderCallback);
        transcoder.setProgressCallback(callback);

        // Only the first clip is read, and build has already ensured there is exactly one.
        MediaClipCreateInfo clipCreateInfo = joinInfo.clips[0];
        transcoder.setInputUri(context, clipCreateInfo.uri);
        // The output goes to the clip's own path, which build also copies into
        // joinInfo.outputPath.
        transcoder.setOutputFile(clipCreateInfo.outputPath);

        // trim
        if (0 <= clipCreateInfo.startTime && clipCreateInfo.startTime < clipCreateInfo.endTime) {
            // Clip times are in milliseconds and the transcoder takes microseconds, so 1500 to
            // 4000 ms becomes 1500000 to 4000000. A negative start, or an end not after the start,
            // skips trimming.
            final long streamStartTime = TimeUnit.MILLISECONDS.toMicros(clipCreateInfo.startTime);
            final long streamEndTime = TimeUnit.MILLISECONDS.toMicros(clipCreateInfo.endTime);
            transcoder.setTrimRange(streamStartTime, streamEndTime);
        }

        // scale
        {
            // When either output dimension is 0, as after addClip without addClipAt, the crop size
            // is used as the output size.
            int outputWidth = clipCreateInfo.outWidth;
            int outputHeight = clipCreateInfo.outHeight;
            if (0 == outputWidth || 0 == outputHeight) {
                outputWidth = clipCreateInfo.cropWidth;
                outputHeight = clipCreateInfo.cropHeight;
            }
            transcoder.setVideoSize(outputWidth, outputHeight);
        }

        // The rect is given as left, top, right, bottom: x=100 and y=50 with a 640x360 crop give
        // 100, 50, 740, 410.
        transcoder.setCropRect(clipCreateInfo.x, clipCreateInfo.y, clipCreateInfo.x + clipCreateInfo.cropWidth, clipCreateInfo.y + clipCreateInfo.cropHeight);

        // Registered before start, so a disposal at any point after start cancels and closes the
        // transcoder.
        emitter.setCancellable(TranscoderCancellable.create(transcoder));
        transcoder.start();
    }

    @Override
    public MediaJoinTaskBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public Single<MediaJoinCreateInfo> build(OnProgressCallback<Object> callback) throws Exception {
        // Zero or several clips fail here, before any Single is created.
        if (1 != list.size()) {
            throw new UnsupportedOperationException("unexpected clip count");
        }

        MediaJoinCreateInfo joinInfo = new MediaJoinCreateInfo();

        joinInfo.clips = list.toArray(new MediaClipCreateInfo[0]);
        joinInfo.outputPath = joinInfo.clips[0].outputPath;
        // doOnSubscribe runs ImportStartedHook when a subscriber arrives, before the transcoder
        // starts. The success and error hooks then report how the import ended.
        return Single.create(new TranscodeOnSubscribe(this, joinInfo, callback))
                .doOnSubscribe(new ImportStartedHook(this, joinInfo))
                .doOnSuccess(new ImportSucceededHook(this, joinInfo))
                .doOnError(new ImportFailedHook(this, joinInfo));
    }

    public void setStatisticsCollector(VideoImportStatisticsCollector  statisticsCollector) {
        this.statisticsCollector = statisticsCollector;
    }

    @Override
    public void addClip(MediaClipCreateInfo clip) {
        list.add(clip);
    }

    /**
     * Scales the crop so its longer side is at most maxSize, keeping the aspect ratio. Width goes
     * through alignUp with 4 and height with 2. For example, a 1920x1080 crop with maxSize=960 gives
     * ratio 0.5, or 960x540.
     */
    @Override
    public void addClipAt(MediaClipCreateInfo clip, int maxSize) {
        int longerSide = Math.max(clip.cropWidth, clip.cropHeight);
        // When maxSize is not below the longer side, the crop size is kept, so the clip is never
        // enlarged.
        if (longerSide <= maxSize) {
            clip.outWidth = clip.cropWidth;
            clip.outHeight = clip.cropHeight;
        } else {
            // For a 1000x562 crop with maxSize 500, the ratio is 0.5, which gives 500.0 and 281.0
            // before rounding and alignment.
            float ratio = ((float) maxSize) / ((float) longerSide);
            float ww = ((float) clip.cropWidth) * ratio;
            float hh = ((float) clip.cropHeight) * ratio;
            clip.outWidth = MathUtil.alignUp(Math.round(ww), 4);
            clip.outHeight = MathUtil.alignUp(Math.round(hh), 2);
        }
    }

    /**
     * Called by TranscodeOnSubscribe for each subscription, so every subscriber starts its own
     * transcoder.
     */
    final void transcodeAndEmit(MediaJoinCreateInfo joinInfo, OnProgressCallback callback, SingleEmitter emitter) throws Exception {
        this.transcode(emitter, joinInfo, callback);
    }

    /**
     * Reports the end with a null throwable, where onImportFailed passes the error.
     */
    final void onImportSucceeded(MediaJoinCreateInfo joinInfo, MediaJoinCreateInfo result) throws Exception {
        if (null != statisticsCollector) {
            statisticsCollector.onImportEnd(null, joinInfo.outputPath);
        }
    }

    /**
     * The clip URI is reported as text, and String.valueOf turns a null URI into "null".
     */
    final void onImportStarted(MediaJoinCreateInfo joinInfo, Disposable d) throws Exception {
        if (null != statisticsCollector) {
            statisticsCollector.onImportBegin(String.valueOf(joinInfo.clips[0].uri));
        }
    }

    public void setDraw2D(Draw2D draw2D) {
        this.draw2D = draw2D;
    }

    public void setGraphicsDevice(GraphicsDevice graphicsDevice) {
        this.graphicsDevice = graphicsDevice;
    }

    final void onImportFailed(MediaJoinCreateInfo joinInfo, Throwable throwable) throws Exception {
        if (null != statisticsCollector) {
            statisticsCollector.onImportEnd(throwable, joinInfo.outputPath);
        }
    }

    @Override
    public void setOutputPath(File path) {
        this.outputPath = path;
    }

    // rethrows checked exceptions unchanged without declaring them; the hooks below call it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Bridges Single.create to transcodeAndEmit. A throwable from setup is rethrown unchecked, and
     * Single.create then delivers it as onError.
     */
    static final class TranscodeOnSubscribe implements SingleOnSubscribe {

        private final DefaultMediaJoinTaskBuilder builder;
        private final MediaJoinCreateInfo joinInfo;
        private final OnProgressCallback callback;

        TranscodeOnSubscribe(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo, OnProgressCallback onProgressCallback) {
            this.builder = defaultMediaJoinTaskBuilder;
            this.joinInfo = mediaJoinCreateInfo;
            this.callback = onProgressCallback;
        }

        @Override
        public void subscribe(SingleEmitter singleEmitter) {
            try {
                builder.transcodeAndEmit(this.joinInfo, this.callback, singleEmitter);
            } catch (Throwable thrown) { throw rethrow(thrown); }
        }
    }

    /**
     * Forwards the subscription's Disposable to onImportStarted.
     */
    static final class ImportStartedHook implements Consumer {

        private final DefaultMediaJoinTaskBuilder builder;
        private final MediaJoinCreateInfo joinInfo;

        ImportStartedHook(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo) {
            this.builder = defaultMediaJoinTaskBuilder;
            this.joinInfo = mediaJoinCreateInfo;
        }

        @Override
        public void accept(Object obj) {
            try {
                builder.onImportStarted(this.joinInfo, (Disposable) obj);
            } catch (Throwable thrown) { throw rethrow(thrown); }
        }
    }

    /**
     * Forwards the emitted result together with the joinInfo captured in build.
     */
    static final class ImportSucceededHook implements Consumer {

        private final DefaultMediaJoinTaskBuilder builder;
        private final MediaJoinCreateInfo joinInfo;

        ImportSucceededHook(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo) {
            this.builder = defaultMediaJoinTaskBuilder;
            this.joinInfo = mediaJoinCreateInfo;
        }

        @Override
        public void accept(Object obj) {
            try {
                builder.onImportSucceeded(this.joinInfo, (MediaJoinCreateInfo) obj);
            } catch (Throwable thrown) { throw rethrow(thrown); }
        }
    }

    /**
     * Forwards the error to onImportFailed for statistics. doOnError does not consume the error,
     * so it still reaches the subscriber.
     */
    static final class ImportFailedHook implements Consumer {

        private final DefaultMediaJoinTaskBuilder builder;
        private final MediaJoinCreateInfo joinInfo;

        ImportFailedHook(DefaultMediaJoinTaskBuilder defaultMediaJoinTaskBuilder, MediaJoinCreateInfo mediaJoinCreateInfo) {
            this.builder = defaultMediaJoinTaskBuilder;
            this.joinInfo = mediaJoinCreateInfo;
        }

        @Override
        public void accept(Object obj) {
            try {
                builder.onImportFailed(this.joinInfo, (Throwable) obj);
            } catch (Throwable thrown) { throw rethrow(thrown); }
        }
    }

    /**
     * Registered as the emitter's Cancellable so that disposal stops and closes the transcoder.
     */
    static final class TranscoderCancellable implements Cancellable {
        private final DefaultMediaTranscoder transcoder;

        private TranscoderCancellable(DefaultMediaTranscoder defaultMediaTranscoder) {
            this.transcoder = defaultMediaTranscoder;
        }

        static Cancellable create(DefaultMediaTranscoder defaultMediaTranscoder) {
            return new TranscoderCancellable(defaultMediaTranscoder);
        }

        @Override
        public void cancel() {
            // Stops the transcoder and then closes it, which matches the close done in the
            // completion and error callbacks.
            this.transcoder.cancel();
            this.transcoder.close();
        }
    }
}
