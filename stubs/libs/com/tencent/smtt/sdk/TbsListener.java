// Stand-in for the Tencent X5 / TBS browser engine (com.tencent.smtt.sdk): only the members this
// app calls. Progress of an X5 core download; this stand-in never downloads, so never calls it.
package com.tencent.smtt.sdk;

public interface TbsListener {

    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
