package cn.teltaren.xxt.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.teltaren.xxt.AppResources;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 圈子管理
 *
 */
public class ManagerCircleActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private GridView circleGrid = null;//圈子列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layout.circle_manage_activity);
		initViews();
		bindListeners();
	}
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		circleGrid.setOnItemClickListener(this);
	}
	private void initViews() {
		backButton = (ImageView) findViewById(AppResources.Id.btn_back);
		circleGrid = (GridView) findViewById(AppResources.Id.gv_manager_circle);
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<12;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", AppResources.DrawableRes.test_circle);
			map.put("ItemText", getResources().getString(AppResources.StringRes.square) + i);
			dataList.add(map);
		}
		SimpleAdapter adapter =new SimpleAdapter(
			ManagerCircleActivity.this, 
			dataList, 
			AppResources.Layout.circle_manager_item,
			new String[]{"ItemImage","ItemText"}, 
			new int[]{AppResources.Id.iv_img,AppResources.Id.tv_text});
		circleGrid.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == AppResources.Id.btn_back){
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == AppResources.Id.gv_manager_circle){
			startActivity(new Intent(ManagerCircleActivity.this,CircleDetailActivity.class));//打开
		}
	}


		
}
