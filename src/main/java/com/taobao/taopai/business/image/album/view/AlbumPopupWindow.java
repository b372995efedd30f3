/*
 * Shows the album list in a sliding popup and keeps it fed from AlbumLoaderHelper. Loading starts
 * only when showAsDropDown registers this window as the helper's callback, after which cursors go
 * straight into the adapter. Dismissing the popup destroys the loader, so each showing loads
 * afresh.
 */
package com.taobao.taopai.business.image.album.view;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.album.adapter.AlbumAdapter;
import com.taobao.taopai.business.image.album.loader.AlbumLoaderHelper;

public class AlbumPopupWindow implements AlbumLoaderHelper.LoaderCallback {

    private PopupWindow mPopupWindow;
    private View mContentView;
    private AlbumAdapter mAdapter;
    private ListView mListView;
    private AlbumLoaderHelper mLoaderHelper;
    private PopupWindow.OnDismissListener mOnDismissListener;

    public AlbumPopupWindow(FragmentActivity activity) {
        mPopupWindow = new AnimationPopupWindow(activity);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView = LayoutInflater.from(activity).inflate(R.layout.taopai_album_popup_window , null);
        mPopupWindow.setContentView(mContentView);
        mListView = (ListView)mContentView.findViewById(R.id.list);
        // The adapter starts with no cursor, and onLoadFinished swaps in the loaded one.
        mAdapter = new AlbumAdapter(activity, null , false);
        mListView.setAdapter(mAdapter);
        mLoaderHelper = new AlbumLoaderHelper(activity);
        // A non-null background together with outside-touchable and focusable lets a touch outside
        // the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xff));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // AnimationPopupWindow dismisses only after its slide-out ends, so this runs after
                // the animation.
                mLoaderHelper.destory();
                if(null != mOnDismissListener) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    public AlbumAdapter getAdapter() {
        return mAdapter;
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    @Override
    public void onLoadFinished(Cursor data) {
        // swapCursor hands back the previous cursor without closing it, and the loader owns the
        // cursors it delivered.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset() {
        mAdapter.swapCursor(null);
    }

    public void setHeight(int height) {
        mPopupWindow.setHeight(height);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }


    public void showAsDropDown(View anchor) {
        // Registering the callback starts the album loader, or recreates it after an earlier
        // dismiss destroyed it.
        mLoaderHelper.setCallback(AlbumPopupWindow.this);
        mPopupWindow.showAsDropDown(anchor , 0 , 0);
    }
}
