/*
 * Builds this activity's view model from the first type argument of its generic superclass,
 * through ViewModelProviders, and then gives it the activity as its view.
 */
package cn.teltaren.ssp.base;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.common.GenericInstanceHelper;

import cn.teltaren.ssp.viewmodel.BaseViewModel;
import cn.teltaren.xxt.ui.BaseActivity;

/**
 * Description:基于viewModel的封装
 *
 * @PackageName: cn.teltaren.ssp.base
 */

public abstract class LifecycleActivity<VM extends BaseViewModel> extends BaseActivity {

    public VM mViewModel;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Done before super.onCreate, so mViewModel is already set when the base activity's
        // onCreate runs.
        mViewModel = ViewModelProviders.of(this).get((Class<VM>) GenericInstanceHelper
                .getGenericSuperclassType(this, 0));
        mViewModel.setBaseView(this);
        super.onCreate(savedInstanceState);
    }

}
