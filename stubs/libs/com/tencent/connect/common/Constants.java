// Stand-in for the Tencent QQ SDK (com.tencent.connect.common): only the members this app calls.
package com.tencent.connect.common;

public final class Constants {

    /** The request code of a QQ share activity result. */
    public static final int REQUEST_QQ_SHARE = 10103;

    private Constants() {
    }
}
