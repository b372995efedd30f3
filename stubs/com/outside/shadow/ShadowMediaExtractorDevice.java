/*
 * Reads a file in MediaContainer's layout and walks its sample list with one index that skips
 * samples of unselected tracks; every sample query reads the sample at that index, and seekTo sets
 * it to the first selected sample at or after the chosen key frame's time.
 */
package com.outside.shadow;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stands in for the device's demuxer (android.media.MediaExtractor): it reads back the tracks and
 * samples of a file that the muxer stand-in wrote (MediaContainer), samples of the selected tracks
 * in the order written, with their times and flags; seeks go to a key frame. Any other file fails
 * to open, as an unknown format does on a device.
 */
@Implements(MediaExtractor.class)
public class ShadowMediaExtractorDevice {
    private MediaContainer container;
    private final TreeSet<Integer> selected = new TreeSet<>();
    private int index;

    private void open(InputStream in) throws IOException {
        try {
            container = MediaContainer.read(in);
        } finally {
            in.close();
        }
        index = 0;
    }

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // Only local paths open here, since an http URL goes to FileInputStream and fails, where a
        // device's extractor streams it.
        open(new FileInputStream(path.startsWith("file://") ? Uri.parse(path).getPath() : path));
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (null == uri.getScheme() || "file".equals(uri.getScheme())) {
            setDataSource(uri.getPath());
        } else {
            open(context.getContentResolver().openInputStream(uri));
        }
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd) throws IOException {
        open(new FileInputStream(fd));
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // The declared length is ignored, so reading runs from the offset to the end of the file,
        // where a device's extractor keeps to the given range.
        final FileInputStream in = new FileInputStream(fd);
        in.skip(offset);
        open(in);
    }

    @Implementation
    protected void setDataSource(AssetFileDescriptor fd) throws IOException {
        setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
    }

    @Implementation
    protected int getTrackCount() {
        return null == container ? 0 : container.tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int track) {
        return container.format(track);
    }

    @Implementation
    protected void selectTrack(int track) {
        if (track < 0 || track >= getTrackCount()) {
            throw new IllegalArgumentException("track " + track);
        }
        selected.add(track);
        skipUnselected();
    }

    @Implementation
    protected void unselectTrack(int track) {
        selected.remove(track);
        skipUnselected();
    }

    /** With no track selected the reading stays where it is, as a device's tracks keep their place. */
    private void skipUnselected() {
        while (!selected.isEmpty() && index < container.samples.size() && !selected.contains(container.samples.get(index).track)) {
            index++;
        }
    }

    private MediaContainer.Sample current() {
        return null != container && index < container.samples.size() ? container.samples.get(index) : null;
    }

    /** To the key frame of the selected tracks before (or after, or nearest to) the time. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        int before = -1;
        int after = -1;
        for (int i = 0; i < container.samples.size(); i++) {
            final MediaContainer.Sample sample = container.samples.get(i);
            if (!selected.contains(sample.track) || !container.isSync(sample)) {
                continue;
            }
            if (sample.timeUs <= timeUs && (before < 0 || sample.timeUs >= container.samples.get(before).timeUs)) {
                before = i;
            }
            if (sample.timeUs >= timeUs && (after < 0 || sample.timeUs < container.samples.get(after).timeUs)) {
                after = i;
            }
        }
        int target;
        if (MediaExtractor.SEEK_TO_NEXT_SYNC == mode) {
            target = after >= 0 ? after : container.samples.size();
        } else if (MediaExtractor.SEEK_TO_PREVIOUS_SYNC == mode || after < 0) {
            target = before >= 0 ? before : after;
        } else {
            target = before < 0 || container.samples.get(after).timeUs - timeUs < timeUs - container.samples.get(before).timeUs
                    ? after : before;
        }
        // the other selected tracks go on from the same time
        final long time = target >= 0 && target < container.samples.size() ? container.samples.get(target).timeUs : Long.MAX_VALUE;
        index = container.samples.size();
        for (int i = 0; i < container.samples.size(); i++) {
            final MediaContainer.Sample sample = container.samples.get(i);
            if (selected.contains(sample.track) && sample.timeUs >= time) {
                index = Math.min(index, i);
            }
        }
    }

    @Implementation
    protected boolean advance() {
        if (null == current()) {
            return false;
        }
        index++;
        skipUnselected();
        return null != current();
    }

    /** The sample's bytes at the offset; as on a device, the buffer's position and limit stay. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        final MediaContainer.Sample sample = current();
        if (null == sample) {
            return -1;
        }
        final ByteBuffer target = buffer.duplicate();
        target.clear();
        target.position(offset);
        target.put(container.data, sample.offset, sample.size);
        return sample.size;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        final MediaContainer.Sample sample = current();
        return null == sample ? -1 : sample.track;
    }

    @Implementation
    protected long getSampleTime() {
        final MediaContainer.Sample sample = current();
        return null == sample ? -1 : sample.timeUs;
    }

    @Implementation
    protected long getSampleSize() {
        final MediaContainer.Sample sample = current();
        return null == sample ? -1 : sample.size;
    }

    @Implementation
    protected int getSampleFlags() {
        final MediaContainer.Sample sample = current();
        return null == sample ? -1 : container.isSync(sample) ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected long getCachedDuration() {
        return -1;
    }

    @Implementation
    protected boolean hasCacheReachedEndOfStream() {
        return true;
    }

    @Implementation
    protected void release() {
        container = null;
    }
}
