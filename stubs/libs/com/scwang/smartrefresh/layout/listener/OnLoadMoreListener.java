// Stand-in for the SmartRefreshLayout 1.x library (com.scwang.smartrefresh.layout): only the
// members this app calls. Told when the user pulls up far enough at the end of the list (or
// autoLoadMore() is called).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    void onLoadMore(RefreshLayout refreshLayout);
}
