/*
 * Fills one list row per album in a cursor. Each row becomes a MediaAlbums, whose localized name,
 * image count and cover thumbnail go into the views of an inflated item layout. newView only
 * inflates the layout, and bindView does all of the data work, so a recycled row is fully refilled
 * on every bind.
 */
package com.taobao.taopai.business.image.album.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.album.entities.MediaAlbums;

public class AlbumAdapter extends CursorAdapter {

    /**
     * Context from the constructor, used to resolve the strings shown in each row.
     */
    private Context mContext;

    private ImageOptions mOptions;

    {
        // The instance initializer runs before either constructor body, so both constructors share
        // one set of thumbnail options: scale to fit, at most 300 by 300.
        mOptions = new ImageOptions.Builder()
                .setScaleToFit()
                .setMaxSizeCompat(300, 300)
                .build();
    }

    public AlbumAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mContext = context;
    }

    public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // fromCursor reads the current row by column name, so the cursor must expose the bucket
        // id, bucket display name, data and "count" columns.
        MediaAlbums mediaAlbums = MediaAlbums.fromCursor(cursor);
        TextView displayName = (TextView) view.findViewById(R.id.album_display_name);
        displayName.setText(mediaAlbums.getLocalizedName(mContext));

        TextView total = (TextView) view.findViewById(R.id.album_total);
        // The localized format string gets the album's image count as its only argument.
        total.setText(String.format(mContext.getString(R.string.taopai_pissarro_album_total), mediaAlbums.getCount()));

        ImageView cover = (ImageView) view.findViewById(R.id.album_cover);
        Pissarro.getImageLoader().display(
                mediaAlbums.getCoverPath(),
                mOptions,
                cover);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned row itself.
        return LayoutInflater.from(context).inflate(R.layout.taopai_album_item, parent, false);
    }
}
