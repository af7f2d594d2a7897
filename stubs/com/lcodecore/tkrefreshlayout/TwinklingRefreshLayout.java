// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a FrameLayout around the list
// of the layout XML that keeps the refreshing / loading-more state and calls its listener when a
// refresh or load-more starts (startRefresh / startLoadMore; there is no pull gesture).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter refreshListener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Starts a refresh, unless one (or a load-more) is running.
     */
    public void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /**
     * Starts loading the next page, unless load-more is off or a load (or a refresh) is running.
     */
    public void startLoadMore() {
        if (!enableLoadmore || refreshing || loadingMore) {
            return;
        }
        loadingMore = true;
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loadingMore = false;
    }
}
