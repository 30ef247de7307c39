/*
 * Builds one header view per pager page and keeps that strip in step with a ViewPager. Headers are
 * built only inside setViewPager, so the icon provider, even distribution and custom tab view must
 * be set before it is called. Each page scroll and selection goes both to TabStrip.onPageScrolled,
 * which marks the selected child and stores the position and fraction its onDraw uses for the
 * underline, and to scrollToTab, which moves the strip so that header stays in view. A header tap
 * goes the other way, through setCurrentItem, and comes back as these same events.
 */
package sk.ixrenex.android.groupin.core.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconDrawable;

import sk.ixrenex.android.groupin.R;

/**
 * A strip of tab headers above a ViewPager: one header per page with its title and icon, the
 * selected one underlined. A tap on a header selects its page; a swipe moves the underline.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the icon of each tab.
     */
    public interface TabIconProvider {
        Icon getTabIcon(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabIconProvider tabIconProvider;
    /**
     * When true, each header gets width 0 and weight 1, so all headers split the strip width
     * equally.
     */
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabIconProvider(TabIconProvider tabIconProvider) {
        this.tabIconProvider = tabIconProvider;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * @param layoutResId layout of one tab header
     * @param textViewId  the TextView in it that shows the title and icon
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // populateTabStrip inflates this layout and looks up this id for every page, so both must
        // be set before setViewPager.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Removing the old headers first lets a repeated call rebuild the strip from the new
        // pager's adapter instead of appending to it.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter. The page count is read only here, so a page
        // added later gets no header until setViewPager runs again.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView title = (TextView) tabView.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            // Without a provider, or with a null icon for this position, the header shows text
            // only. Otherwise the tinted icon sits above the title as its top compound drawable.
            if (tabIconProvider != null && tabIconProvider.getTabIcon(i) != null) {
                IconDrawable icon = new IconDrawable(getContext(), tabIconProvider.getTabIcon(i))
                        .colorRes(R.color.appNavBar_accentColor).actionBarSize();
                title.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            if (distributeEvenly) {
                // The cast holds because inflate was given tabStrip as the parent, which makes it
                // create LinearLayout params even though the view is not attached.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            // This final copy of i is what the click listener captures, so each header selects its
            // own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the pager's current page as selected with no offset, so the underline is right
        // before the first scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Aligns the scroll position with the header's left edge, moved by the swipe fraction.
            // For a tab at left 400 and width 200 with offset 0.5, it scrolls to x=500.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position is the page on the left during a swipe, and positionOffset runs from 0
            // to 1 towards the next page.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // The offset is reset to 0 so the underline settles exactly under the newly selected
            // header.
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of headers; it marks the selected one and draws the underline below it.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout normally skips onDraw; without this line the underline would never be
            // painted.
            setWillNotDraw(false);
            // A 3dp height in pixels; for example, density 2 gives 6 px.
            indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
            indicatorPaint.setColor(getResources().getColor(R.color.appNavBar_accentColor));
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Slides both edges towards the next header. With the selected header at 0–100, the
            // next at 100–250 and offset 0.4, the underline spans 40–160.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
