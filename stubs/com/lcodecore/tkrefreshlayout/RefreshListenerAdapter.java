// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): the listener a
// TwinklingRefreshLayout calls when a refresh or a load-more starts; override what is needed.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
