/*
 * Recorder plugin that opens other pages through the controller adapter. It chooses among the
 * upload picker, clip preview and template segment preview from the "class" entry of a message
 * map. Before navigating to a preview, it writes clip data into the session's project and fills
 * the launch extras from the session.
 */
package com.taobao.taopai.container.plugin.imp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.social.SocialRecordTracker;
import com.taobao.taopai.social.bean.TemplateSegment;

import java.util.Map;

public class CallActivityPlugin extends AbstractRecordPlugin {

    /**
     * These request codes go with the preview launches; the picker launches pass only a tag
     * string.
     */
    private static final int REQUEST_PREVIEW = 0x101;
    private static final int REQUEST_SEGMENT_PREVIEW = 0x103;

    private void startTemplateActivity(TemplateSegment segment, int position, long musicSeekTo, boolean needDelete, boolean cached) {
        Project project = sessionClient.getProject();
        // The flag is the inverse of cached. The caller's isRecordSegment defaults to true, so a
        // segment without that entry is marked as not imported.
        ProjectCompat.setImportedSegment(project, !cached);
        ProjectCompat.setClipList(project, segment.clips);

        Bundle extras = new Bundle();
        extras.putLong("MUSIC_SEEK_TO", musicSeekTo);
        extras.putString("VIDEO_PATH", segment.filePath);
        extras.putInt("VIDEO_POSITION", position);
        extras.putString("BIZ_TYPE", mParams.bizType);
        extras.putBoolean("NEED_DELETE", needDelete);
        sessionClient.fillSessionData(extras);

        // The weak context is cast to Activity, so this needs a live activity as the context.
        TPControllerInstance.getAdapter((Activity) mContext.get()).
                nextTo(PageUrlConstants.socialLivePreviewUrl, extras, REQUEST_SEGMENT_PREVIEW);
    }

    @SuppressLint("PrivateResource")
    private void startLocalUploadActivity() {
        SocialRecordTracker.trackImport(mParams);
        // Picture mode opens the image gallery and otherwise the video selector. Both slide in
        // from the bottom while the current page fades out.
        if (recorderModel.isPictureMode()) {
            final Bundle extras = new Bundle();
            extras.putSerializable("pissaro_taopai_param", mParams);
            TPControllerInstance.getAdapter((Activity) mContext.get()).
                    nextTo(PageUrlConstants.imageGalleryUrl, extras, "imagePicker");
            ((Activity) mContext.get()).overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        } else {
            final Bundle extras = new Bundle();
            extras.putBoolean("from_record_page", true);
            extras.putSerializable("taopai_enter_param", mParams);
            TPControllerInstance.getAdapter((Activity) mContext.get()).
                    nextTo(PageUrlConstants.selectUrl, extras, "videoPicker");
            ((Activity) mContext.get()).overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }
    }

    private void startPreviewActivity() {
        Project project = sessionClient.getProject();
        // The project is reset from the recorder model and given its clip list before the extras
        // are filled from the session.
        recorderModel.resetProject(project);
        ProjectCompat.setClipList(project, recorderModel.getClipList());
        Bundle extras = new Bundle();
        sessionClient.fillSessionData(extras);
        extras.putBoolean("HIDE_DELETE_BUTTON", true);
        extras.putSerializable("taopai_enter_param", mParams);
        TPControllerInstance.getAdapter((Activity) mContext.get()).
                nextTo(PageUrlConstants.livePreviewUrl, extras, REQUEST_PREVIEW, "videoPreview");
    }

    @Override
    public void excute(Object data, PluginCallback callback) {
        Map map = (Map) data;
        // The map must have a non-null "class" entry, or this line throws. Unmatched class values
        // do nothing.
        if (map.get("class").equals("activity_upload")) {
            startLocalUploadActivity();
        } else if (map.get("class").equals("activity_preview")) {
            startPreviewActivity();
        } else if (map.get("class").equals("activity_template_preview")) {
            TemplateSegment segment = (TemplateSegment) map.get("Segment");
            // The casts unbox directly, so "position" must be an Integer and "musicseekto" a Long.
            // A missing entry, or an Integer stored under "musicseekto", throws here.
            int position = (int) map.get("position");
            long musicSeekTo = (long) map.get("musicseekto");
            boolean needDelete = map.get("needDelete") == null ? false : (boolean) map.get("needDelete");
            // Missing flags fall back to defaults: needDelete becomes false and cached becomes
            // true.
            boolean cached = map.get("isRecordSegment") == null ? true : (boolean) map.get("isRecordSegment");
            startTemplateActivity(segment, position, musicSeekTo, needDelete, cached);
        }
    }

    @Override
    public String getName() {
        return PLUGIN_CALLACTIVITY;
    }
}
