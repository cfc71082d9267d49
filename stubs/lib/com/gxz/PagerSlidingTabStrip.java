/*
 * Stand-in for guxiuzhong's PagerSlidingTabStrip (com.gxz, not served by any registry): one tab per
 * page title of the ViewPager's adapter, an underline that follows the pager while it scrolls,
 * and a click on a tab switching to its page.
 */
package com.gxz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED_COLOR = 0xFFF23030;
    private static final int NORMAL_COLOR = 0xFF666666;
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private final int lineHeight;
    private int position;
    private float positionOffset;

    /**
     * The XML attributes reach only HorizontalScrollView in this stub, and the strip's own styling
     * attributes are never read, so the underline and tab text colours stay at the fixed constants
     * above, whereas the library sets them from its declared attributes.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setColor(SELECTED_COLOR);
        lineHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(final ViewPager pager) {
        tabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // A pager without an adapter fails here with a NullPointerException in this stub, whereas
        // the library checks for a missing adapter and throws IllegalStateException.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i).toString());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {
                position = pos;
                positionOffset = offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                select(pos);
            }
        });
        select(pager.getCurrentItem());
    }

    // 选中页的标签变色并滚到可见处
    private void select(int page) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == page ? SELECTED_COLOR : NORMAL_COLOR);
        }
        position = page;
        positionOffset = 0;
        View tab = tabs.getChildAt(page);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabs.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabs.getChildAt(position + 1);
        if (next != null && positionOffset > 0) {
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
