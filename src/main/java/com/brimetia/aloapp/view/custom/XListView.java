package com.brimetia.aloapp.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that is pulled down at its top to refresh (the chat loads its earlier messages so) and,
 * when enabled, pulled up at its end to load more. Its one header shows the progress of a refresh.
 */
public class XListView extends ListView {

    /**
     * How far, in dp, the list must be pulled before it refreshes or loads.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private final FrameLayout headerView;
    private final ProgressBar headerProgress;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private float downY = -1;

    public interface IXListViewListener {
        /**
         * The list was pulled down at its top.
         */
        void onBackRequested();

        /**
         * The list was pulled up at its end.
         */
        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new FrameLayout(context);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        headerView.addView(headerProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(headerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshVisibility(int visibility) {
        headerView.setVisibility(visibility);
    }

    /**
     * The refresh has ended; the list may be pulled again.
     */
    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                float pulled = ev.getY() - downY;
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (pulled > distance && pullRefreshEnable && !refreshing && atTop()) {
                    refreshing = true;
                    downY = -1;
                    headerProgress.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onBackRequested();
                    }
                } else if (-pulled > distance && pullLoadEnable && atEnd()) {
                    downY = -1;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                break;
            default:
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    private boolean atEnd() {
        return getLastVisiblePosition() >= getCount() - 1;
    }
}
