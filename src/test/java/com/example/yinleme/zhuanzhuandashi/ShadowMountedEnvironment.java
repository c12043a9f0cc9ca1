package com.example.yinleme.zhuanzhuandashi;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host device's external storage is mounted, as on a phone (Robolectric's default is "removed",
 * which would put the app's folders at the file system root).
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
