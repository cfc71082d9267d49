/*
 * Stand-in for CommonPullToRefresh's OnLoadMoreListener (com.syz.commonpulltorefresh.lib, not
 * served by any registry): called by PtrFrameLayout when the user drags up at the bottom.
 */
package com.syz.commonpulltorefresh.lib.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
