package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能:文件搜索线程池, 几个目录同时搜索
 */
public class ThreadManager2 {

    private static final ThreadManager2 INSTANCE = new ThreadManager2();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static ThreadManager2 getInstance() {
        return INSTANCE;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
