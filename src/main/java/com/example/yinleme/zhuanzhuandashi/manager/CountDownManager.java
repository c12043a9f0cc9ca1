package com.example.yinleme.zhuanzhuandashi.manager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 功能:验证码倒计时管理类
 */
public class CountDownManager {

    private static volatile CountDownManager mInstance;
    private CountDownManager(){}

    public static CountDownManager getInstance(){
        if (mInstance == null){
            synchronized (CountDownManager.class){
                if (mInstance == null){
                    mInstance = new CountDownManager();
                }
            }
        }

        return mInstance;
    }

    private volatile int time = 0;
    private Disposable disposable;

    public void startCountDown(){

        // A restart first stops a running interval, so only one ever decrements time.
        stopCountDown();
        time = 60;

        disposable = Observable.interval(1,TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Runs on the interval's background scheduler; time is volatile, so getTime readers
                // on other threads see the latest value.
                time--;
                // Stops at zero, so a full run gives 60 ticks over about 60 seconds.
                if (time == 0){
                    disposable.dispose();
                }
            }
        });
    }

    public int getTime(){
        return time;
    }

    /**
     * time is only reset when a live subscription exists; after a natural finish it is already 0.
     */
    public void stopCountDown(){
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();

            disposable = null;
            time = 0;
        }
    }
}
