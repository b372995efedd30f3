/*
 * Prepares one picked image for output on a background thread. compressImage keeps the source file
 * when the original format is to be kept, or when the image already fits the compress size with no
 * rotation. Otherwise it decodes the image subsampled, rotates it upright and saves it to the disk
 * cache. Every return then passes through copyImageToCache, which under scoped storage copies the
 * content behind the path into the app cache directory. The result keeps the source's sequence and
 * ID so callers can put results back in order.
 */
package com.taobao.taopai.business.image.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.edit.crop.util.BitmapLoadUtils;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.util.FileUtil;
import com.taobao.taopai.utils.NormalUtil;

import java.io.File;

public class CompressTask extends AsyncTask<MediaImage, Void, Image> {

    private Context mContext;
    private Config mConfig;

    public CompressTask(Context context) {
        mContext = context;
        mConfig = Pissarro.getInstance().getConfig();
    }

    /**
     * The path is treated as a content Uri and copied only under scoped storage. Otherwise, and on
     * any failure, the image comes back with the path it came in with.
     */
    private Image copyImageToCache(Image image) {
        if (!NormalUtil.isScopedStorage()) {
            return image;
        }
        try {
            ContentResolver resolver = mContext.getContentResolver();
            AssetFileDescriptor dfd = resolver.openAssetFileDescriptor(Uri.parse(image.getPath()), "r");

            //无后缀名复制到下面这个位置，此时文件无后缀名
            File dirFile = new File(mContext.getCacheDir(), "q_copy/" + System.currentTimeMillis());
            dirFile.getParentFile().mkdirs();
            FileUtil.copyFromDescriptor(dirFile, dfd.getParcelFileDescriptor());

            image.setPath(dirFile.getAbsolutePath());
        } catch (Throwable throwable) {
            throwable.toString();
            return image;
        }
        return image;
    }

    protected Image compressImage(MediaImage... image) {
        MediaImage mediaImage = image[0];
        String path = mediaImage.getPath();
        Image imageResult = new Image();
        imageResult.setPath(path);
        imageResult.setSequence(mediaImage.getSequence());
        imageResult.id = "" + mediaImage.getId();
        //获得该图片的角度值
        int degree = Utils.getDegree(path);
        if (mConfig.isKeepOriginalFormat()) {
            if (MimeTypeCompat.isOriginalFormatType(mediaImage.getMimeType())) {
                return copyImageToCache(imageResult);
            }
        }

        // Images inside these bounds whose type is copyable and that need no rotation are passed
        // through. All others reach the full decode below.
        BitmapSize bitmapSize = BitmapSizeUtil.getCompressSize(mContext);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //解析图片的原始大小
        BitmapFactory.decodeFile(path, options);

        //如果原始图片的尺寸小于指定大小，则直接赋值给imageResult
        if (options.outWidth <= bitmapSize.getWidth()
                && options.outHeight <= bitmapSize.getHeight()) {
            if (MimeTypeCompat.isCopyableType(mediaImage.getMimeType()) && degree == 0) {//不裁切，直接复制
                return copyImageToCache(imageResult);
            }
        }

        // The first decode read only the bounds, and those bounds set the sample size. The full
        // decode then allocates only the subsampled pixels.
        options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, bitmapSize.getWidth(), bitmapSize.getHeight());
        options.inJustDecodeBounds = false;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // A nonzero degree from Utils.getDegree is baked into the pixels by redrawing the
            // bitmap through a rotation matrix with filtering.
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // The file name is the current time in milliseconds plus this task's hashCode, written
            // as a decimal number.
            String compressFileName = String.valueOf((System.currentTimeMillis() + hashCode()));
            String diskLruImagePath = DiskLruCacheHelper.saveBitmap(mContext, bitmap, compressFileName);
            imageResult.setPath(diskLruImagePath);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return copyImageToCache(imageResult);
    }

    @Override
    protected Image doInBackground(MediaImage... images) {
        return compressImage(images);
    }
}
