/*
 * Builds this fragment's view model from the first type argument of its generic superclass,
 * through ViewModelProviders, and then gives it the fragment as its view.
 */
package cn.teltaren.ssp.base;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.common.GenericInstanceHelper;

import cn.teltaren.ssp.viewmodel.BaseViewModel;
import cn.teltaren.xxt.ui.BaseFragment;

/**
 * Description:基于viewModel的封装
 *
 * @PackageName: cn.teltaren.ssp.base
 */

public abstract class LifecycleFragment1<VM extends BaseViewModel> extends BaseFragment {
    protected VM mViewModel;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done after super.onCreate, so mViewModel is still null while the base fragment's own
        // onCreate runs.
        mViewModel = ViewModelProviders.of(this).get((Class<VM
                >) GenericInstanceHelper.getGenericSuperclassType(this, 0));
        mViewModel.setBaseView(this);
    }

}
