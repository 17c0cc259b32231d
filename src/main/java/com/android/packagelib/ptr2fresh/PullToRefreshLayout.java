/*
 * Container that stacks a header bar above and a footer bar below one content view, and shifts all
 * three by pullDownY minus pullUpY during layout. dispatchTouchEvent watches vertical moves. When
 * the content is at its top (or at its bottom, if tag allows), half of the finger movement becomes
 * pull distance, the child's touch is cancelled once, and setState updates the state and the bar
 * text. A release past the bar height parks the bar in view, enters REFRESHING or LOADING and
 * calls the listener; refreshFinish or loadmoreFinish then shows the result and, after HIDE_DELAY,
 * resets the offsets and the state.
 */
package com.android.packagelib.ptr2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：布局里放一个列表（ListView 等）作为内容。
 * 列表在顶部时下拉超过提示栏高度后松手调用 onRefresh；tag 为 REFRESHANDMORE 时，列表在底部上拉同样调用
 * onLoadMore。请求结束后调用 refreshFinish / loadmoreFinish（0 成功，其他失败），提示一秒后收起。
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * 下拉刷新和上拉加载都可用（默认）.
     */
    public static final int REFRESHANDMORE = 0;
    /**
     * 只能下拉刷新，不能上拉加载.
     */
    public static final int NO_REFRESH_MORE = 1;

    /**
     * Moves change the pull only in INIT, RELEASE_TO_REFRESH and RELEASE_TO_LOAD; REFRESHING,
     * LOADING and DONE freeze it until hideLater returns to INIT.
     */
    protected static final int INIT = 0;
    protected static final int RELEASE_TO_REFRESH = 1;
    protected static final int REFRESHING = 2;
    protected static final int RELEASE_TO_LOAD = 3;
    protected static final int LOADING = 4;
    protected static final int DONE = 5;

    /** 拉动距离与手指移动距离之比的倒数. */
    private static final float RESISTANCE = 2f;
    /** 结果提示停留的时间（毫秒）. */
    private static final long HIDE_DELAY = 1000;

    /**
     * Public mode switch read on each move; any value other than REFRESHANDMORE disables pull-up.
     */
    public int tag = REFRESHANDMORE;

    protected int state = INIT;
    /** 下拉的距离（像素，>= 0）. */
    protected float pullDownY;
    /** 上拉的距离（像素，>= 0）. */
    protected float pullUpY;
    protected TextView headView;
    protected TextView loadmoreView;
    /**
     * 60 dp converted to pixels; it is both the bar size and the release threshold.
     */
    protected int barHeight;

    private OnRefreshListener mListener;
    /**
     * Y of the previous event, so each move adds only the change since the last one.
     */
    private float lastY;
    /**
     * Set once the current gesture has become a pull; it makes the up event be swallowed, because
     * the child has already received a cancel.
     */
    private boolean pulling;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At a density of 2.0 this is 120 px.
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        headView = newBar("下拉刷新");
        loadmoreView = newBar("上拉加载更多");
        // The bars are added in the constructor, before any XML children, so getPullableView skips
        // them by identity rather than by index.
        addView(headView);
        addView(loadmoreView);
    }

    private TextView newBar(String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 结束刷新：0 显示"刷新成功"，其他显示"刷新失败"；不在刷新中时不做任何事.
     */
    public void refreshFinish(int refreshResult) {
        // Calls made outside REFRESHING, such as a repeated finish, are ignored so that the reset
        // is not scheduled twice.
        if (state != REFRESHING) {
            return;
        }
        headView.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        hideLater();
    }

    /**
     * 结束加载：0 显示"加载成功"，其他显示"加载失败"；不在加载中时不做任何事.
     */
    public void loadmoreFinish(int refreshResult) {
        if (state != LOADING) {
            return;
        }
        loadmoreView.setText(refreshResult == 0 ? "加载成功" : "加载失败");
        hideLater();
    }

    /**
     * DONE blocks new pulls while the result text is shown; the delayed task then clears both
     * offsets, restores the texts through setState(INIT) and lays out again to hide the bars.
     */
    private void hideLater() {
        state = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pullDownY = 0;
                pullUpY = 0;
                setState(INIT);
                requestLayout();
            }
        }, HIDE_DELAY);
    }

    protected void setState(int newState) {
        state = newState;
        // DONE has no case, so the result text set by the finish method stays until INIT replaces
        // it.
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                loadmoreView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadmoreView.setText("释放立即加载");
                break;
            case LOADING:
                loadmoreView.setText("正在加载...");
                break;
        }
    }

    /**
     * 内容控件：除两个提示栏外的第一个子控件.
     */
    protected View getPullableView() {
        // Returns null when the layout holds only the two bars, and the can-pull checks treat that
        // as pullable.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != loadmoreView) {
                return child;
            }
        }
        return null;
    }

    /**
     * 内容已在顶部.
     */
    protected boolean canPullDown() {
        View v = getPullableView();
        if (v == null) {
            return true;
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            // An empty list, or a list with no laid-out rows, counts as being at the top.
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            // At the top only when the first item is visible and its top has not scrolled above
            // the top padding.
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        // Any other view counts as at the top when it cannot scroll further up.
        return !v.canScrollVertically(-1);
    }

    /**
     * 内容已在底部.
     */
    protected boolean canPullUp() {
        View v = getPullableView();
        if (v == null) {
            return true;
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            // Mirror of canPullDown: the last item is visible and its bottom lies inside the
            // bottom padding.
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(list.getChildCount() - 1).getBottom()
                    <= list.getHeight() - list.getPaddingBottom();
        }
        return !v.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is forwarded so the child sees it, but true is returned so this
                // layout keeps receiving the gesture.
                lastY = ev.getY();
                pulling = false;
                super.dispatchTouchEvent(ev);
                // 即使子控件不处理也要收到后续事件
                return true;
            case MotionEvent.ACTION_MOVE: {
                // dy is positive when the finger moves down.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // While refreshing, loading or showing a result, moves go straight to the child.
                if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
                    break;
                }
                boolean pull = false;
                // An existing pull-down takes priority, so moving back up shrinks it instead of
                // starting a pull-up. A new pull-down needs the content at its top and no pull-up
                // in progress.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
                    // Half the finger distance, floored at 0: a 300 px drag gives 150 px, which
                    // passes a bar height of 120.
                    pullDownY = Math.max(0, pullDownY + dy / RESISTANCE);
                    setState(pullDownY > barHeight ? RELEASE_TO_REFRESH : INIT);
                    pull = true;
                } else if (tag == REFRESHANDMORE
                        && (pullUpY > 0 || (dy < 0 && canPullUp()))) {
                    // Subtracting dy makes an upward move, where dy is negative, grow pullUpY.
                    pullUpY = Math.max(0, pullUpY - dy / RESISTANCE);
                    setState(pullUpY > barHeight ? RELEASE_TO_LOAD : INIT);
                    pull = true;
                }
                if (pull) {
                    // Layout reads the offsets, so each change needs a new layout to move the
                    // views.
                    requestLayout();
                    if (!pulling) {
                        // 开始拉动时取消子控件的本次触摸（不再滚动或点击）
                        pulling = true;
                        // A copy of the event with its action set to cancel is sent once per
                        // gesture; moves that change the pull are then consumed here.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled the same way as a release.
                if (state == RELEASE_TO_REFRESH) {
                    // Parks the header fully in view, with the offset equal to the bar height,
                    // while the listener works.
                    pullDownY = barHeight;
                    setState(REFRESHING);
                    requestLayout();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    pullUpY = barHeight;
                    setState(LOADING);
                    requestLayout();
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY > 0 || pullUpY > 0)) {
                    pullDownY = 0;
                    pullUpY = 0;
                    requestLayout();
                }
                if (pulling) {
                    pulling = false;
                    // Swallows the up event so the child, which was already cancelled, does not
                    // treat it as a click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent allows; the bars get the full width and exactly barHeight, and
        // the content is measured against this layout's full size with its own layout params.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView || child == loadmoreView) {
                child.measure(width, MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, width, height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positive for a pull-down and negative for a pull-up: with pullDownY 150 and barHeight
        // 120 the header spans 30 to 150 and the content starts at 150.
        int offset = (int) (pullDownY - pullUpY);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        headView.layout(0, offset - barHeight, width, offset);
        // The footer sits just below the bottom edge and comes into view as the offset goes
        // negative.
        loadmoreView.layout(0, offset + height, width, offset + height + barHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != loadmoreView) {
                // Every non-bar child is placed at the same offset, at its measured size from the
                // left edge.
                child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
            }
        }
    }
}
