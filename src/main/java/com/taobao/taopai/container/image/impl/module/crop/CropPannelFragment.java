/*
 * Shows the current page's merged image in a crop view, where the user can rotate it, reset it and
 * pick a fixed aspect ratio. On confirm, the cropped bitmap is written to the disk cache and the
 * page is pointed at that file. onCreate takes the image editor and plugin helper from the
 * module's editor session, and onViewCreated loads the bitmap asynchronously and wires the buttons
 * to one shared click listener. onDestroy drops any delayed confirm work still queued on the
 * handler. Both cancel and confirm end by closing the "Crop" module.
 */
package com.taobao.taopai.container.image.impl.module.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.image.edit.crop.view.PissarroCropView;
import com.taobao.taopai.business.image.edit.fragment.ImageCropFragment;
import com.taobao.taopai.business.image.external.AspectRatio;
import com.taobao.taopai.business.image.external.Constants;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.container.edit.mediaeditor.ImageEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;
import com.taobao.taopai.logging.Log;

public class CropPannelFragment extends CustomFragment<CropPannelModule> {

    /**
     * Used to close the "Crop" module on cancel and after confirm.
     */
    private PluginCompat mPluginCompat;

    private ImageEditor mImageEditor;

    private PissarroCropView mCropView;
    private RadioGroup mRadioGroup;

    /**
     * Created in onViewCreated and cleared in onDestroy. It runs the delayed confirm step, so
     * confirm can only work once the view exists.
     */
    private Handler mHandler;
    private View mBottomImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the module attached by onCreate, since both the editor and the plugin helper come
        // from its editor session.
        mImageEditor = getModule().getEditorSession().getImageEditor();
        mPluginCompat = new PluginCompat(getModule().getEditorSession());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // here.
        return inflater.inflate(R.layout.ly_crop_panel, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            // Removes a pending delayed confirm runnable, so it cannot save or close the module
            // after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropView = (PissarroCropView) view.findViewById(R.id.crop_image);
        mHandler = new Handler();
        AspectRatio ratio = Pissarro.getInstance().getConfig().getAspectRatio();
        // A configured ratio is applied only when both sides are positive, which also keeps the
        // division below from using zero. Otherwise the crop view keeps its own default.
        if(ratio != null && ratio.getAspectRatioX() > 0 && ratio.getAspectRatioY() > 0){
            mCropView.getOverlayView().setFreestyleCropMode(0);
            // Multiplying by 1f forces float division: X 3 and Y 4 give 0.75 instead of the
            // integer 0.
            mCropView.getCropImageView().setTargetAspectRatio(ratio.getAspectRatioX() * 1f / ratio.getAspectRatioY());
            mCropView.getCropImageView().setImageToWrapCropBounds(false);
        }
        // The progress shown here is dismissed in the merge callback, whether or not a usable
        // bitmap arrives.
        showProgress();
        mImageEditor.getMergeBitmap(mImageEditor.getCurrentPage(), new ImageMergeCallback() {
            @Override
            public void onMerged(Bitmap bitmap) {
                dismissProgress();
                // A null or recycled result leaves the crop view without an image.
                if( bitmap != null && !bitmap.isRecycled() ) {
                    mCropView.getCropImageView().setImageBitmap(bitmap);
                }
            }
        });
        //旋转按钮
        view.findViewById(R.id.rorate).setOnClickListener(clickListener);
        //清除按钮
        view.findViewById(R.id.reset).setOnClickListener(clickListener);
        //取消按钮
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        //确认按钮
        view.findViewById(R.id.confirm).setOnClickListener(clickListener);

        //size选择
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_size);
        // Turning off state saving stops the framework from restoring an old checked button, so
        // the selection comes only from this code and from user clicks.
        mRadioGroup.setSaveEnabled(false);

        mBottomImage = view.findViewById(R.id.bottom_image);

