package com.example.yinleme.zhuanzhuandashi.manager;

import android.media.MediaScannerConnection;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;

import java.io.File;
import java.util.List;

/**
 * 功能:整理一个目录: 把其中符合规则的文件交给媒体库扫描, 使手机文件列表能找到它们
 */
public class SearchFilesRunnable implements Runnable {

    private final String dir;
    private final String tag;
    private final String rules;

    public SearchFilesRunnable(String dir, String tag, String rules) {
        this.dir = dir;
        this.tag = tag;
        this.rules = rules;
    }

    @Override
    public void run() {
        List<File> files = SearchFileManager.searchFiles(new File(dir), rules);
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        MyLogUtils.d(tag, "scan " + paths.length + " files in " + dir);
        if (paths.length > 0) {
            MediaScannerConnection.scanFile(App.getApp(), paths, null, null);
        }
    }
}
