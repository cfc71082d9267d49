/*
 * Stand-in for CommonPullToRefresh's GridViewWithHeaderAndFooter (com.syz.commonpulltorefresh.lib,
 * not served by any registry): the app adds no header or footer to it, so it is the GridView
 * child of a PtrFrameLayout (which shows the load-more bar itself).
 */
package com.syz.commonpulltorefresh.lib.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
