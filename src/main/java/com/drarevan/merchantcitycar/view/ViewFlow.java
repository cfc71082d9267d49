/*
 * Pages through adapter views horizontally, each page the size of the view, placed side by side at
 * position times width. Only pages within mSideBuffer of the current page exist as children, and
 * fillViews adds or removes them whenever the current page moves. A drag scrolls the content
 * directly; on release, snapToScreen picks a page from the position and fling speed, animates
 * there with the Scroller that computeScroll steps, and notifies the switch listener.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的 AdapterView：每页占满整个控件，左右滑动切换，
 * 只保留当前页前后 mSideBuffer 页的 View
 */
public class ViewFlow extends AdapterView<Adapter> {
    /**
     * Fling speed in pixels per second above which a release turns the page even if less than half
     * of it was dragged.
     */
    private static final int SNAP_VELOCITY = 1000;
    private Adapter mAdapter;
    private int mSideBuffer = 2;
    private int mCurrent;
    /**
     * Maps an adapter position to its live page view; the keys also give each page's left edge.
     */
    private SparseArray<View> mViews = new SparseArray<View>();
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mLastX;
    /**
     * True while a finger drag owns the gesture; onLayout leaves the scroll alone while it is set.
     */
    private boolean mDragging;
    private ViewSwitchListener mViewSwitchListener;

    /**
     * 切换到新的一页时回调，position 为适配器中的位置
     */
    public static interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    //当前页两侧各保留的页数
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        // Applies the new range at once, creating or removing pages.
        fillViews();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Starts at page 0 and drops all old pages before building the new adapter's pages.
        mCurrent = 0;
        removeAllViewsInLayout();
        mViews.clear();
        fillViews();
    }

    @Override
    public View getSelectedView() {
        // Null if the current page has not been built.
        return mViews.get(mCurrent);
    }

    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        // Clamps to valid pages: with 5 pages, 9 becomes 4 and -2 becomes 0.
        mCurrent = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
        fillViews();
        // Jumps there without animation, since the scroller was stopped first.
        scrollTo(mCurrent * getWidth(), 0);
    }

    //创建当前页附近的 View，移除超出范围的
    private void fillViews() {
        if (mAdapter == null) {
            return;
        }
        // Example: current page 4, side buffer 2 and 10 items keep pages 2 through 6; at current
        // page 0, only pages 0 through 2.
        int first = Math.max(0, mCurrent - mSideBuffer);
        int last = Math.min(mAdapter.getCount() - 1, mCurrent + mSideBuffer);
        // Iterates backwards so removeAt does not shift entries that have not been visited yet.
        for (int i = mViews.size() - 1; i >= 0; i--) {
            int position = mViews.keyAt(i);
            if (position < first || position > last) {
                removeViewInLayout(mViews.valueAt(i));
                mViews.removeAt(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (mViews.get(position) == null) {
                // No convert view is passed, so each page is built fresh.
                View child = mAdapter.getView(position, null, this);
                addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
                mViews.put(position, child);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is forced to exactly the view's own size.
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < mViews.size(); i++) {
            int left = mViews.keyAt(i) * width;
            mViews.valueAt(i).layout(left, 0, left + width, b - t);
        }
        // Snaps the scroll to the current page only when no animation or drag would be overridden,
        // for example after a size change.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo(mCurrent * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                // A down that arrives while a snap animation is running is intercepted at once, so
                // the finger can catch the page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past touch slop, the drag is taken from the child and mLastX is reset so the
                // page does not jump by the slop.
                if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastX = ev.getX();
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The scroll is clamped between the first and last page, and the content follows
                // the finger.
                int maxX = (mAdapter.getCount() - 1) * getWidth();
                int x = getScrollX() + (int) (mLastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // Picks the nearest page by its center: width 400 and scrollX 650 give (650 + 200)
                // / 400 = 2; max(1, …) avoids dividing by zero before layout.
                int page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                // A fast fling to the right goes back one page unless the nearest page already
                // lies left of the current one; a fast fling to the left goes forward in the same
                // way.
                if (velocity > SNAP_VELOCITY && page >= mCurrent) {
                    page = mCurrent - 1;
                } else if (velocity < -SNAP_VELOCITY && page <= mCurrent) {
                    page = mCurrent + 1;
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                snapToScreen(page);
                break;
        }
        return true;
    }

    private void snapToScreen(int page) {
        page = Math.max(0, Math.min(page, mAdapter.getCount() - 1));
        int dx = page * getWidth() - getScrollX();
        // The duration equals the distance in pixels, so a 300 px snap lasts 300 ms.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        boolean switched = page != mCurrent;
        mCurrent = page;
        fillViews();
        if (switched && mViewSwitchListener != null) {
            // The listener gets the new page view after fillViews has built it.
            mViewSwitchListener.onSwitched(mViews.get(mCurrent), mCurrent);
        }
    }

    @Override
    public void computeScroll() {
        // Keeps stepping the scroll until the Scroller reports the animation has finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
