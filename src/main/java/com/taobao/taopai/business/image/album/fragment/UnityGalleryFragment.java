/*
 * Single-pick variant of the album screen: the bottom bar is hidden and tapping a grid item ends
 * the choice at once. The tap is dropped while FlowUtils reports the flow limited. In edit flow,
 * the image path goes to the edit page for request 135. Otherwise the image is compressed on a
 * task, and its path is returned through Utils.returnImagePath before the activity finishes with
 * OK.
 */
package com.taobao.taopai.business.image.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.external.FlowUtils;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.task.CompressTask;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.embed.NavSupport;

public class UnityGalleryFragment extends BasicGalleryFragment implements AdapterView.OnItemClickListener{

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MediaImage item = mImageGridFragment.getItem(i);

        if (FlowUtils.isFlowLimited()) {
            return;
        }
        if (FlowUtils.isEditFlow()) {
            Bundle bundle = new Bundle();
            bundle.putString("IMAGE_PATH", item.getPath());
            NavSupport.navigation(getContext())
                .forResult(135)
                .putExtra(bundle)
                .start(PageUrlConstants.imageEditUrl);
            return;
        }

        // The overridden onPostExecute forwards the compressed result to onImageCompressed, which
        // returns its path and closes the activity with OK.
        new CompressTask(getContext()) {
            protected void onImageCompressed(Image image) {
                super.onPostExecute(image);
                Utils.returnImagePath(UnityGalleryFragment.this.getContext(), image.getPath());
                UnityGalleryFragment.this.getActivity().setResult(Activity.RESULT_OK);
                UnityGalleryFragment.this.getActivity().finish();
            }

            @Override
            protected void onPostExecute(Image result) {
                onImageCompressed(result);
            }
        }.execute(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Case 135 falls through, so an OK from the edit page (135) or from request 136
                // both close this activity with OK. Other results are ignored.
                case 135:
                    // edit mode callback.
                case 136:
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        // Set after super so that the deferred grid commit applies it to the adapter.
        mImageGridFragment.setOnItemClickListener(this);
    }
}
