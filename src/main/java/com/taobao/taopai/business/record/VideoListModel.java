/*
 * Tracks which of the project's video tracks is selected, for data binding. The selection is
 * stored as a track id rather than a position, so lookups scan the track group each time to turn
 * ids into indexes or tracks. Every change of selection fires BR.currentIndex, and getCurrentIndex
 * returns the selected track id.
 */
package com.taobao.taopai.business.record;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

public class VideoListModel extends BaseObservable {
  public static final int INVALID_ID = -1;

  private final Project project;
  /**
   * Holds a track id, not a list position; INVALID_ID means nothing is selected.
   */
  private int selectedItemId = INVALID_ID;

  public VideoListModel(Project project) {
    this.project = project;
  }

  private static int getTrackId(@NonNull VideoTrack track) {
    return ProjectCompat.getTrackId(track);
  }

  private VideoTrack findTrackById(int trackId) {
    final TrackGroup tracks = ProjectCompat.getVideoTrackGroup(project);
    // Linear scan that casts every child of the video track group to VideoTrack; it returns null
    // when no id matches.
    for (final Node node : tracks.getChildNodes()) {
      final VideoTrack track = (VideoTrack) node;
      if (getTrackId(track) == trackId) {
        return track;
      }
    }
    return null;
  }

  /**
   * Returns the track's position in the group, or -1 when no track has that id.
   */
  int indexOfTrack(int trackId) {
    final TrackGroup tracks = ProjectCompat.getVideoTrackGroup(project);
    int index = 0;
    for (final Node node : tracks.getChildNodes()) {
      final VideoTrack track = (VideoTrack) node;
      if (getTrackId(track) == trackId) {
        return index;
      }
      ++index;
    }
    return -1;
  }

  public void removeSelectedTrack() {
    final int index = indexOfTrack(selectedItemId);
    ProjectCompat.removeVideoTrack(project, index);

    // Clearing the id first makes selectIndex see a change, so picking the new last track fires a
    // notification.
    selectedItemId = INVALID_ID;
    selectLastTrack();

    // With no tracks left, selectLastTrack selected nothing and sent no notice, so the cleared
    // selection is announced here.
    if (selectedItemId == INVALID_ID) {
      notifyPropertyChanged(BR.currentIndex);
    }
  }

  public void selectLastTrack() {
    int count = ProjectCompat.getVideoTrackCount(project);
    if (0 < count) {
      selectIndex(count - 1);
    }
  }

  @Nullable
  public VideoTrack getSelectedTrack() {
    return findTrackById(selectedItemId);
  }

  public VideoTrack getTrack(int index) {
    return ProjectCompat.getVideoTrack(project, index);
  }

  public boolean isSelected(int index) {
    return getItemId(index) == selectedItemId;
  }

  public void selectItemId(long itemId) {
    // Ignores the current id and ids not in the project; for example, an id whose indexOfTrack
    // gives -1 leaves the selection unchanged.
    if ((selectedItemId == itemId) || (indexOfTrack((int) itemId) < 0)) {
      return;
    }
    selectedItemId = (int) itemId;
    notifyPropertyChanged(BR.currentIndex);
  }

  public void selectIndex(int index) {
    final VideoTrack track = ProjectCompat.getVideoTrack(project, index);
    final int trackId = ProjectCompat.getTrackId(track);
    // Reselecting the same track sends no property change.
    if (selectedItemId == trackId) {
      return;
    }
    selectedItemId = trackId;
    notifyPropertyChanged(BR.currentIndex);
  }

  @Bindable
  public int getCurrentIndex() {
    return selectedItemId;
  }

  public int getItemCount() {
    return ProjectCompat.getVideoTrackCount(project);
  }

  public long getItemId(int index) {
    final VideoTrack track = ProjectCompat.getVideoTrack(project, index);
    // An index with no track gives INVALID_ID instead of a track id.
    if (null == track) {
      return INVALID_ID;
    }
    return getTrackId(track);
  }
}
