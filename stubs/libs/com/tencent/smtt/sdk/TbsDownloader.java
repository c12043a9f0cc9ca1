// Stand-in for the Tencent X5 / TBS browser engine (com.tencent.smtt.sdk): only the members this
// app calls. There is no X5 core to download.
package com.tencent.smtt.sdk;

import android.content.Context;

public class TbsDownloader {

    /** Does nothing. */
    public static void startDownload(Context context) {
    }
}
