/*
 * Shows the products passed in under "java_bean_list" as a checkable list, starts with only the
 * first one selected, and keeps a running total of the selected prices. asyncForData loads the
 * list and takes the first product's payment method, which decides whether the extra pay entry is
 * shown (method 3) and how the open button behaves. The open button needs exactly one selected
 * product. With method 2 a confirmation dialog sends reverseOrder; otherwise operateOrder is sent
 * with type 1 and the product's order URL opens in BrowserActivity. The extra pay entry also
 * confirms through a dialog, then calls reverseOrder and toasts the message parsed from the reply
 * into PayResponse.
 */
package cn.teltaren.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.common.AppConstants;
import app.navigation.IntentHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;
import com.app.base.api.ApiClient;
import com.app.base.api.ObserverCallback;
import com.app.base.rx.RxTransformers;
import common.app.base.util.json.JsonParser;

import cn.teltaren.shop.model.Product;
import cn.teltaren.xxt.baseadapter.BaseListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenBusinessActivity extends
        BaseListActivity<Product> implements View.OnClickListener {


    /**
     * Service proxy for ProductApi, built from the shared ApiClient; both order requests in
     * onClick go through it.
     */
    protected ProductApi api = ApiClient.getInstance(true)
            .createService(ProductApi.class);

    private TextView sumView;
    private Button openButton;
    private TextView otherPayView;
    /**
     * Taken from the first product in asyncForData, so the default 1 holds only until then. Value
     * 2 routes the open button through the confirmation dialog, 3 shows the extra pay entry, and
     * any other value takes the operateOrder path.
     */
    private int paymentMethod = 1;

    /**
     * Products whose row checkbox is on; the rows add and remove themselves here, and onClick goes
     * on only when it holds exactly one entry.
     */
    private ArrayList<Product> selectedProducts;

    /**
     * Reads the product list from the intent instead of loading it, so the list must be non-empty,
     * because mDataList.get(0) is read at once. It then seeds the selection with the first
     * product, takes that product's payment method, and refreshes the total, the rows and the
     * extra pay entry in that order.
     */
    @Override
    protected void asyncForData() {
        mDataList = getIntent().getParcelableArrayListExtra("java_bean_list");
        //默认只选中第一个
        selectedProducts = new ArrayList<>();
        // Only the first product starts selected; ProductViewHolder checks a row's box when the
        // row's product is in this list, so the first row appears ticked.
        selectedProducts.add(mDataList.get(0));

        //根据第一个产品的支付方式控制其他支付入口的显示
        paymentMethod = selectedProducts.get(0).getPaymentMethod();
        // Must run after selectedProducts is filled, since it sums that list; e.g. a first product
        // priced 9.9 shows ￥9.90.
        updateSum();
        adapter.notifyDataSetChanged();
        updateOtherPayVisibility();
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        sumView = (TextView) findViewById(R.id.tv_sum);
        openButton = (Button) findViewById(R.id.btn_open);
        // This view gets its click listener only in updateOtherPayVisibility, and only when the
        // payment method is 3.
        otherPayView = findViewById(R.id.other_pay);

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_open_business;
    }

    @Override
    public RecyclerView getRecycler() {
        return (RecyclerView) findViewById(R.id.rv_RecyclerView);
    }

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from recycler_item_5g and bound by ProductViewHolder below.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.recycler_item_5g, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        normalTitleBar("开通服务");
    }

    @Override
    protected void initListener() {
        super.initListener();
        openButton.setOnClickListener(this);
    }


    /**
     * Every request below uses selectedProducts.get(0), so the open path first makes sure that
     * exactly one product is selected.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_open) {
            if (selectedProducts.size() == 0) {
                ToastUtil.showToast(mContext, "请选择需要开通的服务");
                return;
            }

            // The rows let several boxes be checked at once, so a selection of two or more is
            // refused here rather than in the rows.
            if (selectedProducts.size() > 1) {
                ToastUtil.showToast(mContext, "一次只能选中一个服务开通");
                return;
            }

            //支付方式为 2 时，弹框确认后直接返回
            if (paymentMethod == 2) {

                // The request is sent only from the dialog's confirm button; choosing cancel sends
                // nothing.
                DialogHelper.showUpdateDialog(1, this, "提示",
                        getResources().getString(R.string.pay_description),
                        "确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                DialogHelper.dismissCurrent();
                                // Sends reverseOrder with the selected product's cpId; on failure
                                // the callback calls closeDialog.
                                api.reverseOrder(selectedProducts.get(0).getCpId())
                                        .compose(RxTransformers.observableIoToMain())
                                        .subscribeWith(new ObserverCallback<String>() {
                                            @Override
                                            public void onFailure(String s) {
                                                closeDialog();
                                            }

                                            @SuppressLint("CheckResult")
                                            @Override
                                            public void onSuccess(String s) {


                                            }
                                        });


                            }
                        }, "取消");


                // Returning here keeps payment method 2 from also reaching operateOrder and the
                // browser below.
                return;
            }

            // Request body for operateOrder: the selected product's id under cpId and type 1.
            HashMap<String, Object> param = new HashMap<>();
            param.put("cpId", selectedProducts.get(0).getCpId());
            param.put("type", 1);
            api.operateOrder(param).compose(RxTransformers.observableIoToMain())
                    .subscribeWith(new ObserverCallback<String>() {
                        @Override
                        public void onFailure(String s) {
                            closeDialog();
                        }

                        @Override
                        public void onSuccess(String s) {
                            // AppConstants.isEnabled is static, so other screens that read it see
                            // the change once this request succeeds.
                            AppConstants.isEnabled = true;

                        }
                    });


            // The browser is started right after the request is sent, without waiting for its
            // reply, and loads the selected product's order URL.
            Bundle bundle = new Bundle();
            bundle.putString("url", selectedProducts.get(0).getOrderUrl());
            IntentHelper.startActivityWithBundle(this, BrowserActivity.class,
                    bundle);


        } else if (id == R.id.other_pay) {

            // Reachable only after updateOtherPayVisibility made the entry clickable (payment
            // method 3); confirming sends reverseOrder for the first selected product.
            DialogHelper.showUpdateDialog(1, this, "提示",
                    getResources().getString(R.string.pay_description),
                    "确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            DialogHelper.dismissCurrent();
                            api.reverseOrder(selectedProducts.get(0).getCpId())
                                    .compose(RxTransformers.observableIoToMain())
                                    .subscribeWith(new ObserverCallback<String>() {
                                        @Override
                                        public void onFailure(String s) {
                                            closeDialog();
                                        }

                                        @Override
                                        public void onSuccess(String s) {

                                            // The reply string is parsed as JSON into PayResponse,
                                            // and only its message field is shown.
                                            PayResponse response = JsonParser.fromJson(s, PayResponse.class);

                                            ToastUtil.showToast(mContext, response.getMessage());

                                        }
                                    });


                        }
                    }, "取消");


        }

    }

    /**
     * Adds up cpPrice over the selected products and renders the sum with Html.fromHtml, in red
     * with two decimals; e.g. 9.9 + 20 gives ￥29.90, and an empty selection gives ￥0.00.
     */
    private void updateSum() {
        float sum = 0.00F;
        for (int i = 0; i < selectedProducts.size(); i++) {
            sum += selectedProducts.get(i).getCpPrice();
        }
        sumView.setText(Html.fromHtml(String.format("合计：<font color='#FF0029'>￥%.2f</font>", sum)));
    }


    /**
     * Shows the extra pay entry and makes this activity its click handler only for payment method
     * 3; any other value hides it.
     */
    private void updateOtherPayVisibility() {

        if (paymentMethod == 3) {
            otherPayView.setVisibility(View.VISIBLE);
            otherPayView.setOnClickListener(this);

        } else {
            otherPayView.setVisibility(View.GONE);
        }
    }


    /**
     * Row holder that binds one product and keeps selectedProducts in step with the row's
     * checkbox.
     */
    private class ProductViewHolder extends BasePullViewHolder {

        public ProductViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            // Rows read from mDataList by adapter position, so the position must be in range of
            // the intent's list.
            Product product = mDataList.get(position);
            setText(R.id.title, product.getCpTitle());
            setText(R.id.content, product.getCpContent());
            setText(R.id.tv_open_count, getResources().getString(R.string.used_count, product.getUsersNumber()));
            setImageView(R.id.picture, product.getCpImageUrl());
            CheckBox checkBox = (CheckBox) getView(R.id.cb_5g);

            // The old listener is cleared before setChecked, so restoring the state of a recycled
            // row does not fire the previous row's listener and add or remove the wrong product.
            checkBox.setOnCheckedChangeListener(null);
            //默认选中第一个
            checkBox.setChecked(selectedProducts.contains(product));


            // Toggling adds or removes this row's product and recomputes the total; paymentMethod
            // and the extra pay entry stay as they were set from the first product.
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {

                if (isChecked) {
                    selectedProducts.add(product);
                } else {
                    selectedProducts.remove(product);
                }
                updateSum();

            });
            // The iv_start view is hidden on every row.
            getView(R.id.iv_start).setVisibility(View.GONE);
        }


    }

    /**
     * Shape of the reverseOrder reply on the extra pay path, filled by JsonParser from the fields
     * message and code; only message is read.
     */
    static class PayResponse {
        String message;
        int code;

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

}
