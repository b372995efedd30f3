/*
 * Holds one image from the device media store together with its editing state, and can be passed
 * through a Parcel. Instances are built from a MediaStore cursor row, from explicit values, or
 * empty and filled through setters. equals and hashCode compare only the id. The path used to load
 * the image is chosen by two utility flags, between the file path and a media-store content URI.
 * Whether the path is a real file is checked once and cached in pathState, and that cache is not
 * parcelled.
 */
package com.taobao.taopai.business.image.edit.entities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.utils.NormalUtil;

import java.io.File;

/**
 * 图片媒体实体
 */

public class MediaImage implements Parcelable {
    /**
     * Sentinel meaning the image has no media-store row. With it, getContentUri returns null and
     * getUriString falls back to the file path.
     */
    public static final long NO_ID = Long.MIN_VALUE;
    private static final int PATH_STATE_FILE = 1;
    private static final int PATH_STATE_NOT_FILE = 2;

    /**
     * pathState stays UNKNOWN until getResolvedPath first checks the file system.
     */
    private static final int PATH_STATE_UNKNOWN = 0;
    private boolean cropped;
    private boolean local;
    private boolean selected;

    private long id = NO_ID;
    private long width;
    private long height;
    private long size;
    private String displayName;
    private String path;
    private String mimeType;
    private String draftId;
    private String state;
    private int sequence;
    private int rotation;
    private int scaleMode;
    private int orientation;

    private boolean thumbnail;
    private FilterRes1 filterRes = null;
    /**
     * Transient and not written to the Parcel, so an unparcelled copy checks the file again on
     * first use.
     */
    private transient int pathState = PATH_STATE_UNKNOWN;


    /**
     * id is already NO_ID from its field initializer. Images default to local, uncropped and
     * unselected.
     */
    public MediaImage() {
        cropped = false;
        local = true;
        selected = false;
        filterRes = null;
        rotation = 0;
        pathState = PATH_STATE_UNKNOWN;
    }

    public MediaImage(long id, String path, long size, String displayName, String mimeType,
                      long width, long height) {
        cropped = false;
        local = true;
        selected = false;
        filterRes = null;
        rotation = 0;
        pathState = PATH_STATE_UNKNOWN;

        this.displayName = displayName;
        this.id = id;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the seven columns from the cursor's current row, so the cursor must already be
     * positioned on a row.
     */
    public static MediaImage fromCursor(Cursor cursor) {
        return new MediaImage(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
    }

    /**
     * 返回媒体库 content uri；无 id 或不使用 uri 时返回文件路径
     */
    private String getUriString() {
        // The preference flag is checked before the id. When content URIs are not preferred, the
        // path is returned even if an id exists.
        if (!NormalUtil.preferContentUri()) {
            return getPath();
        }
        if (NO_ID == id) {
            return getPath();
        }
        // For id 42 this yields the external images content URI with "/42" appended.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().
                appendPath(String.valueOf(id)).build().toString();
    }

    public FilterRes1 getFilterRes() {
        return filterRes;
    }

    public void setFilterRes(FilterRes1 filterStickerRes) {
        this.filterRes = filterStickerRes;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getWidth() {
        return this.width;
    }

    public long getHeight() {
        return this.height;
    }


    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaImage that = (MediaImage) o;

        return id == that.id;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public Uri getContentUri() {
        // Unlike getUriString, this ignores the content-URI preference and returns null instead of
        // a path when there is no id.
        if (id != NO_ID) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().
                    appendPath(String.valueOf(id)).build();
        }
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDraftId() {
        return draftId;
    }

    public long getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Nullable
    public String getPath() {
        return path;
    }

    public int getSequence() {
        return sequence;
    }

    public long getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public boolean isLocal() {
        return local;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public int getRotation() {
        return rotation;
    }

    public String getLoadPath() {
        // When the file path is preferred, a missing or non-file path still falls back to the URI
        // string through getResolvedPath. Otherwise the URI string is used directly.
        if (OrangeUtil.isMediaImagePreferFilePath()) {
            return getResolvedPath();
        }
        return getUriString();
    }

    /**
     * 降级逻辑，指定从文件路径加载还是uri加载
     *
     * @return 图片显示路径
     */
    public String getResolvedPath() {
        // A null or empty path, or one that names a directory or a missing file, is cached as
        // NOT_FILE. Later calls skip the file-system check.
        if (PATH_STATE_UNKNOWN == pathState) {
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                pathState = PATH_STATE_FILE;
            } else {
                pathState = PATH_STATE_NOT_FILE;
            }
        }
        switch (pathState) {
            case PATH_STATE_FILE:
                return path;
            case PATH_STATE_NOT_FILE:
            // UNKNOWN cannot be reached after the block above, but it shares the URI fallback with
            // NOT_FILE.
            case PATH_STATE_UNKNOWN:
            default:
                return getUriString();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isCropped() {
        return cropped;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR exactly. Cropped, local, selected,
        // rotation, scaleMode, orientation, draftId, state and filterRes are not written, so a
        // copy read back gets the default constructor's values for them.
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeString(this.displayName);
        // The boolean is stored as 1 or 0 and read back as true only when the stored value equals
        // 1.
        dest.writeInt(this.thumbnail ? 1 : 0);
        dest.writeString(this.mimeType);
        dest.writeInt(this.sequence);
        dest.writeLong(this.width);
        dest.writeLong(this.height);
    }

    public static final Creator<MediaImage> CREATOR = new Creator<MediaImage>() {
        @Override
        public MediaImage createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so the fields that are not parcelled get
            // its defaults before the stored ones are read in.
            MediaImage item = new MediaImage();
            item.id = source.readLong();
            item.path = source.readString();
            item.size = source.readLong();
            item.displayName = source.readString();
            item.thumbnail = source.readInt() == 1;
            item.mimeType = source.readString();
            item.sequence = source.readInt();
            item.width = source.readLong();
            item.height = source.readLong();
            return item;
        }

        @Override
        public MediaImage[] newArray(int size) {
            return new MediaImage[size];
        }
    };
}
