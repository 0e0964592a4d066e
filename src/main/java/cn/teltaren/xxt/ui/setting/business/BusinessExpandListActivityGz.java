/*
 * Screen built on XXTBaseFragmentActivity whose onCreate only defers to the base class, and whose
 * click handler just reads the clicked view's id.
 */
package cn.teltaren.xxt.ui.setting.business;

import android.os.Bundle;
import android.view.View;

import cn.teltaren.xxt.ui.XXTBaseFragmentActivity;

import cn.teltaren.xxt.R;

public class BusinessExpandListActivityGz
extends XXTBaseFragmentActivity
implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Needs a layout that holds btn_back to have been set first; otherwise findViewById returns
     * null and setOnClickListener throws.
     */
    private void initBackButton() {
        // 找到返回按钮
        View button = this.findViewById(R.id.btn_back);
        button.setOnClickListener(this); // 设置点击事件监听器
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
