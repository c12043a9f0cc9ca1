// Stand-in for the Tencent X5 / TBS browser engine (com.tencent.smtt.sdk): only the members this
// app calls. There is no X5 core here: initX5Environment reports at once that the core did not
// load (onViewInitFinished(false)), so the app keeps to the system engine.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    private static boolean sDownloadWithoutWifi;
    private static TbsListener sTbsListener;

    public interface PreInitCallback {

        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    public static void setDownloadWithoutWifi(boolean downloadWithoutWifi) {
        sDownloadWithoutWifi = downloadWithoutWifi;
    }

    public static void setTbsListener(TbsListener listener) {
        sTbsListener = listener;
    }

    /** Nothing to reset: there is no downloaded core. */
    public static void reset(Context context) {
    }

    /** Calls back at once, on the calling thread: the core is done, and it is not X5. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
