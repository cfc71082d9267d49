/*
 * Stand-in for woxingxiao's PullListView (com.xw.repo.refresh, not served by any registry): the
 * ListView child of a PullToRefreshLayout, which asks it whether it is at its top or bottom.
 */
package com.xw.repo.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullListView extends ListView {

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
