package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能:文件搜索线程, 按提交顺序逐个搜索(文件列表的数据整合要在各目录搜索之后)
 */
public class ThreadManager2 {

    private static final ThreadManager2 INSTANCE = new ThreadManager2();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadManager2 getInstance() {
        return INSTANCE;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
