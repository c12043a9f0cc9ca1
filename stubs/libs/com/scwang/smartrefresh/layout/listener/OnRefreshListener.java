// Stand-in for the SmartRefreshLayout 1.x library (com.scwang.smartrefresh.layout): only the
// members this app calls. Told when the user pulls down far enough (or autoRefresh() is called).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
