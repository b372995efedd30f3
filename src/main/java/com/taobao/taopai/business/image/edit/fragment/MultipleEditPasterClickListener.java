/*
 * Handles taps on pasters in the pager. A tap is refused once the current label group holds the
 * maximum number of stickers. Otherwise the paster URL is recorded in the fragment params, its
 * image is loaded asynchronously, and the result becomes a sticker. It reads and changes the
 * fragment's package-private fields directly.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.adapter.PasterPagerAdapter;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.util.UgcExtraUtils;
import com.taobao.taopai.embed.ImageSupport;

class MultipleEditPasterClickListener implements PasterPagerAdapter.OnPasterClickListener {
  final ImageMultipleEditFragment fragment;

  MultipleEditPasterClickListener(ImageMultipleEditFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPasterClick(Paster paster) {
    // With a maximum of 5 and 5 stickers already added, the tap is refused. The toast appears only
    // while a context exists, but the tap is refused either way.
    if (fragment.getAddedStickerCount(fragment.mCurrentLabelGroup) >= fragment.mConfig.getMaxStickerCount()) {
      Context context = fragment.getContext();
      if (context != null) {
        ToastUtil.showToast(context, R.string.taopai_pissarro_maximum_sticker, fragment.mConfig.getMaxStickerCount());
        return;
      }
      return;
    }
    // The paster is recorded before loading, so it stays recorded even if the image load fails.
    UgcExtraUtils.addPaster(fragment.params, paster.getImgUrl());
    ImageOptions options = new ImageOptions.Builder().build();
    ImageSupport.getImageBitmap(paster.getImgUrl(), options)
        .subscribe(new MultipleEditPasterClickBitmapConsumer(this, paster), MultipleEditPasterClickErrorConsumer.INSTANCE);
  }

  static final void ignorePasterLoadError(Throwable error) throws Exception {
  }

  final void addPasterSticker(Paster paster, BitmapDrawable drawable) throws Exception {
    fragment.showBottomAdsorbFragment();
    // If the image view and label group sizes differ, the group is aligned first. Posting defers
    // that work to a later pass of the UI message queue.
    if (fragment.mCurrentFeatureGPUImageView.getWidth() != fragment.mCurrentLabelGroup.getWidth()
        || fragment.mCurrentFeatureGPUImageView.getHeight() != fragment.mCurrentLabelGroup.getHeight()) {
      fragment.mCurrentFeatureGPUImageView.post( new MultipleEditPasterStickerAdder(this, drawable, paster));
      return;
    }
    View stickerView = fragment.addStickerView(fragment.mCurrentLabelGroup, drawable.getBitmap());
    if (stickerView != null) {
      // The tag links the sticker view back to the paster it came from.
      stickerView.setTag(paster);
    }
  }
}