        // 拦截底部区域的点击
        mBottomImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // With cut ratios off, the whole group is hidden and none of its buttons get listeners.
        if (!getModule().getTaopaiParams().enableCutRatio) {
            mRadioGroup.setVisibility(View.GONE);
        } else {
            //size 9:16
            view.findViewById(R.id.radioButton_size_9).setOnClickListener(clickListener);
            //size 1:1
            view.findViewById(R.id.radioButton_size_1).setOnClickListener(clickListener);
            //size 16:9
            view.findViewById(R.id.radioButton_size_16).setOnClickListener(clickListener);
            //size 3:4
            view.findViewById(R.id.radioButton_size_34).setOnClickListener(clickListener);

            // As with the group, the framework does not restore each button's checked state.
            view.findViewById(R.id.radioButton_size_9).setSaveEnabled(false);
            view.findViewById(R.id.radioButton_size_1).setSaveEnabled(false);
            view.findViewById(R.id.radioButton_size_16).setSaveEnabled(false);
            view.findViewById(R.id.radioButton_size_34).setSaveEnabled(false);
            // Each button stays visible only if its bit is among the allowed ratios: bit 0 for
            // 9:16, bit 1 for 1:1, bit 2 for 16:9 and bit 3 for 3:4.
            if (!getModule().getTaopaiParams().hasAspectRatio(1 << 1)) {
                view.findViewById(R.id.radioButton_size_1).setVisibility(View.GONE);
            }
            if (!getModule().getTaopaiParams().hasAspectRatio(1 << 0)) {
                view.findViewById(R.id.radioButton_size_9).setVisibility(View.GONE);
            }
            if (!getModule().getTaopaiParams().hasAspectRatio(1 << 2)) {
                view.findViewById(R.id.radioButton_size_16).setVisibility(View.GONE);
            }
            if (!getModule().getTaopaiParams().hasAspectRatio(1 << 3)) {
                view.findViewById(R.id.radioButton_size_34).setVisibility(View.GONE);
            }

            if (-2 == (1 << 3)) {
                if(view.findViewById(R.id.radioButton_size_34).getVisibility() != View.GONE){
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_34);

                    view.findViewById(R.id.radioButton_size_34).performClick();
                }
            } else if (-2 == (1 << 0)) {
                if (view.findViewById(R.id.radioButton_size_9).getVisibility() != View.GONE) {
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_9);

                    view.findViewById(R.id.radioButton_size_9).performClick();
                }
            } else if (-2 == (1 << 1)) {
                if (view.findViewById(R.id.radioButton_size_1).getVisibility() != View.GONE) {
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_1);

                    view.findViewById(R.id.radioButton_size_1).performClick();
                }
            } else if (-2 == (1 << 2)) {
                if (view.findViewById(R.id.radioButton_size_16).getVisibility() != View.GONE) {
                    mRadioGroup.clearCheck();
                    mRadioGroup.check(R.id.radioButton_size_16);

                    view.findViewById(R.id.radioButton_size_16).performClick();
                }
            }
        }
    }

    /**
     * Shared by every button in the panel and dispatched on the view id. As a field initializer it
     * already exists when onViewCreated attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.rorate){
                // Each click turns the crop view a quarter turn.
                mCropView.rotateByAngle(-90);
            }else if(id == R.id.cancel){
                // Cancel closes the module without changing the page image.
                mPluginCompat.closeImageEditorModule("Crop");
            }else if(id == R.id.confirm){
                showProgress();
                // Confirm waits 1000 ms on the handler before cropping, and the progress shown
                // just before covers that wait.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        Bitmap bitmap = mCropView.getCroppedBitmap();
                        // Without a usable crop, the page keeps its old image and the module just
                        // closes.
                        if( bitmap == null || bitmap.isRecycled() ) {
                            Log.e(ImageCropFragment.class.getName(), "null bitmap");
                            mPluginCompat.closeImageEditorModule("Crop");
                            return;
                        }
                        //先存储到文件系统，再设置为当前页的图片
                        long time = System.currentTimeMillis();
                        // The file name is the current millis plus this runnable's hash code: 1700
                        // plus 42 gives "1742".
                        time += this.hashCode();
                        String fileName = String.valueOf(time);
                        // The save must come first, because the page is pointed at the returned
                        // path, not at the in-memory bitmap.
                        String filePath = DiskLruCacheHelper.saveBitmap(getContext(), bitmap, fileName);
                        mImageEditor.setImagePath(mImageEditor.getCurrentPage(), filePath);
                        if( bitmap != null && !bitmap.isRecycled() ){
                            // The bitmap is recycled once written, because the page now reads its
                            // image from the file.
                            bitmap.recycle();
                        }
                        //关闭裁剪界面
                        mPluginCompat.closeImageEditorModule("Crop");
                        // The confirm is tracked only after the save path, not on the null-bitmap
                        // path.
                        Constants.Statictis.trackCropConfirm(true);
                    }
                }, 1000);
            }else if(id == R.id.reset){
                // Reset is handed to the crop view.
                mCropView.reset();
            }else if(id == R.id.radioButton_size_9){
                // Each ratio button checks itself explicitly, then sets a fixed target ratio. For
                // 9:16 that is 9 / 16 = 0.5625.
                mRadioGroup.check(R.id.radioButton_size_9);
                mCropView.getOverlayView().setFreestyleCropMode(0);
                mCropView.getCropImageView().setTargetAspectRatio(0.5625f);
                mCropView.getCropImageView().setImageToWrapCropBounds(false);
            }else if(id == R.id.radioButton_size_1){
                mRadioGroup.check(R.id.radioButton_size_1);
                mCropView.getOverlayView().setFreestyleCropMode(0);
                // For 1:1 the ratio is 1.0.
                mCropView.getCropImageView().setTargetAspectRatio(1.0f);
                mCropView.getCropImageView().setImageToWrapCropBounds(false);
            }else if(id == R.id.radioButton_size_16){
                mRadioGroup.check(R.id.radioButton_size_16);
                mCropView.getOverlayView().setFreestyleCropMode(0);
                // For 16:9 the ratio is 16 / 9 ≈ 1.7777778.
                mCropView.getCropImageView().setTargetAspectRatio(1.7777778f);
                mCropView.getCropImageView().setImageToWrapCropBounds(false);
            }else if(id == R.id.radioButton_size_34){
                mRadioGroup.check(R.id.radioButton_size_34);
                mCropView.getOverlayView().setFreestyleCropMode(0);
                // For 3:4 the ratio is 3 / 4 = 0.75.
                mCropView.getCropImageView().setTargetAspectRatio(0.75f);
                mCropView.getCropImageView().setImageToWrapCropBounds(false);
            }
        }
    };

}
