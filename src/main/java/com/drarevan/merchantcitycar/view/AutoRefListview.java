/*
 * Extends ListView with a footer that shows a progress bar and a status text, and asks a
 * registered RefreshCallBack for more data. A load is requested when the footer is clicked or when
 * scrolling stops with the last row on screen, but only if the current state is neither loading
 * nor no-more. Before calling back, the view switches itself to the loading state, so repeat
 * triggers are ignored until the caller sets another state with loadComplete, loadingFail,
 * noMoreData or one of the other setters. currState is the one value shared by the footer click,
 * the scroll listener and these setters.
 */
package com.drarevan.merchantcitycar.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;

public class AutoRefListview extends ListView implements AbsListView.OnScrollListener {
    private View footerView;

    public static final  int LOADING_STATE = 1; // 正在加载
    public static final  int LOADING_FAIL_STATE = 2; // 加载失败
    private static final int LOADING_COMPLETE_STATE = 3; // 加载完毕
    public static final  int NO_DATA_STATE = 4; // 暂无数据
    private static final int NO_LIMIT_STATE = 5; // 无权限
    public static final  int NO_LOGIN_STATE = 6; // 未登录
    private static final int NO_CIRCLE_STATE = 7; // 未创建或加入圈子
    public static final int NO_MORE_STATE= 0;
    /**
     * Starts as LOADING_COMPLETE_STATE, so init shows the LOADING_MORE text and loading is allowed
     * from the start.
     */
    private int currState = LOADING_COMPLETE_STATE;
    public static final String NO_MORE = "没有更多数据";
    public static final String LOADING = "正在加载...";
    public static final String LOADING_FAIL = "加载失败";
    public static final String LOADING_MORE = "点击加载更多";
    public static final String NO_DATA = "圈子尚未有动态";
    public static final String NO_CIRCLE = "尚未创建/加入圈子";
    public static final String NO_LIMIT = "圈子动态需要权限，请先加入";
    public static final String NO_LOGIN = "尚未登录，请登陆后查看我的圈子";
    private ProgressBar footerProgress;
    private TextView tips;
    /**
     * Set by onScroll; lastVisibleItem holds one past the last visible index, so it equals
     * totalItemCount when the final row, the footer, is on screen.
     */
    private int totalItemCount;
    private int lastVisibleItem;// 当前item
    private boolean isFooter;
    private RefreshCallBack callBack;

    public AutoRefListview(Context context) {
        super(context);
        init( context);
    }

