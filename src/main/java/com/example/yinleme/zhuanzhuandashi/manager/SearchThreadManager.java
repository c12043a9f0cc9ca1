package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能:文件搜索线程, 按提交顺序逐个搜索(文件列表的数据整合要在各目录搜索之后)
 */
public class SearchThreadManager {

    private static final SearchThreadManager INSTANCE = new SearchThreadManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static SearchThreadManager getInstance() {
        return INSTANCE;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
