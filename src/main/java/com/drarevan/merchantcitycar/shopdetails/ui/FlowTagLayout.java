/*
 * Lays out tags from a ListAdapter left to right and starts a new row when the next tag would pass
 * the right padding, with a fixed gap between tags and between rows. An observer on the adapter
 * rebuilds every tag view on each data change and reads the initial selection again. In
 * single-select mode a click toggles the one selected tag, marks the views with setSelected, and
 * reports the choice to a listener if one is set. onMeasure and onLayout walk the tags with the
 * same wrapping rule, so they must stay in step.
 */
package com.drarevan.merchantcitycar.shopdetails.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行的标签布局；单选模式下点击标签选中，再点一次取消，
 * 通过 OnTagSelectListener 回调当前选中的位置（取消时为空列表）
 */
public class FlowTagLayout extends ViewGroup {
    //1 表示单选
    private int mTagCheckMode;
    /**
     * Index of the selected tag, or -1 when none is selected.
     */
    private int mChecked = -1;
    private int spacing;
    private ListAdapter mAdapter;
    private OnTagSelectListener mOnTagSelectListener;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels, for example 16 px at density 2.0. The same gap is used between
        // tags in a row and between rows.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaches the observer from the previous adapter, so its later changes no longer rebuild
        // this layout. The new adapter must not be null.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        reloadData();
    }

    public void setTagCheckedMode(int tagCheckMode) {
        mTagCheckMode = tagCheckMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        mOnTagSelectListener = onTagSelectListener;
    }

    //重新创建标签，适配器实现 OnInitSelectedPosition 时按它设置初始选中
    private void reloadData() {
        removeAllViews();
        // The selection resets on every rebuild; if several positions report selected, the last
        // one wins.
        mChecked = -1;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View child = mAdapter.getView(i, null, this);
            if (mAdapter instanceof OnInitSelectedPosition && ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i)) {
                mChecked = i;
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(position);
                }
            });
            addView(child);
        }
        updateSelected();
    }

    private void onTagClick(int position) {
        // Clicks do nothing unless mode 1 was set; the default of 0 ignores them.
        if (mTagCheckMode != 1) {
            return;
        }
        // Clicking the selected tag clears it. With tag 2 selected, clicking 2 reports an empty
        // list and clicking 3 reports [3].
        mChecked = position == mChecked ? -1 : position;
        updateSelected();
        if (mOnTagSelectListener != null) {
            List<Integer> selectedList = new ArrayList<Integer>();
            if (mChecked != -1) {
                selectedList.add(mChecked);
            }
            mOnTagSelectListener.onItemSelect(this, selectedList);
        }
    }

    private void updateSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag wraps only when its row already holds something, so a tag wider than the row
            // still gets a row to itself. Example: with width 300, no padding, a gap of 16 and
            // tags 120 wide, x goes 0, 136, 272, and the third tag wraps because 272 + 120 > 300.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height ends at the last row's bottom plus the bottom padding; resolveSize keeps it
        // within the parent's limit.
        setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width rather than the measure spec, so the rows match the measured
        // height only when both widths are equal.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
