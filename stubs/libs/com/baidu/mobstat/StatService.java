// Stand-in for the Baidu Mobile Stat analytics SDK (com.baidu.mobstat): only the members this app
// calls. Nothing is collected or sent; the calls only remember their state.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private static boolean sAuthorized;
    private static boolean sStarted;

    public static void setAuthorizedState(Context context, boolean authorized) {
        sAuthorized = authorized;
    }

    public static void start(Context context) {
        sStarted = true;
    }
}
