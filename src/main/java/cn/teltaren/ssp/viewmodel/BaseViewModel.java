package cn.teltaren.ssp.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.f0;

import io.reactivex.q0.b_2;
import io.reactivex.q0.c_2;

/**
 * Subscriptions registered through addDisposable are disposed when the ViewModel is cleared, so
 * work started here does not outlive it.
 */
public class BaseViewModel extends AndroidViewModel {
    private b_2 mCompositeDisposable = new b_2();
    protected BaseView mBaseView;

    public BaseViewModel(@f0 Application application) {
        super(application);
    }

    /**
     * The container is recreated if null, so registration never fails on a missing container.
     */
    protected void addDisposable(c_2 disposable) {
        if (mCompositeDisposable == null)
            mCompositeDisposable = new b_2();
        mCompositeDisposable.c(disposable);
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
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.a();
        }
    }
}
