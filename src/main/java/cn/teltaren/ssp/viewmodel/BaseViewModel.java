/*
 * Base Android view model that collects RxJava subscriptions and disposes them when the framework
 * clears the model. It also holds an optional view reference for loading and toast feedback.
 * Subclasses register each subscription with addDisposable, and onCleared then calls unDisposable.
 */
package cn.teltaren.ssp.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseViewModel extends AndroidViewModel {
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    protected BaseView mBaseView;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Re-creates the container if it is null, so registering a subscription does not fail on a
     * missing container.
     */
    protected void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null)
            mCompositeDisposable = new CompositeDisposable();
        mCompositeDisposable.add(disposable);
    }

    public BaseView getBaseView() {
        return mBaseView;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        unDisposable();
    }

    public void setBaseView(BaseView baseView) {
        mBaseView = baseView;
    }

    protected void unDisposable() {
        // clear disposes every registered subscription but leaves the container open, so
        // addDisposable keeps working afterwards.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
    }
}