    public AutoRefListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);
    }

    public AutoRefListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoRefListview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init( context);
    }

    /**
     * The footer must be inflated before the state switch, because every state setter writes to
     * footerProgress and tips. Registering this view as its own scroll listener means a later
     * setOnScrollListener call replaces it and turns off scroll-end loading.
     */
    private void init(Context context) {
        handelFooter(context);
        setOnScrollListener(this);
        // currState still holds its initial LOADING_COMPLETE_STATE here, so in practice
        // loadComplete is the branch that runs.
        switch (currState){ // 初始化当前状态
            case NO_MORE_STATE:
                noMoreData();
                break;
            case LOADING_STATE:
                loading();
                break;
            case LOADING_FAIL_STATE:
                loadingFail();
                break;
            case LOADING_COMPLETE_STATE:
                loadComplete();
                break;
            case NO_DATA_STATE:
                noData();
                break;
            case NO_LIMIT_STATE:
                noLimit();
                break;
            case NO_LOGIN_STATE:
                noLogin();
                break;
            case NO_CIRCLE_STATE:
                noCircle();
                break;
        }
    }

    private void handelFooter(final Context context) {
        // Inflated with no parent, added as a footer, and then searched for the progress bar and
        // text that the state setters change.
        footerView = LayoutInflater.from(context).inflate(R.layout.auto_listview_footer, null);
        addFooterView(footerView);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.auto_listview_footer_progress);
        tips = (TextView) footerView.findViewById(R.id.auto_listview_footer_tips);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard as the scroll path: a click while loading or after noMoreData
                // does nothing.
                if (currState!=LOADING_STATE&&currState!=NO_MORE_STATE){ // 如果不是 正在加载与没有更多数据的时候
                    // With no callback set, a click changes neither the footer nor the state.
                    if (callBack!=null){ // 加载更多
                        loading();
                        callBack.onRefreshing();
                    }
                }
            }
        });
    }

    /**
     * Hides both footer views but leaves currState as it is, so scroll-end and click loading can
     * still fire.
     */
    public void hideAddMoreView() {
        if (footerView != null) {
            footerProgress.setVisibility(View.GONE);
        }
        tips.setVisibility(View.GONE);
    }

    /**
     * Shows both footer views again without touching the text or the state.
     */
    public void showAddMoreView() {
        footerProgress.setVisibility(View.VISIBLE);
        tips.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("HHHHHHHHHH", "1111111111111111111111111");
        // Example: 20 rows plus the footer give totalItemCount 21; with firstVisibleItem 14 and 7
        // rows visible, lastVisibleItem is 21, so a stop here counts as reaching the end.
        if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (currState!=LOADING_STATE&&currState!=NO_MORE_STATE){
                Log.e("HHHHHHHHHH", "2222222222222222222222222222222");
                    if (callBack!=null){ // 加载更多
                        loading();
                        callBack.onRefreshing();
                    }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll step and only records positions; the decision to load is made in
        // onScrollStateChanged once scrolling goes idle.
        this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Each of the end-state setters hides the progress bar, shows one fixed message and records
     * its state; footerProgress is assigned together with footerView in handelFooter.
     */
    public void noLogin(){
        if (footerView!=null){
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null){
            tips.setText(NO_LOGIN);
        }
        currState = NO_LOGIN_STATE;
    }

    public void noCircle(){
        if (footerView!=null){
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null){
            tips.setText(NO_CIRCLE);
        }
        currState = NO_CIRCLE_STATE;
    }


    /**
     * Like noLogin, noCircle and noLimit, this state does not block the footer click or the
     * scroll-end load.
     */
    public void noData(){
        if (footerView!=null){
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null){
            tips.setText(NO_DATA);
        }
        currState = NO_DATA_STATE;
    }

    public void noLimit(){
        if (footerView!=null){
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null){
            tips.setText(NO_LIMIT);
        }
        currState = NO_LIMIT_STATE;
    }

    /**
     * NO_MORE_STATE blocks both triggers until the caller runs another setter.
     */
    public void noMoreData(){
        if (footerView!=null){
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null){
            tips.setText(NO_MORE);
        }
        currState = NO_MORE_STATE;
    }

    /**
     * LOADING_STATE blocks further triggers, so the caller must later call loadComplete,
     * loadingFail or another setter, or no more data is requested.
     */
    public void loading(){
        if (footerProgress != null) {
            footerProgress.setVisibility(View.VISIBLE);
        }
        if (tips!=null){
            tips.setText(LOADING);
        }
        currState = LOADING_STATE;
    }

    /**
     * Allows triggers again and shows the LOADING_MORE prompt.
     */
    public void loadComplete(){
        currState = LOADING_COMPLETE_STATE;
        if (footerProgress != null) {
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null) {
            tips.setText(LOADING_MORE);
        }
    }

    /**
     * Neither guard excludes LOADING_FAIL_STATE, so a click or a scroll to the end retries the
     * load.
     */
    public void loadingFail(){
        if (footerView!=null){
            footerProgress.setVisibility(View.GONE);
        }
        if (tips!=null){
            tips.setText(LOADING_FAIL);
        }
        currState = LOADING_FAIL_STATE;
    }


    public RefreshCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(RefreshCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the owner to fetch more data; called from the click or scroll listener after
     * the footer already shows LOADING.
     */
    public interface RefreshCallBack{
        void onRefreshing();
    }
}
