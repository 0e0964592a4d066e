/*
 * Only sets its content view; the screen has no listeners or data loading of its own.
 */
package cn.teltaren.xxt.ui.cents;

import android.os.Bundle;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.XXTBaseActivity;

/**
 * 功能：兑换奖品
 */
public class GDCentsGoldStoreActivity extends XXTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdcents_gold_store);
    }

}
