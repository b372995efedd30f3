/*
 * Produces timeline thumbnails by running a TPMediaFrame task over a list of times once a data
 * locator is available. The setters store the times, image size and progress callback. start
 * captures the callback, subscribes to locatorSource and, when the locator arrives, creates a
 * Completable that builds and starts the task. Disposing the returned Disposable cancels the
 * running task, and errors are reported to Trackers rather than thrown.
 */
package com.taobao.taopai.media;

import android.graphics.Bitmap;

import com.taobao.taopai.business.record.videopicker.TPMediaFrame;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.api.android.TimelineThumbnailer;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class DefaultTimelineThumbnailer implements TimelineThumbnailer {

	private Single<DefaultDataLocator> locatorSource;

	private long timeList[];

	private int imageSize;

	private OnProgressCallback progressCallback;

	/**
	 * Must be set before start, which subscribes to this source.
	 */
	public TimelineThumbnailer setLocatorSource(Single<DefaultDataLocator> source) {
		this.locatorSource = source;
		return this;
	}

	/**
	 * No-op completion handler for the subscription in start.
	 */
	static final void doNothing() throws Exception {
	}

	static final void logError(final Throwable ex) throws Exception {
		// Errors are reported with code 0 and not rethrown.
		Trackers.reportException(0, ex);
	}

	@Override
	public void setImageSize(int width) {
		// Only the width is stored, and it is passed to TPMediaFrame as the image size.
		this.imageSize = width;
	}

	@Override
	public void setOnProgressCallback(OnProgressCallback callback) {
		this.progressCallback = callback;
	}

	@Override
	public void setTimeList(long[] times) {
		this.timeList = times;
	}

	@Override
	public void setTimeRange(long firstTime, long lastTime, int count) {
		// Spaces count times evenly from firstTime and leaves out lastTime itself: 0 to 1000 with
		// count 4 gives a delta of 250 and times 0, 250, 500, 750. count must be at least 1, since
		// zero divides by zero.
		this.timeList = new long[count];
		long delta = (lastTime - firstTime) / count;
		this.timeList[0] = firstTime;
		for (int i = 0; i < this.timeList.length - 1; ++i) {
			this.timeList[i + 1] = this.timeList[i] + delta;
		}
	}

	@Override
	public Disposable start() {
		final OnProgressCallback callback = progressCallback;
		final TPMediaFrame.IListener listener;
		if (callback == null) {
			listener = null;
		} else {
			// Without a callback, the task gets a null listener.
			listener = (int frameIndex, Bitmap frame) -> dispatchProgress(callback, frameIndex, frame);
		}

		// timeList and imageSize are read only when the locator arrives, so setter calls made
		// before then still take effect.
		return locatorSource.flatMapCompletable((dataLocator) -> createFrameTask(listener, dataLocator))
			.subscribe(DefaultTimelineThumbnailer::doNothing, DefaultTimelineThumbnailer::logError);
	}

	final Completable createFrameTask(TPMediaFrame.IListener listener, DefaultDataLocator dataLocator) throws Exception {
		return Completable.create((emitter) -> extractFrame(dataLocator, listener, emitter));
	}

	final void extractFrame(DefaultDataLocator dataLocator, TPMediaFrame.IListener listener, CompletableEmitter emitter) throws Exception {
		TPMediaFrame task = new TPMediaFrame(dataLocator, this.timeList, this.imageSize, listener);
		task.start();
		// Registering the task as the cancellable ties disposal of the subscription to the task.
		emitter.setCancellable(task);
	}

	final void dispatchProgress(OnProgressCallback callback, int frameIndex, Bitmap frame) {
		callback.onProgress(this, frameIndex, frame);
	}

	/**
	 * Class form of the listener lambda in start, passing each frame on through dispatchProgress.
	 */
	static final class ProgressForwarder implements TPMediaFrame.IListener {
		private final DefaultTimelineThumbnailer thumbnailer;
		private final TimelineThumbnailer.OnProgressCallback callback;

		ProgressForwarder(DefaultTimelineThumbnailer thumbnailer, TimelineThumbnailer.OnProgressCallback callback) {
			this.thumbnailer = thumbnailer;
			this.callback = callback;
		}

		@Override
		public void onSuccess(int frameIndex, Bitmap bitmap) {
			this.thumbnailer.dispatchProgress(this.callback, frameIndex, bitmap);
		}
	}

	/**
	 * Class form of the flatMapCompletable step, mapping a locator to createFrameTask.
	 */
	static final class FrameTaskFactory implements Function {
		private final DefaultTimelineThumbnailer thumbnailer;
		private final TPMediaFrame.IListener listener;

		FrameTaskFactory(DefaultTimelineThumbnailer thumbnailer, TPMediaFrame.IListener listener) {
			this.thumbnailer = thumbnailer;
			this.listener = listener;
		}

		public Object apply(Object obj) throws Exception {
			return this.thumbnailer.createFrameTask(this.listener, (DefaultDataLocator) obj);
		}
	}

	/**
	 * Shared singleton form of doNothing.
	 */
	static final class NoOpAction implements Action {
		static final Action INSTANCE = new NoOpAction();

		private NoOpAction() {
		}

		public void run() throws Exception {
			DefaultTimelineThumbnailer.doNothing();
		}
	}

	/**
	 * Shared singleton form of logError.
	 */
	static final class ErrorLogger implements Consumer {
		static final Consumer INSTANCE = new ErrorLogger();

		private ErrorLogger() {
		}

		@Override
		public void accept(Object obj) throws Exception {
			DefaultTimelineThumbnailer.logError((Throwable) obj);
		}
	}

	/**
	 * Class form of the Completable.create body, running extractFrame on subscribe.
	 */
	static final class ExtractFrameOnSubscribe implements CompletableOnSubscribe {
		private final DefaultTimelineThumbnailer thumbnailer;
		private final DefaultDataLocator dataLocator;
		private final TPMediaFrame.IListener listener;

		ExtractFrameOnSubscribe(DefaultTimelineThumbnailer thumbnailer, DefaultDataLocator dataLocator, TPMediaFrame.IListener listener) {
			this.thumbnailer = thumbnailer;
			this.dataLocator = dataLocator;
			this.listener = listener;
		}

		public void subscribe(CompletableEmitter completableEmitter) throws Exception {
			this.thumbnailer.extractFrame(this.dataLocator, this.listener, completableEmitter);
		}
	}
}
