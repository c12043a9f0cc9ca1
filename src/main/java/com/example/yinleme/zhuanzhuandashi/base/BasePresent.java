package com.example.yinleme.zhuanzhuandashi.base;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class BasePresent {
    private CompositeDisposable mCompositeDisposable;

    /**
     * clear() disposes the current subscriptions but keeps the container usable for later
     * addSubscribe calls.
     */
    public void unSubscribe() {
        if (mCompositeDisposable != null)
            mCompositeDisposable.clear();
    }

    public <T> void addSubscribe(Observable<T> observable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        // Items and errors are left to the callbacks the caller attached (doOnNext, doOnError);
        // the empty error consumer only keeps a failed request from crashing the app.
        mCompositeDisposable.add(observable
                .subscribe(item -> { }, throwable -> { })
        );
    }
}
