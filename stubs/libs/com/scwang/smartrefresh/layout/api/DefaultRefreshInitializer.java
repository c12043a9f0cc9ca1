// Stand-in for the SmartRefreshLayout 1.x library (com.scwang.smartrefresh.layout): only the
// members this app calls. Called for every SmartRefreshLayout created after it is set.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshInitializer {

    void initialize(Context context, RefreshLayout layout);
}
