/*
 * Stand-in for CommonPullToRefresh's PtrFrameLayout (com.syz.commonpulltorefresh.lib, not served by
 * any registry): holds one scrolling child from XML. Dragging down when the handler allows it
 * (child at its top) and releasing past the header height starts a refresh, shown until
 * refreshComplete(); once load-more is enabled, dragging up at the child's bottom calls the
 * load-more listener, shown until loadMoreComplete().
 */
package com.syz.commonpulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syz.commonpulltorefresh.lib.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    private final int touchSlop;
    private final int headerHeight;
    private PtrDefaultHandler handler;
    private OnLoadMoreListener loadMoreListener;
    private View content;
    private TextView header, footer;
    private boolean refreshing, pulling, loadMoreEnable, loading, hasMore = true;
    private float downY, offset;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = addBar(Gravity.TOP, "下拉刷新");
        footer = addBar(Gravity.BOTTOM, "加载中...");
    }

    private TextView addBar(int gravity, String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        bar.setVisibility(INVISIBLE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, gravity));
        return bar;
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        this.handler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    // 不等下拉，直接显示头部并开始刷新
    public void autoRefresh(boolean atOnce) {
        // atOnce is ignored in this stub: the header jumps to full height with no scrolling and
        // onRefreshBegin runs straight away, whereas the library scrolls the header into place and
        // uses the flag to choose between notifying at once or only once that scroll reaches the
        // refresh point.
        startRefresh();
    }

    private void startRefresh() {
        if (refreshing || handler == null) {
            return;
        }
        refreshing = true;
        move(headerHeight);
        header.setText("正在刷新...");
        handler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        refreshing = false;
        // The stub snaps the content and header back at once, whereas the library scrolls the
        // header closed with a short animation.
        move(0);
    }

    public void loadMoreComplete(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        footer.setVisibility(INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && !refreshing && handler != null && dy > touchSlop
                        && handler.checkCanDoRefresh(this, content, header)) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    move(Math.max(0, dy / 2));
                    header.setText(offset >= headerHeight ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                if (dy < -touchSlop && loadMoreEnable && hasMore && !loading && !refreshing
                        && loadMoreListener != null && !content.canScrollVertically(1)) {
                    loading = true;
                    footer.setVisibility(VISIBLE);
                    loadMoreListener.loadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= headerHeight) {
                        startRefresh();
                    } else {
                        move(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 内容下移，头部露在上方
    private void move(float dy) {
        offset = dy;
        content.setTranslationY(dy);
        header.setTranslationY(dy - headerHeight);
        header.setVisibility(dy > 0 ? VISIBLE : INVISIBLE);
    }
}
