/*
 * Builds MediaStore cursor loaders for images in the external files table, newest first by date
 * taken, either across all buckets or within one bucket. The selection string and its argument
 * array are built from the same bucket id, so the number of ? placeholders matches the arguments.
 * applyBucketFilter reuses both builders to retarget an existing loader.
 */
package com.taobao.taopai.business.image.album.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.taobao.taopai.business.image.album.entities.MediaAlbums;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.RuntimeConfiguration;

public class ImageCursorLoader extends CursorLoader {

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    /**
     * 选中文件的类型和尺寸
     */
    private static final String SELECTION_WITH_SIZE = MediaStore.Files.FileColumns.MEDIA_TYPE
            + "=?" + " AND " + MediaStore.Images.ImageColumns.SIZE+">0";
    private static final String SELECTION_NO_SIZE = MediaStore.Files.FileColumns.MEDIA_TYPE
            + "=?";

    private static final String SELECTION_BUCKET_WITH_SIZE = SELECTION_NO_SIZE + " AND " + "bucket_id=?"
            + " AND " + MediaStore.Images.ImageColumns.SIZE + ">0";
    private static final String SELECTION_BUCKET_NO_SIZE = SELECTION_NO_SIZE + " AND " + "bucket_id=?";

    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";

    /**
     * Columns read back for each image; ImageCursorHelper turns each row into a MediaImage through
     * MediaImage.fromCursor.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.SIZE,
    };
    private static final String[] SELECTION_ARGS_ALL = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
    };

    public ImageCursorLoader(Context context , String selection , String[] selectionArgs) {
        super(context , FILES_URI, PROJECTION, selection ,selectionArgs,
                SORT_ORDER);
    }

    /**
     * A configuration flag drops the _size>0 condition. Example: bucket id 42 with the flag off
     * gives media_type=? AND bucket_id=? AND _size>0.
     */
    public static String buildSelection(Context context, String bucketId){
        boolean noSize = OrangeUtil.getBooleanFromKey(context
                , RuntimeConfiguration.KEY_IMAGE_QUERY_NO_SIZE);
        if (MediaAlbums.All_BUCKET_ID.equals(bucketId)){
            return noSize ? SELECTION_NO_SIZE : SELECTION_WITH_SIZE;
        }
        return noSize ? SELECTION_BUCKET_NO_SIZE : SELECTION_BUCKET_WITH_SIZE;
    }

    public static CursorLoader createLoader(Context context, String bucketId) {
        String selection = buildSelection(context, bucketId);
        String[] selectionArgs = buildSelectionArgs(bucketId);
        return new ImageCursorLoader(context, selection, selectionArgs);
    }

    /**
     * Bucket id 42 gives the image media type and "42" as arguments, while
     * MediaAlbums.All_BUCKET_ID gives only the media type, in a shared array.
     */
    private static String[] buildSelectionArgs(String bucketId) {
        if (MediaAlbums.All_BUCKET_ID.equals(bucketId)) {
            return SELECTION_ARGS_ALL;
        }

        return new String[]{
                String.valueOf(
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                bucketId
        };
    }

    /**
     * Only changes the stored query; the rows change on the next load of this loader.
     */
    public void applyBucketFilter(String bucketId) {
        setSelection(buildSelection(getContext(), bucketId));
        setSelectionArgs(buildSelectionArgs(bucketId));
    }
}
