/*
 * Describes one image album: bucket id, display name, cover image path and image count. It is
 * built from a cursor row or read back from a Parcel. The bucket id "-1" marks the combined
 * all-photos entry, whose name comes from a localized string. Fields are written to the Parcel and
 * read back in the same order: bucketId, displayName, coverPath, count.
 */
package com.taobao.taopai.business.image.album.entities;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.taobao.taopai.business.R;

public class MediaAlbums implements Parcelable {

    /**
     * The string "-1"; an album with this bucket id shows the localized all-photos name instead of
     * its own displayName.
     */
    public static final String All_BUCKET_ID = String.valueOf(-1);

    public static final String ALL_BUCKET_DISPLAY_NAME = "All";

    private String displayName;

    private String bucketId;

    private int count;

    private String coverPath;

    public MediaAlbums() {
    }

    /**
     * The parameter order differs from the field order; fromCursor passes the bucket id first and
     * the count last.
     */
    public MediaAlbums(String bucketId, String displayName, String coverPath, int count) {
        this.displayName = displayName;
        this.bucketId = bucketId;
        this.count = count;
        this.coverPath = coverPath;
    }

    public String getLocalizedName(Context context) {
        // equals is called on the constant, so a null bucketId falls through to displayName.
        if (All_BUCKET_ID.equals(bucketId)) {
            return context.getString(R.string.taopai_pissarro_all_photos);
        }
        return displayName;
    }

    /**
     * The cover path comes from the row's DATA column. "count" is not a MediaStore column, so the
     * query must supply a column under that name.
     */
    public static MediaAlbums fromCursor(Cursor cursor) {
        MediaAlbums mediaAlbums = new MediaAlbums(
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)),
                cursor.getInt(cursor.getColumnIndex("count"))
        );
        return mediaAlbums;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in CREATOR must match this write order exactly, or the fields come back
        // shifted.
        dest.writeString(bucketId);
        dest.writeString(displayName);
        dest.writeString(coverPath);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<MediaAlbums> CREATOR = new Parcelable.Creator<MediaAlbums>() {
        public MediaAlbums createFromParcel(Parcel source) {
            // Uses the empty constructor and sets fields directly, reading them in the order
            // writeToParcel wrote them.
            MediaAlbums mediaAlbums = new MediaAlbums();
            mediaAlbums.bucketId = source.readString();
            mediaAlbums.displayName = source.readString();
            mediaAlbums.coverPath = source.readString();
            mediaAlbums.count = source.readInt();

            return mediaAlbums;
        }

        public MediaAlbums[] newArray(int size) {
            return new MediaAlbums[size];
        }
    };
}
