// Stand-in for the PictureSelector 2.x library (com.luck.picture.lib): only the members this app
// calls. Instead of its own gallery UI it hands on to the system: the picker model starts
// ACTION_GET_CONTENT (gallery) or ACTION_IMAGE_CAPTURE (camera) from the calling activity with the
// caller's request code, and obtainMultipleResult(Intent) turns the result the activity receives
// into LocalMedia items with readable file paths (content:// picks are copied into the cache dir;
// a camera result is the file openCamera asked the camera to write).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {


    /** Application context kept from the last create(), for reading result Uris. */
    static Context sContext;
    /** The file the camera was asked to write, until its result is read. */
    static File sCameraFile;
    static Uri sCameraUri;
    /** Options of the last request. */
    static boolean sCompress;
    static int sSelectionMode = PictureConfig.MULTIPLE;
    static int sMaxSelectNum = Integer.MAX_VALUE;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        this.mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** Picks from the system's document / gallery picker. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, false);
    }

    /** Takes a photo with the system's camera app. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(mActivity, true);
    }

    /**
     * The picked images of a RESULT_OK result: the Uris of a gallery result, or the photo written
     * by the camera when the result carries no Uri. Never null.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<String> paths = new ArrayList<String>();
        List<Uri> uris = new ArrayList<Uri>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null && !uris.contains(uri)) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        File cameraFile = sCameraFile;
        Uri cameraUri = sCameraUri;
        sCameraFile = null;
        sCameraUri = null;
        if (cameraFile != null && (uris.isEmpty() || uris.get(0).equals(cameraUri))) {
            if (cameraFile.isFile() && cameraFile.length() > 0) {
                paths.add(cameraFile.getAbsolutePath());
            }
        } else {
            int max = sSelectionMode == PictureConfig.SINGLE ? 1 : sMaxSelectNum;
            for (Uri uri : uris) {
                if (paths.size() >= max) {
                    break;
                }
                String path = toLocalPath(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia(path);
            if (sCompress) {
                String compressed = compress(path);
                media.setCompressed(compressed != null);
                media.setCompressPath(compressed != null ? compressed : path);
            }
            result.add(media);
        }
        return result;
    }

    /** A readable file for the Uri: its own path when there is one, else a copy in the cache dir. */
    private static String toLocalPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (sContext == null) {
            return null;
        }
        ContentResolver resolver = sContext.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataColumn >= 0) {
                    String path = cursor.getString(dataColumn);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    name = cursor.getString(nameColumn);
                }
            }
        } catch (Exception ignored) {
            // no usable columns: copy the stream below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.isEmpty()) {
            name = "IMG_" + System.currentTimeMillis() + ".jpg";
        }
        name = name.replace('/', '_');
        File dir = new File(sContext.getCacheDir(), "picture_selector/" + System.nanoTime());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes a JPEG copy at quality 80 into the cache dir; null when it cannot be decoded or written.
     */
    private static String compress(String path) {
        Bitmap bitmap = sContext == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File dir = new File(sContext.getCacheDir(), "picture_selector/compress");
        dir.mkdirs();
        File target = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? target.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
            bitmap.recycle();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
