/*
 * A ViewPager adapter that makes one PasterPageContentView per child of the category directory,
 * with tabs titled by the node names. It listens to the category's child list through
 * PagerAdapterListChangedCallback, so the page count follows that list. pageViews holds the live
 * pages, added in instantiateItem and removed in destroyItem. When a page becomes the primary
 * item, its directory is asked to load, so content is requested as the user reaches each page.
 */
package com.taobao.taopai.business.module.capture;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.databinding.PagerAdapterListChangedCallback;
import com.taobao.taopai.dlc.CategoryDirectory;
import com.taobao.taopai.dlc.ContentNode;
import com.taobao.taopai.dlc.StyleContentDirectory;

import java.util.ArrayList;
import java.util.List;

public class PasterPagerAdapter extends PagerAdapter {
    private final PagerAdapterListChangedCallback listCallback;
    private final CategoryDirectory categoryDirectory;
    private final CatalogNavigation navigation;

    List<PasterPageContentView> pageViews = new ArrayList<>();
    private TaopaiParams params;

    public PasterPagerAdapter(TaopaiParams params, CatalogNavigation navigation) {
        this.categoryDirectory = navigation.getCategoryDirectory();
        this.navigation = navigation;
        this.params = params;

        listCallback = new PagerAdapterListChangedCallback(this);
        categoryDirectory.getChildNodes().addOnListChangedCallback(listCallback);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the PasterPageContentView returned from instantiateItem, so its view field is
        // the view to remove.
        final PasterPageContentView view = (PasterPageContentView) object;
        container.removeView(view.view);
        pageViews.remove(object);
    }

    @Override
    public int getCount() {
        return categoryDirectory.getChildNodes().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final ContentNode node = categoryDirectory.getChildNodes().get(position);
        return node.getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Assumes every category child is a StyleContentDirectory.
        final StyleContentDirectory directory = (StyleContentDirectory) categoryDirectory.getChildNodes().get(position);
        final PasterPageContentView pageContentView = PasterPageContentView.create(container, params, directory, navigation);
        container.addView(pageContentView.view);

        pageViews.add(pageContentView);

        return pageContentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page objects are keys; a view matches only the page object that owns it.
        return object instanceof PasterPageContentView ? ((PasterPageContentView) object).view == view : false;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Called whenever the pager settles its current page, so loadContent can be requested
        // again for a page already shown.
        super.setPrimaryItem(container, position, object);
        // request paster list

        if (object instanceof PasterPageContentView) {
            ((PasterPageContentView) object).requestMaterial();
        }
    }

}
