package com.example.yinleme.zhuanzhuandashi;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host device's external storage is mounted, as on a phone, and stays the same folder for the
 * whole run (Robolectric's default is "removed", which would put the app's folders, fixed once in
 * App's constants, at the file system root, and a new folder for each test).
 */
@Implements(Environment.class)
public class ShadowMountedEnvironment extends ShadowEnvironment {

    private static File storage;

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }

    @Implementation
    protected static synchronized File getExternalStorageDirectory() {
        if (storage == null) {
            try {
                storage = Files.createTempDirectory("storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return storage;
    }
}
