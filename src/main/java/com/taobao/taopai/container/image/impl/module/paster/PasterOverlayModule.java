/*
 * Flattens saved sticker tracks into one bitmap for export, and also supplies the overlay fragment
 * and holds the owning group. merge loads each track's image asynchronously, and each load ends in
 * drawPaster or skipPaster. Both run under one shared lock and increment a shared counter, and
 * whichever call completes the last item passes the finished bitmap to the callback. drawPaster
 * places a sticker by building a scale-then-rotate matrix, letting fitRotatedBounds shift it to a
 * fixed offset, and then moving the canvas to the track's position.
 */
package com.taobao.taopai.container.image.impl.module.paster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.image.edit.view.SinglePointTouchView;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.tixel.dom.v1.PasterTrack;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PasterOverlayModule extends CustomModule {
    /**
     * Set by PasterModuleGroup.createModule; the fragment uses it to register its listener.
     */
    private PasterModuleGroup moduleGroup;



    public PasterModuleGroup getModuleGroup() {
        return moduleGroup;
    }

    @Override
    protected CustomFragment createFragment() {
        return new PasterOverlayFragment();
    }

    public void setModuleGroup(PasterModuleGroup moduleGroup) {
        this.moduleGroup = moduleGroup;
    }

    /**
     * 根据rotationZ 校正bitmap 的显示
     *
     * @param left          bitmap左边未校正过的x坐标
     * @param top           bitmap顶部未校正过的y坐标
     * @param right         bitmap右边未校正过的x坐标
     * @param bottom        bitmap底部未校正过的坐标
     * @param rotation      bitmap初始旋转角度
     * @param startPointBmpWidth       控制按钮图标的宽度
     * @param startPointBmpHeight       控制按钮图标的高度
     * @param matrix        贴纸的变换的矩阵
     * @return bitmap校正后的宽高值
     */
    private Point fitRotatedBounds(int left, int top, int right, int bottom, float rotation,int startPointBmpWidth,int startPointBmpHeight, Matrix matrix) {
        // The four corners describe the unrotated box, and each is rotated about the box's center
        // by the same angle the matrix uses.
        Point p1 = new Point(left, top);//左上角的坐标
        Point p2 = new Point(right, top);//右上角的坐标
        Point p3 = new Point(right, bottom);//右下角的坐标
        Point p4 = new Point(left, bottom);//左下角的坐标

        //旋转中心点
        Point rotationCenterPoint = new Point((left + right) / 2 , (top + bottom) / 2);
        Point rotationPoint1 = SinglePointTouchView.roationPoint(rotationCenterPoint, p1, rotation);
        Point rotationPoint2 = SinglePointTouchView.roationPoint(rotationCenterPoint, p2, rotation);
        Point rotationPoint3 = SinglePointTouchView.roationPoint(rotationCenterPoint, p3, rotation);
        Point rotationPoint4 = SinglePointTouchView.roationPoint(rotationCenterPoint, p4, rotation);

        // The width and height of the axis-aligned box that encloses the rotated corners are used
        // for centering instead of the bitmap's own size.
        int rotationBmpWidth =
                getMaxValue(rotationPoint1.x, rotationPoint2.x, rotationPoint3.x, rotationPoint4.x)
                        -
                        getMinValue(rotationPoint1.x, rotationPoint2.x, rotationPoint3.x, rotationPoint4.x);

        int rotationBmpHeight =
                getMaxValue(rotationPoint1.y, rotationPoint2.y, rotationPoint3.y, rotationPoint4.y)
                        -
                        getMinValue(rotationPoint1.y, rotationPoint2.y, rotationPoint3.y, rotationPoint4.y);

        // The midpoint of that enclosing box, found by averaging its extremes with integer
        // division.
        Point rotationBmpCenterPoint = new Point(
                (  (
                           getMaxValue(rotationPoint1.x, rotationPoint2.x, rotationPoint3.x, rotationPoint4.x)
                                   +
                           getMinValue(rotationPoint1.x, rotationPoint2.x, rotationPoint3.x, rotationPoint4.x)
                   )   /  2

                ),
                (  (
                           getMaxValue(rotationPoint1.y, rotationPoint2.y, rotationPoint3.y, rotationPoint4.y)
                           +
                           getMinValue(rotationPoint1.y, rotationPoint2.y, rotationPoint3.y, rotationPoint4.y)
                   )    /  2

                )
        );

        // Moves the already rotated bitmap so the box's center lands at half a button plus half
        // the box on each axis. Unrotated, a 100x50 bitmap at scale 1 has padded bounds (-10,-10)
        // to (110,60), a 120x70 box centered at (50,25), so the shift is (buttonWidth/2 + 10,
        // buttonHeight/2 + 10).
        matrix.postTranslate(  ( startPointBmpWidth / 2) + ( rotationBmpWidth / 2  -  rotationBmpCenterPoint.x),  (startPointBmpHeight / 2  + (rotationBmpHeight / 2-  rotationBmpCenterPoint.y)));
        // The caller centers the sticker on its track position using this size.
        return new Point(rotationBmpWidth,rotationBmpHeight);
    }


    /**
     * Runs from an image-load callback; the startPointBmp sizes received here are the
     * control-button size from merge, not the canvas size.
     */
    void   drawPaster(Object lock,Canvas canvas,PasterTrack item,final int startPointBmpWidth,final int startPointBmpHeight,
                             AtomicInteger currentCount, List data, ImageMergeCallback callback,
                             Bitmap mergeResult, BitmapDrawable drawable) throws Exception {
        // This is the lock that merge created, so draws onto the shared canvas and updates to the
        // counter never interleave within one merge.
        synchronized (lock) {
            //旋转过后 一定要 save restore
            canvas.save();


            Matrix matrix = new Matrix();
            // Scaling first and then rotating about the center of the scaled bitmap turns the
            // sticker in place rather than about its top-left corner.
            matrix.setScale(item.getScale(), item.getScale());

            matrix.postRotate(item.getRotationZValue() % 360
                    ,(drawable.getBitmap().getWidth() * item.getScale())/2f
                    ,(drawable.getBitmap().getHeight() * item.getScale())/2f);
            // The bounds are widened by 10 px on every side before the rotated box is measured.
            Point rotationBmpWidthAndHeight= fitRotatedBounds(-10,-10,(int)(drawable.getBitmap().getWidth() * item.getScale()) + 10,(int)(drawable.getBitmap().getHeight() * item.getScale()) + 10,item.getRotationZValue(),startPointBmpWidth,startPointBmpHeight,matrix);
            // Puts the box's top-left corner half a box plus 35 px up and left of the track
            // position; for the 120x70 box at position (300,200), the origin moves to (205,130).
            canvas.translate(item.getPosition().x - (rotationBmpWidthAndHeight.x / 2) - 35,item.getPosition().y - (rotationBmpWidthAndHeight.y / 2) - 35);
            canvas.drawBitmap(drawable.getBitmap(), matrix, null);
            // restore undoes the translate, so the next sticker starts from the canvas origin.
            canvas.restore();
            currentCount.getAndIncrement();

            // Only the call that brings the count to the list size fires the callback, so with
            // three tracks it fires once, after the third draw or skip.
            if (currentCount.get() == data.size()) {
                if (callback != null) callback.onMerged(mergeResult);
            }
        }
    }

    /**
     * Counts a track whose image failed to load or draw, so the callback still fires; the bitmap
     * is then delivered without that sticker.
     */
    private void skipPaster(Object lock, AtomicInteger currentCount, List data, ImageMergeCallback callback, Bitmap mergeResult) {
        synchronized (lock) {
            if (currentCount.incrementAndGet() == data.size()) {
                if (callback != null) callback.onMerged(mergeResult);
            }
        }
    }

    /**
     * Sorts the argument array in place through the list view from Arrays.asList and returns the
     * last element; called with no arguments, list.get(-1) throws.
     */
    public int getMaxValue(Integer... values){
        List<Integer> list = Arrays.asList(values);//把数组转换成了一个集合
        Collections.sort(list); //使用排序对不确定的数据进行排序操作
        return list.get(list.size()-1);//排序完成后，直接返回长度确定位置就行了
    }


    /**
     * Uses the same sort and returns the first element; here both helpers are only called with
     * four corner coordinates.
     */
    public int getMinValue(Integer... values){
        List<Integer> list = Arrays.asList(values);//把数组转换成了一个集合
        Collections.sort(list); //使用排序对不确定的数据进行排序操作
        return list.get(0);//排序完成后，直接返回长度确定位置就行了
    }


    /**
     * Does nothing, and never calls the callback, unless data is a non-empty List whose first
     * element is a PasterTrack.
     */
    @Override
    public void merge(int apiVersion, Context context, int startPointBmpWidth, int startPointBmpHeight, Object data, ImageMergeCallback callback) {
        // Each merge call gets its own lock, so separate merges do not block each other. Java
        // monitors are reentrant, so a load that completes synchronously on this thread can still
        // enter drawPaster while this block holds the lock.
        final Object lock = new Object();
        synchronized (lock) {
            if (data instanceof List) {
                List list = (List) data;

                if (list.size() > 0 && list.get(0) instanceof PasterTrack) {
                    // The output bitmap has the size the caller passed in, and wherever no sticker
                    // is drawn its ARGB pixels stay transparent.
                    Bitmap mergeResult = Bitmap.createBitmap(startPointBmpWidth,startPointBmpHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mergeResult);

                    Drawable delete = context.getResources().getDrawable(R.drawable.taopai_icon_delete);
                    Drawable rotate = context.getResources().getDrawable(R.drawable.taopai_icon_scale);


                    // The smaller of the two control icons' sizes serves as the button size that
                    // drawPaster and fitRotatedBounds offset by.
                    final int deleteBtnWidth  = Math.min(delete.getIntrinsicWidth() , rotate.getIntrinsicWidth());

                    final int deleteBtnHeight = Math.min(delete.getIntrinsicHeight() , rotate.getIntrinsicHeight());


                    // Counts the tracks that have been drawn or skipped, and is shared by every
                    // load callback of this merge.
                    AtomicInteger currentCount = new AtomicInteger();
                    List<PasterTrack> listData = (List<PasterTrack>) data;
                    for (PasterTrack pasterTrack : listData) {
                        ImageOptions options = new ImageOptions.Builder().build();
                        // Stickers are drawn in the order their loads complete, which decides how
                        // overlapping stickers stack.
                        ImageSupport.getImageBitmap(pasterTrack.getSourceUri(), options).subscribe(
                                imageBitmapDrawable -> {
                                    try {
                                        drawPaster(lock,canvas,pasterTrack,deleteBtnWidth,deleteBtnHeight,currentCount,list,callback,mergeResult,imageBitmapDrawable);
                                    } catch (Exception e) {
                                        // A draw that throws is counted as skipped, so the count
                                        // still reaches the list size.
                                        skipPaster(lock,currentCount,list,callback,mergeResult);
                                    }
                                },
                                throwable -> skipPaster(lock,currentCount,list,callback,mergeResult)

                        );
                    }

                }



            }


        }

    }


}
