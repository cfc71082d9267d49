/*
 * Stand-in for CommonPullToRefresh's PtrDefaultHandler (com.syz.commonpulltorefresh.lib, not
 * served by any registry): a refresh may start when the content is scrolled to its top; the
 * caller supplies onRefreshBegin.
 */
package com.syz.commonpulltorefresh.lib;

import android.view.View;

public abstract class PtrDefaultHandler {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
