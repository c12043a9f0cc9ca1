// Stand-in for the PictureSelector 2.x library (com.luck.picture.lib): only the members this app
// calls. Collects the chained options and, in forResult, starts the system gallery picker or
// camera from the activity with the caller's request code. Crop, preview, in-picker camera and
// aspect options are accepted and ignored (the system UI has no such settings); selection mode,
// maximum count and compression are applied when the result is read.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureSelectionModel {

    private final Activity activity;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private boolean compress;

    PictureSelectionModel(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circleDimmedLayer) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        return this;
    }

    /** Starts the system picker or camera; the activity's onActivityResult gets requestCode. */
    public void forResult(int requestCode) {
        PictureSelector.sCompress = compress;
        PictureSelector.sSelectionMode = camera ? PictureConfig.SINGLE : selectionMode;
        PictureSelector.sMaxSelectNum = Math.max(1, maxSelectNum);
        PictureSelector.sCameraFile = null;
        PictureSelector.sCameraUri = null;
        Intent intent;
        if (camera) {
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(activity.getFilesDir(), "Pictures");
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Toast.makeText(activity, "无法创建照片文件", Toast.LENGTH_SHORT).show();
                return;
            }
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file = new File(dir, "IMG_" + stamp + ".jpg");
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } catch (Exception e) {
                uri = Uri.fromFile(file);
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setClipData(ClipData.newRawUri("output", uri));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PictureSelector.sCameraFile = file;
            PictureSelector.sCameraUri = uri;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (selectionMode == PictureConfig.MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            PictureSelector.sCameraFile = null;
            PictureSelector.sCameraUri = null;
            Toast.makeText(activity, camera ? "没有可用的相机应用" : "没有可用的相册应用", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // e.g. a file:// Uri refused by the system on Android 7+
            PictureSelector.sCameraFile = null;
            PictureSelector.sCameraUri = null;
            Toast.makeText(activity, "无法打开" + (camera ? "相机" : "相册"), Toast.LENGTH_SHORT).show();
        }
    }
}
