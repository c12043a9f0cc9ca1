// Stand-in for the SmartRefreshLayout 1.x library (com.scwang.smartrefresh.layout): only the
// members this app calls. The pull-to-refresh / load-more container seen by listeners.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** The layout view itself. */
    ViewGroup getLayout();

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Starts a refresh as if pulled; false when one is already running or refresh is off. */
    boolean autoRefresh();

    /** Starts a load-more as if pulled; false when one is already running or load-more is off. */
    boolean autoLoadMore();
}
