// Stand-in for the Banner 1.4 library (com.youth.banner): only the members this app calls.
// Told which page was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
