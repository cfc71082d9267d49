/*
 * Stand-in for woxingxiao's PullToRefreshLayout (com.xw.repo.refresh, not served by any registry):
 * holds one scrolling child from XML; dragging down when the child is at its top refreshes,
 * dragging up when it is at its bottom loads more, each with a text bar shown in the gap.
 */
package com.xw.repo.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends RelativeLayout {
    private final int touchSlop;
    private final int trigger;
    private OnRefreshListener listener;
    private View content;
    private TextView head, foot;
    private boolean busy;       // 正在刷新或加载
    private boolean pulling, pullDown;
    private float downY, offset;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        head = addBar(ALIGN_PARENT_TOP, "下拉刷新");
        foot = addBar(ALIGN_PARENT_BOTTOM, "上拉加载更多");
    }

    private TextView addBar(int rule, String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        bar.setVisibility(INVISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, trigger);
        lp.addRule(rule);
        addView(bar, lp);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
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
                if (!pulling && !busy && listener != null
                        && (dy > touchSlop && !content.canScrollVertically(-1)
                        || dy < -touchSlop && !content.canScrollVertically(1))) {
                    pulling = true;
                    pullDown = dy > 0;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    move(pullDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                    head.setText(offset >= trigger ? "释放立即刷新" : "下拉刷新");
                    foot.setText(-offset >= trigger ? "释放立即加载" : "上拉加载更多");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= trigger) {
                        busy = true;
                        move(trigger);
                        head.setText("正在刷新...");
                        listener.onRefresh(this);
                    } else if (-offset >= trigger) {
                        busy = true;
                        move(-trigger);
                        foot.setText("正在加载...");
                        listener.onLoadMore(this);
                    } else {
                        move(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 内容随手指移动，刷新/加载条露在空出的位置
    private void move(float dy) {
        offset = dy;
        content.setTranslationY(dy);
        head.setTranslationY(dy - trigger);
        head.setVisibility(dy > 0 ? VISIBLE : INVISIBLE);
        foot.setTranslationY(dy + trigger);
        foot.setVisibility(dy < 0 ? VISIBLE : INVISIBLE);
    }

    public void refreshFinish(boolean success) {
        finish(head, success ? "刷新成功" : "刷新失败");
    }

    public void loadMoreFinish(boolean success) {
        finish(foot, success ? "加载成功" : "加载失败");
    }

    // 显示结果片刻后收起
    private void finish(TextView bar, String result) {
        bar.setText(result);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
                move(0);
            }
        }, 500);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
