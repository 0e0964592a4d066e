/*
 * Shows a full-screen grid of circle tiles built locally, with no network or database access.
 * Tapping any tile opens CircleDetailActivity and the back button closes the screen. initViews
 * must run before bindListeners, which uses the view fields it fills.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;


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
		// Must be requested before setContentView adds the content, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_manage_activity);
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
		backButton = (ImageView) findViewById(R.id.btn_back);
		circleGrid = (GridView) findViewById(R.id.gv_manager_circle);
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
		// Builds twelve tiles with the same image; each label is the square string with the index
		// appended, so index 3 gets that text followed by 3.
		for(int i=0;i<12;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.test_circle);
			map.put("ItemText", getResources().getString(R.string.square) + i);
			dataList.add(map);
		}
		// The key array and the view id array pair up by position: ItemImage fills iv_img and
		// ItemText fills tv_text in circle_manager_item.
		SimpleAdapter adapter =new SimpleAdapter(
			ManagerCircleActivity.this, 
			dataList, 
			R.layout.circle_manager_item,
			new String[]{"ItemImage","ItemText"}, 
			new int[]{R.id.iv_img,R.id.tv_text});
		circleGrid.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId() == R.id.gv_manager_circle){
			// Every tile opens the same detail screen; neither position nor id is passed along.
			startActivity(new Intent(ManagerCircleActivity.this,CircleDetailActivity.class));//打开
		}
	}


		
}
