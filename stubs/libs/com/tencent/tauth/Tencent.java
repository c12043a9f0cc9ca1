// Stand-in for the Tencent QQ SDK (com.tencent.tauth): only the members this app calls.
// There is no QQ connection here: every share is reported to the listener as failed because QQ
// is not installed, and no activity result is ever QQ's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private final String mAppId;
    private final Context mContext;
    private final String mAuthority;

    private Tencent(String appId, Context context, String authority) {
        this.mAppId = appId;
        this.mContext = context;
        this.mAuthority = authority;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, context, authority);
    }

    /** Reports onError(-1, "QQ未安装") to the listener at once. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ未安装", null));
        }
    }

    /** Nothing was started through QQ, so there is no result to hand on: always false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
