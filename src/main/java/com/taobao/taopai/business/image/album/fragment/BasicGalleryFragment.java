/*
 * Hosts the album screen: a toolbar whose album title opens a drop-down album list, and an
 * ImageGridFragment in the image_grid_fragment container that shows the chosen album's media.
 * Picking an album turns the tapped cursor row into a MediaAlbums, passes it under "ALBUM" to the
 * grid's restart, closes the popup and puts the album's name in the title. The back key and the
 * toolbar home item both end the activity, and clear temp files first unless the FROM_CAMERA
 * argument was set. Subclasses call this onViewCreated first and then add their own listeners to
 * the grid.
 */
package com.taobao.taopai.business.image.album.fragment;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.album.entities.MediaAlbums;
import com.taobao.taopai.business.image.album.view.AlbumPopupWindow;
import com.taobao.taopai.business.image.edit.fragment.ActionBarFragment;
import com.taobao.taopai.business.image.util.Utils;

/**
 * Main Album List Page
 * All Media Files
 */
public class BasicGalleryFragment extends ActionBarFragment {
    /**
     * Created up front so subclasses can set listeners on it. onViewCreated swaps in the instance
     * the fragment manager already holds, if there is one.
     */
    protected ImageGridFragment mImageGridFragment = new ImageGridFragment();
    private AlbumPopupWindow mAlbumPopupWindow;
    private TextView mTextAlbumView;
    private TextView mTextUnfold;

    /**
     * Reused on each popup open. getLocationOnScreen writes x into index 0 and y into index 1.
     */
    private int[] mOutLocation = new int[2];
    private Point mScreenPoint;
    private Toolbar mToolbar;
    private boolean mFromCameraActivity;

    /**
     * Handle key back, back-press
     */
    private void handleCancelAction() {
        if (!mFromCameraActivity) {
            Utils.clearTempFiles(getContext());
        }
        getActivity().finish();
    }

    private void setupView(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        ActionBar ab = getActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setTitle(getString(R.string.taopai_pissarro_uploade_pic));

        mTextAlbumView = view.findViewById(R.id.album_name);
        View albumContainerView = view.findViewById(R.id.album_container);
        albumContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbar.getLocationOnScreen(mOutLocation);
                int yPoint = mScreenPoint.y;
                int toolBarBottom = mOutLocation[1];
                int toolBarHeight = mToolbar.getHeight();
                // The popup fills the space under the toolbar: screen point y minus the toolbar's
                // top y on screen minus its height. For example, 1920 - 72 - 168 gives 1680
                // pixels.
                mAlbumPopupWindow.setHeight(yPoint - toolBarBottom - toolBarHeight);
                mAlbumPopupWindow.showAsDropDown(mTextAlbumView);
                // The arrow turns 180 degrees while the popup is open, and the dismiss listener
                // turns it back to 0.
                mTextUnfold.animate().rotation(180f).start();
            }
        });
        mAlbumPopupWindow = new AlbumPopupWindow(getActivity());
        mAlbumPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTextUnfold.animate().rotation(0f).start();
            }
        });
        mAlbumPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items of the popup's adapter are cast to Cursor, and MediaAlbums.fromCursor
                // reads the tapped row i from it.
                Cursor cursor = (Cursor) mAlbumPopupWindow.getAdapter().getItem(i);
                MediaAlbums album = MediaAlbums.fromCursor(cursor);

                Bundle bundle = new Bundle();
                bundle.putParcelable("ALBUM", album);
                mImageGridFragment.restart(bundle);

                mAlbumPopupWindow.dismiss();
                mTextAlbumView.setText(album.getLocalizedName(getContext()));
            }
        });
        // This is set after the click listener, but the listener reads it only when the popup
        // opens, so the order here does not matter to it.
        mScreenPoint = Utils.getScreenSize(getContext());
        mTextUnfold = view.findViewById(R.id.unfold);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_image_gallery_fragment;
    }

    /**
     * Not an override, so the hosting activity must forward key events here. Returns true only for
     * back, after the activity has been told to finish, so the caller knows the key was consumed.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleCancelAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item still goes on to the superclass after the activity is told to finish.
        if (item.getItemId() == android.R.id.home) {
            handleCancelAction();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setupView(view);
        // Arguments are required, because getArguments() is read here without a check.
        mFromCameraActivity = getArguments().getBoolean("FROM_CAMERA");

        // The commit runs later, not inline, so the grid's view is built after subclasses have set
        // its listeners in their own onViewCreated. ImageGridFragment passes listeners to its
        // adapter only when its view is created.
        // A grid already held by the manager is reused and its view rebuilt in the new container.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.image_grid_fragment);
        if (existing instanceof ImageGridFragment) {
            mImageGridFragment = (ImageGridFragment) existing;
            fm.beginTransaction().detach(existing).attach(existing).commitAllowingStateLoss();
        } else {
            fm.beginTransaction()
                .add(R.id.image_grid_fragment, mImageGridFragment).commitAllowingStateLoss();
        }
    }
}
