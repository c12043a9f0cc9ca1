package com.example.yinleme.zhuanzhuandashi.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:在目录中(含子目录)查找后缀符合的文件
 */
public class SearchFileManager {

    /**
     * @param rules 以"/"分隔的后缀, 如 ".pdf/.doc", 不分大小写
     */
    public static List<File> searchFiles(File dir, String rules) {
        List<File> list = new ArrayList<>();
        String[] ends = rules.toLowerCase().split("/");
        search(dir, ends, list);
        return list;
    }

    private static void search(File dir, String[] ends, List<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                search(file, ends, list);
            } else {
                String name = file.getName().toLowerCase();
                for (String end : ends) {
                    if (!end.isEmpty() && name.endsWith(end)) {
                        list.add(file);
                        break;
                    }
                }
            }
        }
    }
}
