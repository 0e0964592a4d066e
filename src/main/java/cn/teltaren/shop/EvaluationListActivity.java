/*
 * Shows the evaluations for the productId given in the intent. asyncForData shows a progress
 * dialog and requests the evaluations from FoundViewModel. Its observer dismisses the dialog,
 * appends the result and refreshes the adapter. The adapter is built over the same evaluations
 * list, so appending to that list is enough to show new rows. Refresh and load more only stop
 * their indicators.
 */
package cn.teltaren.shop;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.ui.dialog.ProgressDialogHelper;

import cn.teltaren.shop.adapter.EvaluationAdapter;
import cn.teltaren.shop.model.EvaluationBean;
import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.widget.SuperSwipeRefreshLayout;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluationListActivity extends LifecycleActivity<FoundViewModel> {
  /**
   * Shared by reference with the adapter created in initComponent; it must be changed in place.
   */
  private List<EvaluationBean> evaluations = new ArrayList<>();
  SuperSwipeRefreshLayout refreshLayout;
  RecyclerView recyclerView;
  private EvaluationAdapter adapter;
  private String productId;

  @Override protected void asyncForData() {
    super.asyncForData();
    ProgressDialogHelper.showProgress(EvaluationListActivity.this,
        getResources().getString(R.string.load_ing));
    mViewModel.loadEvaluations(productId);
    // Each delivery is appended rather than replacing the list, so a second delivery adds its rows
    // to the ones already shown.
    mViewModel.evaluationList.observe(this, list -> {
      ProgressDialogHelper.dismissProgress();
      evaluations.addAll(list);
      adapter.notifyDataSetChanged();
    });
  }

  @Override protected void findWidgets() {
    refreshLayout = (SuperSwipeRefreshLayout) findView(R.id.evaluation_rv);
    recyclerView = refreshLayout.getRefreshableView();
    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(linearLayoutManager);
  }

  @Override protected int getLayout() {
    return R.layout.activity_evaluation_list;
  }

  @Override protected void initComponent() {
    title.setText("评价列表");
    // asyncForData sends this id, so initComponent has to run first.
    productId = getIntent().getStringExtra("productId");
    adapter = new EvaluationAdapter(mContext, evaluations, true);
    recyclerView.setAdapter(adapter);
    // Neither callback reloads anything; each one only clears its own indicator.
    refreshLayout.setOnSwipeRefreshRefreshListener(
        new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
          @Override public void onRefresh() {
            refreshLayout.setRefreshing(false);
          }

          @Override public void onLoadMore() {
            refreshLayout.setLoadMore(false);
          }
        });
  }
}
