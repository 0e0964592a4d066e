/*
 * Screen that only shows a fixed layout under a 宝贝位置 title bar and binds no widgets.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

public class KidWhereTipActivity extends BaseActivity {

    @Override
    protected void findWidgets() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_kid_where_tip;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("宝贝位置");
    }

}
