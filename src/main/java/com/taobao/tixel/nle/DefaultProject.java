/*
 * Project implementation around a DefaultTixelDocument that holds the project and cache
 * directories, root track and encode quality, and builds a snapshot video by joining every video
 * track of the document into one cached MP4. The file is named by an MD5 of the sorted segment
 * list, so equal content reuses an existing file, and the Rx job is kept while the segments stay
 * equal. setProjectDir must run first, since the cache directory comes from it.
 */
package com.taobao.tixel.nle;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.media.MediaSegment;
import com.taobao.taopai.media.task.MediaTasks;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeIterators;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.nle.impl.DefaultTrackGroup;
import com.taobao.tixel.dom.nle.impl.DefaultVideoTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import io.reactivex.Single;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class DefaultProject implements Project
{
  static final String PROJECT_CACHE_DIR = "cache";
  static final String VIDEO_SUFFIX = ".mp4";
  static final String SNAPSHOT_VIDEO_PREFIX = "snapshot-video-";
  private int audioSampleRate;
  private File cacheDir;
  private File dir;
  private final DefaultTixelDocument doc;
  private DefaultTrackGroup rootTrack;

  /* cache for snapshot */
  private transient MediaSegment[] snapshotSegments;
  private transient Single<VideoTrack> snapshotVideoJob;
  private transient VideoTrack snapshotVideoTrack;
  private int videoEncodeQuality;

  /**
   * A null document is replaced by a new empty one, so doc is never null.
   */
  public DefaultProject(DefaultTixelDocument document)
  {
    if (null == document) {
      document = new DefaultTixelDocument(null);
    }
    this.doc = document;
  }

  /**
   * Two lowercase hex digits per byte, negatives included: {0x0A, (byte) 0xFF} gives "0aff".
   */
  private String bytesToHexString(byte[] bytes)
  {
    StringBuilder hexString = new StringBuilder();
    for (byte b : bytes) {
      String hexChar = String.format("%02x", b);
      hexString.append(hexChar);
    }
    return hexString.toString();
  }

  /**
   * Digests the string's bytes in the platform default charset; a missing MD5 provider becomes an
   * IllegalStateException.
   */
  private String computeMD5(String input)
  {
    try {
      return bytesToHexString(MessageDigest.getInstance("MD5").digest(input.getBytes()));
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Fields are joined with no separator, so a segment with path "/a.mp4", start 0, in 0 and out
   * 2000000 adds "/a.mp4002000000"; segment order changes the key.
   */
  private String getProjectMD5(MediaSegment[] segments)
  {
    final StringBuilder sb = new StringBuilder();
    for (MediaSegment segment : segments) {
      sb.append(segment.path);
      sb.append(segment.startTime);
      sb.append(segment.inPoint);
      sb.append(segment.outPoint);
    }
    return computeMD5(sb.toString());
  }

  /**
   * Both overloads build an absolute path of the form cache dir/snapshot-video-version.mp4.
   */
  private String getSnapshotVideoPath(int version)
  {
    return new File(getProjectCacheDir(), SNAPSHOT_VIDEO_PREFIX + version + VIDEO_SUFFIX).getAbsolutePath();
  }

  private String getSnapshotVideoPath(String version)
  {
    return new File(getProjectCacheDir(), SNAPSHOT_VIDEO_PREFIX + version + VIDEO_SUFFIX).getAbsolutePath();
  }

  /**
   * Seconds become microseconds, truncated toward zero; startTime stores inPoint minus the track
   * start, so start 1.0, in 1.5, out 3.0 give startTime 500000, inPoint 1500000, outPoint 3000000.
   */
  private static MediaSegment toMediaSegment(VideoTrack track)
  {
    float startTime = track.getStartTime();
    float inPoint = track.getInPoint();
    float outPoint = track.getOutPoint();
    MediaSegment retval = new MediaSegment();
    retval.inPoint = (long) (inPoint * 1000000.f);
    retval.outPoint = (long) (outPoint * 1000000.f);
    retval.startTime = (long) ((inPoint - startTime) * 1000000f);
    retval.path = track.getPath();
    return retval;
  }

  /**
   * Both overloads store the document and root track under the same two keys, so a reader can use
   * either form.
   */
  public void fillSessionData(Intent overlayIntent)
  {
    overlayIntent.putExtra("taopai_document", doc).putExtra("taopai_root_track", rootTrack);
  }

  public void fillSessionData(Bundle overlayIntent)
  {
    overlayIntent.putSerializable("taopai_document", doc);
    overlayIntent.putSerializable("taopai_root_track", rootTrack);
  }

  @Override
  public int getAudioSampleRate()
  {
    return 44100;
  }

  @Override
  public TixelDocument getDocument()
  {
    return doc;
  }

  @Override
  public int getHeight()
  {
    return getDocument().getHeight();
  }

  @Override
  public File getProjectCacheDir()
  {
    return cacheDir;
  }

  @Override
  public File getProjectDir()
  {
    return dir;
  }

  @Override
  public String getProjectName()
  {
    return "" + hashCode();
  }

  @Override
  public TrackGroup getRootTrack()
  {
    return rootTrack;
  }

  /**
   * Volume and mute come from the parent group of the last video track visited; with no video
   * track they default to 1 and unmuted.
   */
  public Single<VideoTrack> getSnapshotVideoTrack()
  {
    final TrackGroup rootTrack = getDocument().getDocumentElement();

    ArrayList<MediaSegment> segments = new ArrayList<>();
    TrackGroup videoOpGroup = null;
    Iterator nodes = NodeIterators.iterate(rootTrack);
    while (nodes.hasNext()) {
      Node node = (Node) nodes.next();
      if (node instanceof VideoTrack) {
        VideoTrack track = (VideoTrack) node;
        segments.add(toMediaSegment(track));
        Node parent = node.getParentNode();
        if (parent instanceof TrackGroup) {
          videoOpGroup = (TrackGroup) parent;
        }
      }
    }

    MediaSegment[] projectSegments = segments.toArray(new MediaSegment[0]);

    // Sorting by inPoint makes the segment list, and so the cache key, independent of tree order.
    Arrays.sort(projectSegments,
      (left, right) -> Long.compare(left.inPoint, right.inPoint)
    );

    float volume = videoOpGroup != null ? videoOpGroup.getVolume() : 1;
    boolean mute = videoOpGroup != null ? videoOpGroup.isMute() : false;
    // Segments are compared element by element with those of the last built job; only a difference
    // builds a new track and job.
    if (!Arrays.equals(snapshotSegments, projectSegments)) {
      VideoTrack videoTrack = new DefaultVideoTrack();
      videoTrack.setMute(mute);
      videoTrack.setVolume(volume);
      snapshotVideoTrack = videoTrack;
      // Nothing runs until subscription, and cache() makes the sequence run at most once, sharing
      // its result with every subscriber.
      snapshotVideoJob = Single.just(projectSegments)
        .flatMap((MediaSegment[] sortedSegments) -> {
          String projectMD5 = getProjectMD5(sortedSegments);
          String outPath = getSnapshotVideoPath(projectMD5);
          final File targetCache = new File(outPath);
          if (targetCache.exists()) {
            videoTrack.setPath(outPath);
            return Single.just(videoTrack);
          } else {
            // Encoding writes to a _temp file that is renamed afterwards, so the final name
            // appears only after the sequence has finished.
            return MediaTasks.beginSequence(getSnapshotVideoPath(projectMD5 + "_temp"))
              .addSegments(sortedSegments).toSingle()
              .map(tempPath -> {
                new File(tempPath).renameTo(targetCache);
                videoTrack.setPath(outPath);
                return videoTrack;
              });
          }
        })
        .cache();

      snapshotSegments = projectSegments;
    } else {
      // The kept job emits this same track object, so updating mute and volume here reaches its
      // subscribers.
      snapshotVideoTrack.setMute(mute);
      snapshotVideoTrack.setVolume(volume);
    }

    return snapshotVideoJob;
  }

  @Override
  public int getVideoEncodeQuality()
  {
    return videoEncodeQuality;
  }

  @Override
  public int getWidth()
  {
    return getDocument().getWidth();
  }

  @Override
  public boolean hasProjectDir()
  {
    // Creates the directory if needed; false when no directory is set or it cannot be made a
    // directory.
    boolean retval = false;
    if (dir != null) {
      if (dir.mkdirs() || dir.isDirectory()) {
        retval = true;
      }
    }
    return retval;
  }

  /**
   * A null value clears both the project and cache directories.
   */
  @Override
  public void setProjectDir(File value)
  {
    this.dir = value;
    File cache = null;
    if (value != null) {
      cache = new File(value, PROJECT_CACHE_DIR);
    }
    this.cacheDir = cache;
  }

  @Override
  public void setRootTrack(TrackGroup rootTrack)
  {
    // Any TrackGroup that is not a DefaultTrackGroup throws ClassCastException.
    this.rootTrack = (DefaultTrackGroup) rootTrack;
  }

  @Override
  public boolean setUpWorkspace()
  {
    // The mkdirs result is ignored because isDirectory also covers a directory that already
    // existed; dir must not be null.
    dir.mkdirs();
    return dir.isDirectory();
  }

  @Override
  public void setVideoEncodeQuality(int value)
  {
    this.videoEncodeQuality = value;
  }
}
