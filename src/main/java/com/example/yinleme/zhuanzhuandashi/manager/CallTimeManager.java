/*
 * Counts elapsed seconds as a process-wide singleton. startCountDown subscribes an RxJava
 * one-second interval that increments time, and getTime reads it. stopCountDown disposes the
 * subscription, resets time and clears the static isStart flag.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 功能:通话时间计时计时类
 */
public class CallTimeManager {

    private static volatile CallTimeManager mInstance;
    private CallTimeManager(){}

    public static CallTimeManager getInstance(){
        if (mInstance == null){
            synchronized (CallTimeManager.class){
                if (mInstance == null){
                    mInstance = new CallTimeManager();
                }
            }
        }

        return mInstance;
    }

    public int time = 0;
    private Disposable disposable;

    public static boolean isStart = false;

    public void startCountDown(){
        isStart = true;

        // The first tick arrives one second after the call, so time holds whole seconds since
        // start.
        disposable = Observable.interval(1,TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                time++;
            }
        });
    }

    public int getTime(){
        return time;
    }

    public void stopCountDown(){
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();

            disposable = null;
            // time is reset only when a live subscription was disposed, but isStart is cleared
            // either way.
            time = 0;
        }
        isStart = false;
    }
}
