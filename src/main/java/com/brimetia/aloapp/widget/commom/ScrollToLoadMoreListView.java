/*
 * Pages its rows in from the end. A scroll that comes to rest with the last position in view calls
 * onLoadMore on the ScrollToLoadView. showLoadingFooter, showLoadFailed and onLoadFinished then
 * move the footer between its spinner, its failure text and hidden. The loading flag is set only
 * by showLoadingFooter and holds off further requests from scrolling or taps until one of the
 * other two clears it.
 */
package com.brimetia.aloapp.widget.commom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.ui.base.ScrollToLoadView;

/**
 * A list that asks its ScrollToLoadView for more rows when it is scrolled to its end. Its footer
 * shows the progress of a load, or a failed load, which a tap tries again.
 */
public class ScrollToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private final LinearLayout footerView;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private ScrollToLoadView scrollToLoadView;
    private boolean loading;

    public ScrollToLoadMoreListView(Context context) {
        this(context, null);
    }

    public ScrollToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context);
        footerText = new TextView(context);
        footerView.addView(footerProgress);
        footerView.addView(footerText);
        // Taps land on the whole footer, and onFooterClick lets only the failed-load state
        // through.
        footerView.setOnClickListener(this::onFooterClick);
        addFooterView(footerView, null, false);
        // The footer is hidden until a load starts or fails, but its row stays in the list.
        footerView.setVisibility(GONE);
        setOnScrollListener(this);
    }

    public void setScrollToLoadView(ScrollToLoadView scrollToLoadView) {
        this.scrollToLoadView = scrollToLoadView;
    }

    public void setFootViewBackgroundColor(int color) {
        footerView.setBackgroundColor(color);
    }

    public void showLoadingFooter() {
        loading = true;
        footerView.setVisibility(VISIBLE);
        footerProgress.setVisibility(VISIBLE);
        footerText.setVisibility(GONE);
    }

    public void showLoadFailed() {
        loading = false;
        footerView.setVisibility(VISIBLE);
        footerProgress.setVisibility(GONE);
        footerText.setVisibility(VISIBLE);
        footerText.setText(R.string.load_failed_tap_to_retry);
    }

    public void onLoadFinished() {
        loading = false;
        footerView.setVisibility(GONE);
    }

    private void onFooterClick(View view) {
        // Only the failed state shows the text, so a tap while the spinner runs asks for nothing.
        if (!loading && footerText.getVisibility() == VISIBLE && scrollToLoadView != null) {
            scrollToLoadView.onLoadMore();
        }
    }

    /**
     * A scroll that comes to rest at the end of the list asks for more.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer's row, so the end counts as reached when the footer's
        // position is in view, not the last data row.
        boolean atEnd = getLastVisiblePosition() >= getCount() - 1;
        // Only SCROLL_STATE_IDLE counts, so a fling past the end asks once, when it stops. loading
        // is not set here, so repeated requests are held off only after showLoadingFooter has run.
        if (scrollState == SCROLL_STATE_IDLE && atEnd && !loading && scrollToLoadView != null) {
            scrollToLoadView.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
