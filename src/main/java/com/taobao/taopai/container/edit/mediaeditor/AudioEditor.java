/*
 * Exposes the project's music settings and primary audio volume to data binding. Each setter
 * writes through ProjectCompat into the Project. When a context is present, it then tells the
 * CompositorContext which audio track changed. Last, it fires a BR property change so bound views
 * refresh. The preview and seek controls pass straight through to the context and touch neither
 * the Project nor bindings.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import android.databinding.BaseObservable;
import android.text.TextUtils;

import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.tixel.dom.v1.AudioTrack;

public class AudioEditor extends BaseObservable implements IMediaEditor {
    private Project project;
    private CompositorContext compositorContext;

    public AudioEditor(Project project, CompositorContext compositorContext) {
        this.project = project;
        this.compositorContext = compositorContext;
    }

    public float getMusicVolume() {
        return ProjectCompat.getVolume(project);
    }

    public float getPrimaryAudioVolume() {
        return ProjectCompat.getPrimaryAudioVolume(project);
    }

    public void setMusicVolume(float musicVolume) {
        // Uses exact float equality, so only an identical value is skipped. A slider sending 0.5
        // twice triggers one update and one notification.
        if (ProjectCompat.getVolume(project) == musicVolume){
            return;
        }

        ProjectCompat.setVolume(project, musicVolume);
        // The constructor stores compositorContext unchecked, so it may be null. When it is, only
        // the Project and bound views are updated.
        if (compositorContext != null) {
            compositorContext.audioTrackChange();
        }
        notifyPropertyChanged(BR.externalTrackAudioVolume);
    }

    public void setPrimaryAudioVolume(float primaryAudioVolume) {
        if (ProjectCompat.getPrimaryAudioVolume(project) == primaryAudioVolume){
            return;
        }

        ProjectCompat.setPrimaryAudioVolume(project,primaryAudioVolume);
        if (compositorContext != null) {
            compositorContext.primaryAudioTrackChange();
        }
        notifyPropertyChanged(BR.primaryTrackAudioVolume);
    }

    public MusicInfo getMusicInfo() {
        AudioTrack audioTrack = ProjectCompat.getMusicTrack(project);
        // A music track without a path counts as no music, so callers get null instead of info
        // built from an empty track.
        if (audioTrack != null && audioTrack.getPath() != null) {
            return ProjectCompat.getMusicInfo(audioTrack);
        }
        return null;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        // null removes the music track. Any other value becomes the music, in place of
        // the current one.
        if (musicInfo == null){
            ProjectCompat.setMusic(project, null);
        }else {
            ProjectCompat.setMusicInfo(project, musicInfo);

        }
        if (compositorContext != null) {
            compositorContext.audioTrackChange();
        }
        notifyPropertyChanged(BR.audioTrack);
    }

    @Override
    public String getType() {
        return AudioEditor.class.getName();
    }

    /**
     * in and out arrive in milliseconds and are stored in seconds: in=1500 and out=9000 give a
     * range of 1.5 to 9.0. scroll is truncated to a long. Without a music track the method returns
     * before any write or notification.
     */
    public void updateAudioTrack(float in,float out,float scroll){
        AudioTrack audioTrack = ProjectCompat.getMusicTrack(project);
        if(audioTrack==null)return ;
        ProjectCompat.setTimeRange(audioTrack, in / 1000f, out / 1000f);
        ProjectCompat.setScrollPos(audioTrack, (long) scroll);

        if (compositorContext != null) {
            compositorContext.audioTrackChange();
        }
        notifyPropertyChanged(BR.audioTrackStartTime);
    }



    @Override
    public void commit() {}

    public void setMusicPreviewMuted(Boolean value){
        if(compositorContext!=null){
            compositorContext.muteMuiscPreview(value);
        }

    }

    /**
     * Unlike the volume setters, this calls the context without a null check, so it needs a
     * non-null compositorContext. setRecordMusicSeekTo below has the same need.
     */
    public void setMusicPlayingInPreview(boolean musicPlayingInPreview) {
        compositorContext.setMusicPlayingInPreview(musicPlayingInPreview);
    }

    public void setRecordMusicSeekTo(int recordMusicSeekTo){
        compositorContext.setRecordMusicSeekTo(recordMusicSeekTo);
    }

    public boolean isMusicEmpty(){
        // Calls getMusicInfo twice, rebuilding the info from the track each time. It returns true
        // when there is no info, or when its filePath is null or empty.
        return getMusicInfo()==null||TextUtils.isEmpty(getMusicInfo().filePath);
    }

    public boolean isAudioEmpty(){
        // A null project counts as empty, so ProjectCompat is only asked about a real project.
        if(project==null||ProjectCompat.isAudioEmpty(project)){
            return true;
        }
        return false;
    }
}
