/*
 * Gathers a presenter's subscriptions so they can be disposed together. init() runs from this
 * constructor before any subclass field initializers, so init() must not depend on them.
 */
package com.app.base.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter基类
 **/
public abstract class RxPresenter {
    private CompositeDisposable disposables;

    public RxPresenter() {
        init();
    }

    public abstract void init();

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clearDisposables() {
        if (disposables != null && !disposables.isDisposed()) {
            // clear() disposes the current subscriptions but keeps the container usable, so
            // addDisposable still works after clearDisposables.
            disposables.clear();
        }
    }
}
