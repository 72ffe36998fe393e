/*
 * A horizontally scrolling strip of tabs, one per page of a ViewPager adapter, kept in step with
 * the pager in both directions. setViewPager fills tabStrip so that child i stands for page i, and
 * every later lookup relies on that match. A tab click restyles the tabs and moves the pager. The
 * pager's scroll callbacks, received by pagerListener, move the SegmentIndicator and the scroll
 * position and are then passed on to any listener given to setOnPageChangeListener.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.R;

public class XSlidingTabLayout extends HorizontalScrollView {

    private enum TabType {
        CLASSIC, FAVOURITE, RECENT
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final PageChangeListener pagerListener = new PageChangeListener();
    private final SegmentIndicator tabStrip;
    /**
     * Pixels left visible before the target tab when scrolling, so the tab before it still shows.
     */
    private int tabOffset;

    public XSlidingTabLayout(Context context) {
        this(context, null);
    }

    public XSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Converts 24 dp to pixels: at density 2.0 this gives 48.
        tabOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SegmentIndicator(context);

        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gives the chosen index the active style and every other tab the inactive style; an index
     * outside the strip leaves all tabs inactive.
     */
    private void setSelectedTab(int selectedTabPos) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            if (selectedTabPos == i) {
                applyActiveTabStyle(i);
            } else {
                applyInactiveTabStyle(i);
            }
        }
    }

    private void applyActiveTabStyle(int tabPos) {
        RelativeLayout activeTab = (RelativeLayout) tabStrip.getChildAt(tabPos);
        TextView activeTabText = (TextView) activeTab.findViewById(R.id.tvTabLabel);
        activeTabText.setTextColor(getResources().getColor(R.color.white));
        activeTab.setBackgroundResource(R.drawable.tabbg);
    }

    private void applyInactiveTabStyle(int tabPos) {
        RelativeLayout inactiveTab = (RelativeLayout) tabStrip.getChildAt(tabPos);
        TextView inactiveTabText = (TextView) inactiveTab.findViewById(R.id.tvTabLabel);
        inactiveTabText.setTextColor(getResources().getColor(R.color.browsecoffeetabcolor));
        inactiveTab.setBackgroundResource(R.color.white);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the scroll position for the pager's current page when the view is attached
        // again.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Ignores indexes with no matching tab, such as page callbacks that arrive before tabs
        // exist.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the very first position is aligned flush at 0. For example, a tab whose left
            // edge is at 400 px with a tabOffset of 48 scrolls to 352.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= tabOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears old tabs and the earlier pager's listener first, so calling this again does not
        // duplicate them. A null pager leaves the strip empty.
        this.tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        this.viewPager = viewPager;

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pagerListener);
            populateTabs();
        }
    }

    /**
     * Requires the pager to have an adapter, and adds one inflated tab per adapter page, titled
     * with getPageTitle.
     */
    private void populateTabs() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.browsecoffee_tablayout_tab, tabStrip, false);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_layout_icon);
            TextView tabText = (TextView) tabView.findViewById(R.id.tvTabLabel);

            // Positions 0, 1 and 2 follow the TabType ordinals: position 0 starts active and 1 and
            // 2 start inactive. Tabs past index 2 keep the layout's default look until
            // setSelectedTab styles them.
            if (i == TabType.CLASSIC.ordinal()) {
                tabText.setTextColor(getResources().getColor(R.color.white));
                tabView.setBackgroundResource(R.drawable.tabbg);
                if (tabIcon != null) {
                    tabIcon.setBackgroundColor(Color.parseColor("#008000"));
                }
            }

            if (i == TabType.FAVOURITE.ordinal()) {
                if (tabIcon != null) {
                    tabIcon.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                tabText.setTextColor(getResources().getColor(R.color.browsecoffeetabcolor));
                tabView.setBackgroundResource(R.color.white);
            }

            if (i == TabType.RECENT.ordinal()) {
                if (tabIcon != null) {
                    tabIcon.setBackgroundColor(Color.parseColor("#FF0000"));
                }
                tabText.setTextColor(getResources().getColor(R.color.browsecoffeetabcolor));
                tabView.setBackgroundResource(R.color.white);
            }

            tabText.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    /**
     * One shared instance serves every tab. It finds the clicked tab's index by identity, styles
     * it and moves the pager to the same index.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    setSelectedTab(i);
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Receives the pager's callbacks, moves the indicator and the scroll position to follow them,
     * then forwards each one to pageChangeListener.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE, until the pager reports a state.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setSelection(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Scrolls in proportion to the swipe: with positionOffset 0.5 and a 200 px tab, the
            // strip scrolls 100 px past that tab's left edge.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTab(position);
            // While the pager is idle there is no swipe moving the indicator, so it is snapped
            // straight to the selected page.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelection(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
