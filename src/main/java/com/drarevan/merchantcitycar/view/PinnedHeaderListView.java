/*
 * Draws a section header over the top of a list, with its state, content and fade chosen by the
 * adapter for the first visible position. The header is measured and laid out along with the list
 * and drawn after the rows in dispatchDraw. onLayout re-evaluates it on each layout pass, and
 * callers may also call controlPinnedHeader directly. The adapter must implement
 * PinnedHeaderAdapter, because setAdapter casts it.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 标题固定的列表：顶部画一个分组标题（如月份），由适配器决定显示、隐藏或被下一组顶上去。
 * 可放在 PullToRefreshLayout 里上拉、下拉。
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        /** 0: 不显示, 1: 显示, 2: 被下一组顶上去 */
        int getPinnedHeaderState(int position);

        /**
         * alpha runs from 0 to 255; the adapter fills headerView for the given position and may
         * apply the alpha.
         */
        void configurePinnedHeader(View headerView, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;
    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    /**
     * Set by controlPinnedHeader and read by dispatchDraw; state 0 clears it.
     */
    private boolean mHeaderVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeader(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // A fading edge would shade the pinned header, so it is turned off while a header is
            // set.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement PinnedHeaderAdapter throws ClassCastException here.
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it has to be measured explicitly before
            // its measured size is used.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    public void controlPinnedHeader(int position) {
        if (mHeaderView == null || mAdapter == null) {
            return;
        }
        int height = mHeaderView.getMeasuredHeight();
        switch (mAdapter.getPinnedHeaderState(position)) {
            case 0:
                mHeaderVisible = false;
                break;
            case 1:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Lays it out again only if an earlier push moved it, so there is no extra layout
                // on every call.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), height);
                }
                mHeaderVisible = true;
                break;
            case 2:
                View first = getChildAt(0);
                if (first == null) {
                    break;
                }
                // 本组最后一行的底边把标题往上推，越往上越透明
                int bottom = first.getBottom();
                // Example: header height 40 and first row bottom 25 give y = -15 and alpha 255 *
                // 25 / 40 = 159 by integer division; once the bottom reaches 40, the header sits
                // at 0 and is fully opaque.
                int y = bottom < height ? bottom - height : 0;
                int alpha = bottom < height ? MAX_ALPHA * (height + y) / height : MAX_ALPHA;
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), height + y);
                }
                mHeaderVisible = true;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after the rows so it covers them, even though the header is never added as a
            // child.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
