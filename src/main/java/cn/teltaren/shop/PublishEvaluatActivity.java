/*
 * Lets the user write an evaluation of one product and submit it through PublishViewModel. The
 * product arrives as the product extra. onClick checks the trimmed text, shows a loading indicator
 * and calls publishEvaluation. The reply comes later through the evaluationResult observer set in
 * initListener, which shows the returned message and closes with RESULT_OK only on status 1.
 */
package cn.teltaren.shop;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;

import cn.teltaren.shop.model.ProductInfo;
import cn.teltaren.shop.viewmodel.PublishViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;

import cn.teltaren.xxt.R;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 发表评价：为启动时传入的产品（extra "product"，ProductInfo）写一段评价并选择是否公开姓名，
 * 通过 PublishViewModel 提交；发表成功后 RESULT_OK 并关闭。
 */
public class PublishEvaluatActivity extends LifecycleActivity<PublishViewModel> implements View.OnClickListener {

    private ProductInfo productInfo;
    private EditText contentView;
    private CheckBox publicNameBox;
    private Button publishButton;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // This ProductInfo is the shop.model class, not order.model.ProductInfo. onClick reads its
        // getCpId, so the extra must be present before publishing.
        productInfo = getIntent().getParcelableExtra("product");
    }

    @Override
    protected void findWidgets() {
        contentView = findView(R.id.et_evaluation_content);
        publicNameBox = findView(R.id.cb_public_name);
        publishButton = findView(R.id.btn_publish_evaluation);
        publishButton.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_publish_evaluat;
    }

    @Override
    protected void initComponent() {
        title.setText("发表评价");
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The reply is a JSON string {status, msg}; status 1 means the evaluation was saved.
        mViewModel.evaluationResult.observe(this, result -> {
            JSONObject json = JsonParser.parse(result);
            showToast(json.getString("msg"));
            // Any other status leaves the page open with the message shown, so the user can edit
            // and submit again.
            if (json.getIntValue("status") == 1) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_publish_evaluation) {
            // Trimming makes input of only spaces count as empty, so it gets the prompt instead of
            // a request.
            String content = contentView.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(mContext, "请输入评价内容");
                return;
            }
            showLoading(getResources().getString(R.string.load_ing));
            // An empty image list is sent because this page collects text only. The checkbox maps
            // to 1 when the name is made public and 0 otherwise.
            mViewModel.publishEvaluation(productInfo.getCpId(), content, new ArrayList<String>(),
                    publicNameBox.isChecked() ? 1 : 0);
        }
    }
}
