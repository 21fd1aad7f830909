/*
 * Stand-in for SmartRefreshLayout 1.x: a FrameLayout around one scrolling child (a list). Dragging
 * down further than a threshold while the child is at its top calls onRefresh; dragging up further
 * than it while the child is at its bottom calls onLoadMore, if load-more is enabled. While a
 * refresh or load is running further pulls are ignored, until finishRefresh / finishLoadMore.
 * No header or footer is drawn.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    /** Finger travel, in dp, that a pull needs to trigger. */
    private static final int TRIGGER_DP = 60;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private int state = IDLE;
    private float downY;
    private final int touchSlop;
    private final float triggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
        }
        return this;
    }

    /** Whether a drag of dy (positive = downward) may start a refresh or a load. */
    private boolean canPull(float dy) {
        if (state != IDLE) {
            return false;
        }
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (dy > 0) {
            return child == null || !child.canScrollVertically(-1);
        }
        return dy < 0 && enableLoadMore && (child == null || !child.canScrollVertically(1));
    }

    /** On release: triggers the pull when it went far enough. */
    private void release(float dy) {
        if (Math.abs(dy) < triggerDistance || !canPull(dy)) {
            return;
        }
        if (dy > 0) {
            state = REFRESHING;
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else {
            state = LOADING;
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Take the gesture from the child once it is a pull the child cannot scroll with.
                return Math.abs(dy) > touchSlop && canPull(dy);
            case MotionEvent.ACTION_UP:
                release(ev.getY() - downY);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            release(ev.getY() - downY);
        }
        return true;
    }
}
