/*
 * Declares how a session is made and how each object it works with is made: the camera client, the
 * camera and image compositors, the recorder, exporters, players, thumbnailers, the audio capture
 * device and the media transcoder. Most methods take the SessionClient they serve. Video covers,
 * thumbnails and poster images come back as RxJava Singles, and the video preview comes back as a
 * Completable.
 */
package com.taobao.taopai.business.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.tixel.android.media.SimpleMediaPlayer;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.api.media.CompositionExporter;
import com.taobao.tixel.api.media.CompositionRecorder;
import com.taobao.tixel.api.media.task.MediaJoinTaskBuilder;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Factory of a session and of everything a session works with: compositors, recorder, exporter,
 * players, thumbnailers and the transcoder.
 */
public interface SessionBootstrap {

    CameraClient newCameraClient(Context context, CameraClient.Callback callback, boolean defaultLegacyCameraFlag);

    /**
     * The auth code may be null.
     */
    Compositor createCameraCompositor(SessionClient client, @Nullable String authCode);

    CompositionExporter createExporter(SessionClient client);

    /**
     * This overload differs from the one above only by the extra presetName, which is handed to
     * the implementation.
     */
    CompositionExporter createExporter(SessionClient client, String presetName);

    CompositionRecorder createRecorder(SessionClient client);

    SessionClient createSessionClient();

    Project createProject();

    TimelineThumbnailer createTimelineThumbnailer(SessionClient client);

    TimelineThumbnailer createTimelineThumbnailer(SessionClient client, String path);

    TimelineThumbnailer createTimelineThumbnailer(SessionClient client, Uri uri);

    /**
     * The path and Uri overloads above each take one of these two arguments; this form takes both.
     */
    TimelineThumbnailer createTimelineThumbnailer(SessionClient client, String path, Uri uri);

    Thumbnailer createThumbnailer(SessionClient client);

    MediaJoinTaskBuilder createMediaTranscoder(SessionClient client);

    AudioCaptureDevice createAudioCaptureDevice(SessionClient client, Handler handler);

    CompositingPlayer createPlayer(SessionClient client, SurfaceHolder holder);

    Compositor createImageCompositor(SessionClient client);

    Compositor createImageCompositor(SessionClient client, @Nullable String authCode);

    Compositor createImageExporter(SessionClient client, int width, int height);

    /**
     * The client must not be null, but the auth code may be.
     */
    Compositor createImageExporter(@NonNull SessionClient client, int width, int height, @Nullable String authCode);

    SimpleMediaPlayer createMediaPlayer();

    Completable createVideoPreview(Project project, VideoView videoView);

    Single<File> createVideoCover(Project project, File file, int mode, boolean xDegree);

    /**
     * DefaultTrackerFactory calls this once for each recorder tracker, to get the mission that the
     * tracker's record stage is reported to.
     */
    TixelMission createMission(SessionClient client);

    /**
     * Sets the factory that the session's recorder, exporter and importer trackers come from;
     * DefaultTrackerFactory is one such factory.
     */
    void setTrackerFactory(SessionTrackerFactory trackerFactory);

    Single<File> getThumbnail(SessionClient client, File targetFile);

    Single<Bitmap> getPosterImage(SessionClient client);
}
