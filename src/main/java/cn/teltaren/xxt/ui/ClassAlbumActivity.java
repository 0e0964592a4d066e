/*
 * Shows the class list as a grid for user type 1 and opens FramgentActivity with the tapped
 * class's id and name, while user types 2 and 3 are forwarded straight to their own class.
 * getIntentData decides the path from the role's user type. findWidgets builds the grid and raises
 * the progress dialog. Each onResume requests the list again for type 1, and onGetResult refills
 * dataList, sorts it by id from newest to oldest and hands it to the adapter.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.GridViewAdapter;
import cn.teltaren.xxt.bean.ClassAlbum;
import cn.teltaren.xxt.bean.ClassAlbumList;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**      
 * 模块名称：班级列表 <br>
 */
public class ClassAlbumActivity extends BaseActivity implements ResultCallback{
	
	/**
	 * Set to the tapped class's id on each grid tap; being static, the value outlives this screen
	 * instance.
	 */
	public static int CLASSIDCLUMP;
	
	private GridView gridview;
	private GridViewAdapter adapter;
	private int useType;
	private int classId;
	/**
	 * Grid positions in onItemClick index into this list, so it must hold the same items in the
	 * same order as the adapter.
	 */
	private final List<ClassAlbum> dataList = new ArrayList<ClassAlbum>();
	
	private void getData(){
		ClassAlbumRequestApi.getInstance().classAlbumList(this, useType, classId, this);
	}
	
	private void initView(){
		// The dialog is dismissed in onGetResult, whether the reply succeeds or fails.
		ProgressDialogHelper.showProgress(this, "数据加载中……");
		adapter = new GridViewAdapter(mContext,this,screenWidth);
		
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setSelector(R.drawable.item_press_black10_selector);
		
		adapter.notifyDataSetChanged();
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is a string parsed as an int here and as a long below; a non-numeric id
				// throws NumberFormatException.
				CLASSIDCLUMP =Integer.parseInt(dataList.get(position).getId());
				Bundle bundle=new Bundle();
				bundle.putLong("selected_class_id", Long.parseLong(dataList.get(position).getId()));
				bundle.putString("selected_class_name", dataList.get(position).getName());
				IntentHelper.startActivityWithBundle(ClassAlbumActivity.this,FramgentActivity.class,bundle);
			}
			
		});
		
	}
	
	
	@Override
	protected void findWidgets() {
		initView();
		
	}

	@Override
	protected void getIntentData() {
		// User types 2 and 3 skip the grid and open their own class directly; only type 1 loads
		// the list, in onResume. A missing role leaves useType 0, and the role test below closes the
		// screen.
		this.useType = role == null ? 0 : role.getUserType();
		if (this.useType == 2 || this.useType == 3) {
			Bundle bundle=new Bundle();
			bundle.putLong("selected_class_id", role.getClassId());
			bundle.putString("selected_class_name", role.getClassName());
			Intent intent=new Intent(this, FramgentActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else if(role==null){
			finish();
		}
		
	}

	@Override
	protected int getLayout() {
		return R.layout.class_album_main;
	}

	@Override
	protected void initComponent() {
		normalTitleBar(getString(R.string.my_class));		
		
	}

	@Override
	public void onGetResult(String requestApi, String cmd, JSONObject response, int error) {
		ProgressDialogHelper.dismissProgress();
		if (response != null && error == 0) {
			try {
				if (response.getInt("state") == 1) {
					// Cleared first so the refresh on every onResume replaces the list rather than
					// appending duplicates.
					dataList.clear();
					
					ClassAlbumList entity = JsonParser.parse(response.toString(),ClassAlbumList.class);
					if (entity != null) {
						if (entity.getItems() != null) {
							for (ClassAlbum albumList : entity.getItems()) {
								dataList.add(albumList);
							}

							// An empty list replaces the whole content area with an empty-state
							// view, so the grid is no longer shown.
							if (entity.getItems().size() == 0) {
								base_content.removeAllViews();
								base_content.addView(UiUtil.createEmptyView(this,
										R.drawable.album_empty, "暂无照片"));
							}
						}
					}
					
					// Sorting happens after the loop so the adapter and dataList share one order.
					Collections.sort(dataList, new DateComparator());
					
					adapter.clear();
					adapter.appendToList(dataList);
					adapter.notifyDataSetChanged();
					
				} else {
					ToastUtil.show(mContext, response.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(mContext, getString(R.string.toast_parsing_data_exception));
			}
		}else{
			ToastUtil.show(mContext, getString(R.string.toast_msg_get_fail));
		}
		
	}
	
	
	private class DateComparator implements Comparator<ClassAlbum> {

		@Override
		public int compare(ClassAlbum o1, ClassAlbum o2) {
			// Returns 1 when o1 has the smaller numeric id, so larger ids come first; ids 3 and 7
			// end up ordered 7, 3.
			if (Integer.parseInt(o1.getId()) < Integer.parseInt(o2.getId())) {
				return 1;
			} else {
				return -1;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only type 1 stays on this screen; types 2 and 3 were already forwarded in getIntentData.
		if(useType==1){
			getData();
		}	
	}

}
