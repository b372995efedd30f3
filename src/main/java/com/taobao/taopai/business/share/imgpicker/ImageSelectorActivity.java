/*
 * Shows each image file the media store lists, newest first, in a four-column grid, and returns
 * the chosen paths to the caller under ImageSelector.EXTRA_RESULT. Its settings come from the
 * static ImageSelector.config, which open sets before starting the activity and which deliver
 * clears. In multi-select, a tap toggles a path in selected, up to maxSize, and the done button
 * returns the list. Otherwise a tap returns one path at once, first swapped for a centre crop
 * saved in the cache dir when cropping is asked for.
 */
package com.taobao.taopai.business.share.imgpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.taopai.business.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's images. A tap picks one (or toggles it in multi-select, confirmed with
 * the done button); a single pick is cropped to the asked aspect ratio, around its centre.
 */
public class ImageSelectorActivity extends Activity {

    private ImageConfig config;
    private final List<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config lives in a static field because its image loader can't travel in an Intent.
        // If that field is null, for example after the process was recreated, the activity closes
        // without setting a result.
        config = ImageSelector.config;
        if (config == null) {
            finish();
            return;
        }
        setContentView(R.layout.taopai_activity_image_selector);
        loadImages();
        RecyclerView grid = findViewById(R.id.rv_taopai_image_selector);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(new ImageAdapter());
        View done = findViewById(R.id.btn_taopai_image_selector_done);
        // The done button only shows in multi-select; a single select returns on the tap itself.
        done.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(selected);
            }
        });
    }

    private void loadImages() {
        // Only the DATA column, the file path, is read, ordered by date added with the newest
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose path is not an existing regular file, are left out
                // of the grid.
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    void onImageClick(String path) {
        if (config.multiSelect) {
            // remove returns true when the path was already selected, which unselects it.
            // Otherwise the path is added only while fewer than maxSize are selected, so a tap
            // past the limit does nothing.
            if (!selected.remove(path) && selected.size() < config.maxSize) {
                selected.add(path);
            }
            return;
        }
        String result = path;
        // Cropping needs both aspect values above zero; if writing the crop fails, the uncropped
        // path is returned instead.
        if (config.crop && config.aspectX > 0 && config.aspectY > 0) {
            try {
                result = crop(path);
            } catch (IOException e) {
                result = path;
            }
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(result);
        deliver(picked);
    }

    private String crop(String path) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        // Finds the largest aspectX:aspectY box: start from the full width, and if the height that
        // needs is taller than the image, use the full height instead. For example, a 4000x3000
        // image at 1:1 gives ch 4000, which is more than 3000, so the box is 3000x3000 at an
        // offset of (500, 0).
        int ch = w * config.aspectY / config.aspectX;
        if (ch > h) {
            ch = h;
            cw = h * config.aspectX / config.aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        // The crop is scaled only when both output sizes are positive, so -1 or 0 keeps the
        // cropped size.
        if (config.outputX > 0 && config.outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, config.outputX, config.outputY, true);
        }
        // The file name carries the current time, so each new crop gets a name of its own in the
        // cache dir.
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            stream.close();
        }
        return out.getAbsolutePath();
    }

    private void deliver(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelector.EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        // Clearing the static config here means a later open starts from the config it is given.
        ImageSelector.config = null;
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Each cell is a quarter of the screen width, to match the four columns of the grid.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String path = images.get(position);
            ImageView view = (ImageView) holder.itemView;
            // The click listener is set again on each bind, so a recycled view picks the path of
            // its new position.
            config.imageLoader.displayImage(view.getContext(), path, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
