/*
 * Keeps the header row of the section holding the first visible row pinned at the top of the list,
 * drawn over the rows. Every scroll callback runs updatePinned, which finds the nearest header at
 * or above the first visible row, builds and lays out a copy of it through the adapter, and works
 * out an upward offset when the next header comes close enough to push it out. dispatchDraw paints
 * the copy at that offset, and dispatchTouchEvent turns a tap on it into an item click. A data set
 * observer clears the cached copy when the adapter's data changes.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：适配器标为 pinned 的类型是分组标题，当前分组的标题固定在列表顶部，
 * 下一个标题滑上来时把它顶出去。
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * Tells which view types are section headers; isPinned passes it the type at a position.
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * Adapter position of the header that pinnedView was built for; -1 when nothing is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the pinned copy is pushed up by the next header.
     */
    private int pinnedOffset;
    private final int touchSlop;
    /**
     * A copy of a down event that landed on the pinned header, held until the gesture shows
     * whether it is a tap or a drag; it must be recycled.
     */
    private MotionEvent downEvent;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            recreatePinned();
        }

        @Override
        public void onInvalidated() {
            recreatePinned();
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so only the current adapter's
        // changes clear the pinned copy.
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(observer);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        // Drops state left from the old adapter; the pinned copy is rebuilt on the next scroll
        // callback.
        recreatePinned();
    }

    private PinnedSectionListAdapter sectionAdapter() {
        ListAdapter adapter = getAdapter();
        // Any other adapter gives null, which updatePinned treats as nothing to pin.
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    /** 数据变化后重新取标题视图（列表重新布局时会回调 onScroll） */
    private void recreatePinned() {
        pinnedView = null;
        pinnedPosition = -1;
    }

    private void updatePinned(int first, int visibleCount) {
        PinnedSectionListAdapter adapter = sectionAdapter();
        if (adapter == null || adapter.getCount() == 0 || visibleCount == 0 || first >= adapter.getCount()) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // 第一行正好是标题且完全露出时不需要固定
        View firstChild = getChildAt(0);
        // A header row whose top is at or below the top padding is fully visible already, so a
        // copy would only duplicate it.
        if (isPinned(adapter, first) && firstChild != null && firstChild.getTop() >= getPaddingTop()) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        int section = first;
        // Walks back from the first visible row to its section's header: with headers at rows 0
        // and 5 and first visible row 7, section is 5.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // Reuses the previous copy as the convert view when there is one, then measures it to
            // the list's inner width with unlimited height.
            View view = adapter.getView(section, pinnedPosition >= 0 ? pinnedView : null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // 下一个标题进入固定区域时把固定标题往上推
        pinnedOffset = 0;
        // Only the first header below the top row matters, hence the break once it is found.
        for (int i = 1; i < visibleCount && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                View next = getChildAt(i);
                // Example: padding 0, pinned height 48 and next header top 30 give over = -18, so
                // the copy is drawn 18 pixels higher; with a top of 48 or more nothing moves.
                int over = next.getTop() - getPaddingTop() - pinnedView.getHeight();
                if (over < 0) {
                    pinnedOffset = over;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            // Clips to the copy's own bounds so it cannot draw outside its header area.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }

    /** 点在固定标题上的单击算作点击该标题，滑动照常交给列表 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a fresh down inside the visible part of the pinned copy is captured, and the list
        // does not see it yet.
        if (action == MotionEvent.ACTION_DOWN && downEvent == null && pinnedView != null
                && ev.getY() < getPaddingTop() + pinnedOffset + pinnedView.getHeight()) {
            downEvent = MotionEvent.obtain(ev);
            return true;
        }
        if (downEvent != null) {
            // Small moves within touch slop still count as a tap.
            if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downEvent.getY()) <= touchSlop) {
                return true;
            }
            MotionEvent down = downEvent;
            downEvent = null;
            if (action == MotionEvent.ACTION_UP) {
                down.recycle();
                // Reports the click at the header's adapter position, with the pinned copy as the
                // view.
                performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                down.recycle();
                return true;
            }
            // For a drag beyond slop, or any other action, the held down is replayed to the list
            // first, so the list gets a complete gesture starting where the finger went down.
            super.dispatchTouchEvent(down);
            down.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }
}
