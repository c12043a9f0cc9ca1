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
        // Subscribes with no callbacks, so emitted items are dropped.
        mCompositeDisposable.add(observable
                .subscribe()
        );
    }
}
