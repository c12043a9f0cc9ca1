package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能:后台任务线程池(文件整理等)
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
