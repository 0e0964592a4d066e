/*
 * Lists the circles returned for request type 1, sorted by member count, and opens a circle's
 * topic page on tap. onCreate loads once with a cancelable progress dialog; onResume reloads
 * without one whenever a load has already run. Replies come back to onGetResult because this
 * activity is the API callback.
 */
package cn.teltaren.xxt.ui.circle.fjcircle;

import android.widget.AdapterView;
import android.view.View;
import android.content.Intent;
import java.util.Comparator;
import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.CircleListAdapter;
import cn.teltaren.xxt.bean.LableListBean;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FJCircleListActivity extends XXTBaseActivity implements ResultCallback {

	private ListView listView;
	/**
	 * -1 until the first load starts, then 1; it decides both the dialog in requestCircles and the
	 * reload in onResume.
	 */
	private int loadState = -1;
	List<SquareBean> circles = new ArrayList<SquareBean>();
	CircleListAdapter adapter;
	
	/**
	 * 活动
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
		super.onCreate( savedInstanceState ); 
		setContentView( R.layout.fj_more_circle_activity );
		// 进行初始化
		listView = (ListView)findViewById( R.id.fj_more_circle_listview );
		loadCircles();
		bindListeners();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if( loadState!=-1){
			loadCircles();
			
		}
	}
	
	/**
	 * 请求新数据
	 */
	private void loadCircles() {
		requestCircles( 1 );
		// Set after the request, so the first call still sees -1 and shows the dialog.
		loadState = 1;
	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		listView.setOnItemClickListener( new ItemClickListener( this ) );
	}
	
	/**
	 * 请求兴趣圈数据
	 * 
	 * @param circleType
	 */
	private void requestCircles( int circleType ) {
		if (loadState==-1) {
			DialogUtil.showProgressDialog(this,"正在获取圈子数据，请稍候...");
			DialogUtil.setDialogCancelable(true);
		}
		ApiClient.getInstance( (Context) this ).requestCircles( circleType, this );
	}
	
	/**
	 * 数据请求后
	 */
	@Override
	public void onGetResult( String url , String prefix , JSONObject result , int state ) {
		// Closed first so every outcome, failure included, removes the dialog.
		DialogUtil.closeProgressDialog();
		// A transport state of 1 or a null result is treated as a network failure and only shows a
		// toast.
		if (state == 1 || result == null){
			Toast.makeText(this, "网络连接出错，请重试...",Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// Only replies with prefix '100410' are handled; unlike FJCircleFragment, the reply's own
		// 'state' field is not checked before parsing.
		if( "100410".equals( prefix ) ){
			LableListBean circleListBean = FastJsonUtil.parseObject( result.toString(), LableListBean.class);
			List<SquareBean> circles =  circleListBean.getItems();
			
			// The field list is cleared and refilled, not replaced, because ItemClickListener
			// reads positions from it.
			this.circles.clear();
			// A reply without an item list leaves the list empty, since addAll rejects null.
			if (circles != null) {
				this.circles.addAll(circles);
			}
			Collections.sort( this.circles, new CircleComparator( this ) );
			showCircles();
		}
	}
	
	/**
	 * 显示兴趣圈数据
	 */
	private void showCircles() {
		// A new adapter over the sorted field list replaces the old one on every reply.
		CircleListAdapter listAdapter = new CircleListAdapter( this, R.layout.fj_more_circle_listview_item , circles );
		listView.setAdapter( listAdapter );
	}

	/** 人多的圈子在前 */
	static class CircleComparator implements Comparator<SquareBean> {
		CircleComparator(FJCircleListActivity activity) {
		}

		@Override
		public int compare(SquareBean lhs, SquareBean rhs) {
			// Largest first: with 5 and 40 members, compare(5, 40) returns 35, so the 40-member
			// circle sorts ahead.
			return rhs.getUsers() - lhs.getUsers();
		}
	}

	/** 打开圈子的话题页 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final FJCircleListActivity activity;

		ItemClickListener(FJCircleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SquareBean bean = activity.circles.get(position);
			Intent intent = new Intent(activity, FJCircleInterestTopicActivity.class);
			intent.putExtra("bean", bean);
			intent.putExtra("following", bean.getFollowing());
			// Started without asking for a result, unlike the same page opened from
			// FJCircleFragment.
			activity.startActivity(intent);
		}
	}
}
