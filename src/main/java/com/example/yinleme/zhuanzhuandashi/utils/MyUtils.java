package com.example.yinleme.zhuanzhuandashi.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.blankj.utilcode.util.SDCardUtils;
import com.example.yinleme.zhuanzhuandashi.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class MyUtils {

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(App.getApp());
    }

    /**
     * 状态栏异常的屏幕: 系统没有给出状态栏高度时, 不做沉浸式状态栏
     */
    public static boolean isPhoneScreenException() {
        return getStatusBarHeight() <= 0;
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 申请权限; 结果总是以 App.MY_PERMISSION_REQUEST_CODE 回到 onRequestPermissionsResult,
     * 全部已授权时直接回调
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(App.MY_PERMISSION_REQUEST_CODE, permissions, results);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, App.MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 8.0以上是否允许安装未知来源应用
     */
    public static boolean isHasInstallPermissionWithO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return App.getApp().getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 打开允许安装未知来源应用的设置界面
     */
    public static void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + App.getApp().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getApp().startActivity(intent);
    }

    /**
     * Uri对应的文件路径; content Uri 没有路径时复制到缓存目录
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Uri对应的文件路径(媒体库)
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 文件后缀, 不含点; 没有后缀时为空字符串
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf(".");
        return index < 0 ? "" : name.substring(index + 1);
    }

    /**
     * 文件大小的文字
     */
    public static String FormetFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024.0) + "MB";
        }
        return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /**
     * 保存到相册的文件夹, 以"/"结尾
     */
    public static String getSaveImagePath() {
        String path = SDCardUtils.getSDCardPathByEnvironment() + "/DCIM/zhuanzhuandashi/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * 下载地址中的文件名
     */
    public static String getUrlFileName(String url) {
        String path = url;
        int query = path.indexOf("?");
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf("/") + 1);
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * 删除与该号码的通话记录
     */
    public static void deleteCallLog(String phone) {
        try {
            App.getApp().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                    CallLog.Calls.NUMBER + "=?", new String[]{phone});
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWXAppInstalled() {
        return App.getApp().getMsgApi().isWXAppInstalled();
    }

    /**
     * 微信版本是否支持支付
     */
    public static boolean isWXSupport() {
        return App.getApp().getMsgApi().getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * 设置TextView左右两侧的图片
     */
    public static void setTextDrawable(TextView textView, Drawable left, Drawable right) {
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(left, null, right, null);
    }

    /**
     * 读取文件夹中的图片
     */
    public static List<Bitmap> readGuidePic(String path) {
        List<Bitmap> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    list.add(bitmap);
                }
            }
        }
        return list;
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(String text) {
        ClipboardManager manager = (ClipboardManager) App.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 媒体库中以这些后缀结尾的文件
     */
    public static List<String> getSpecificTypeOfFile(Context context, String[] extensions) {
        List<String> list = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String extension : extensions) {
            if (extension.isEmpty()) {
                continue;
            }
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            args.add("%" + extension);
        }
        if (args.isEmpty()) {
            return list;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, selection.toString(),
                args.toArray(new String[0]), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    list.add(path);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 文件的修改时间
     */
    public static String getCreatedTime(String path) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }
}
