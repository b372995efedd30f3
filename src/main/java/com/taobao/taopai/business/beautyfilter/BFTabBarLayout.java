/*
 * A header of three TextView tabs kept in step with a ViewPager. init inflates the tab layout into
 * this LinearLayout and sends clicks on tabs one, two and three to pages 0, 1 and 2. setViewPager
 * stores the pager and registers a page-change listener, and that listener marks the tab matching
 * the selected page. setTabOne, setTabTwo and setTabThree each set a title and make that tab
 * visible. setViewPager has to run before any tab is clicked, because the click listener reads the
 * viewPager field.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;

/**
 * 美颜/滤镜/美型 顶部tab栏
 */

public class BFTabBarLayout extends LinearLayout {
    /**
     * Assigned only by setViewPager; null before that call.
     */
    private ViewPager viewPager;

    private TextView tabOneTextView;
    private TextView tabTwoTextView;
    private TextView tabThreeTextView;

    public BFTabBarLayout(Context context) {
        super(context);
        init(context);
    }

    public BFTabBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // parent is this view itself.
        View parent = inflater.inflate(R.layout.layout_bf_tabbar, this);
        tabOneTextView = (TextView) parent.findViewById(R.id.tab_one_textview);
        tabTwoTextView = (TextView) parent.findViewById(R.id.tab_two_textview);
        tabThreeTextView = (TextView) parent.findViewById(R.id.tab_three_textview);

        tabOneTextView.setOnClickListener(tabClickListener);
        tabTwoTextView.setOnClickListener(tabClickListener);
        tabThreeTextView.setOnClickListener(tabClickListener);
    }

    public void setTabOne(String title) {
        tabOneTextView.setVisibility(VISIBLE);
        tabOneTextView.setText(title);
    }

    public void setTabThree(String title) {
        tabThreeTextView.setVisibility(VISIBLE);
        tabThreeTextView.setText(title);
    }

    public void setTabTwo(String title) {
        tabTwoTextView.setVisibility(VISIBLE);
        tabTwoTextView.setText(title);
    }

    /**
     * Calls onPageSelected(0) directly, so tab one shows as selected at once, whatever page the
     * pager is on.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        pageChangeListener.onPageSelected(0);
    }

    /**
     * Tabs map to page indexes by identity against the three stored views; any other view is
     * ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tabOneTextView) {
                viewPager.setCurrentItem(0);
            } else if (v == tabTwoTextView) {
                viewPager.setCurrentItem(1);
            } else if (v == tabThreeTextView) {
                viewPager.setCurrentItem(2);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener  = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions 0 to 2 select exactly one tab; any other position leaves the selection
            // states unchanged.
            switch (position) {
                case 0:
                    tabOneTextView.setSelected(true);
                    tabTwoTextView.setSelected(false);
                    tabThreeTextView.setSelected(false);
                    break;
                case 1:
                    tabOneTextView.setSelected(false);
                    tabTwoTextView.setSelected(true);
                    tabThreeTextView.setSelected(false);
                    break;
                case 2:
                    tabOneTextView.setSelected(false);
                    tabTwoTextView.setSelected(false);
                    tabThreeTextView.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
