/*
 * Queries the external media files table for images, one row per bucket with its image count, and
 * returns that result behind a synthetic first row covering all buckets. The constructor fixes the
 * query, and loadInBackground runs it, sums the counts and merges the extra row in front. Readers
 * therefore see the combined row at position 0 and the buckets after it.
 */
package com.taobao.taopai.business.image.album.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.taobao.taopai.business.image.album.entities.MediaAlbums;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.RuntimeConfiguration;

public class AlbumCursorLoader extends CursorLoader {
    public static final String COLUMN_COUNT = "count";
    /**
     * The unbalanced parentheses are closed by the parentheses the provider places around a
     * selection, so the statement ends in GROUP BY (bucket_id) and each bucket collapses to one
     * row.
     */
    private static final String SELECTION_WITH_SIZE_GROUPED = "media_type=? AND _size>0) GROUP BY (bucket_id";
    private static final String SELECTION_NO_SIZE_GROUPED = "media_type=?) GROUP BY (bucket_id";

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private static final String SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    /**
     * Names of the synthetic row's columns, in the same order as the projection, so both parts of
     * the merged cursor expose the same columns.
     */
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            COLUMN_COUNT,
    };
    /**
     * COUNT(*) is renamed to count so the grouped rows and the synthetic row share that column
     * name.
     */
    private static final String[] PROJECTION_WITH_COUNT = {
            MediaStore.MediaColumns._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            "COUNT(*) AS " +COLUMN_COUNT,
    };
    private static final String[] SELECTION_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
    };

    public AlbumCursorLoader(Context context) {
        super(context , FILES_URI , PROJECTION_WITH_COUNT, buildSelection(context) , SELECTION_ARGS , SORT_ORDER);
    }

    private static String buildSelection(Context context){
        boolean noSize = OrangeUtil.getBooleanFromKey(context
                , RuntimeConfiguration.KEY_IMAGE_QUERY_NO_SIZE);
        // The configuration flag drops the _size>0 condition, so zero-size files are grouped and
        // counted too.
        return noSize ? SELECTION_NO_SIZE_GROUPED : SELECTION_WITH_SIZE_GROUPED;
    }
    
    @Override
    public Cursor loadInBackground() {

        Cursor rawCursor = super.loadInBackground();

        MatrixCursor allCursor = new MatrixCursor(COLUMNS);
        int sum = 0;
        String thumb = null;
        if (rawCursor != null) {
            // Example: buckets with 3 and 5 images give a sum of 8 for the combined row.
            while (rawCursor.moveToNext()) {
                int count = rawCursor.getInt(rawCursor.getColumnIndex(COLUMN_COUNT));
                sum+= count;
            }

            // The counting loop leaves the cursor past the end, so rewinding is needed to take the
            // path of the first grouped row as the thumbnail; with no rows or a null cursor, thumb
            // stays null and sum stays 0.
            if (rawCursor.moveToFirst()) {
                thumb = rawCursor.getString(rawCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        
        allCursor.addRow(new String[]{MediaAlbums.All_BUCKET_ID , MediaAlbums.All_BUCKET_ID  ,
                "All", thumb , String.valueOf(sum)});

      return new MergeCursor(new Cursor[]{allCursor , rawCursor});

    }
}
