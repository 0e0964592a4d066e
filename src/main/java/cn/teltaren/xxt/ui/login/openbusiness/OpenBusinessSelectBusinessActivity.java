/*
 * Shows the business types for one city and returns the user's choice by broadcast. findWidgets
 * reads the city code from the starting intent and sets up the list, initComponent starts the
 * request, and onGetResult converts each name to pinyin, sorts the items and shows them. Tapping a
 * row broadcasts the item's id and name under a package-specific action, then closes the screen.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;

import cn.teltaren.xxt.adapter.OpenBusinessAdapter;
import cn.teltaren.xxt.bean.OpenBusinessSelectResponse;
import cn.teltaren.xxt.bean.OpenBussinessItem;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.CharacterParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * @ClassName: OpenBusinessSelectBusinessActivity 
 * @Description: 开通业务选择业务类型
 */
public class OpenBusinessSelectBusinessActivity extends BaseActivity implements ResultCallback{
	
	private String student;
	private OpenBusinessAdapter adapter;
	private ListView listView;
	
	/**
	 * City code from the areaAbb extra, read in findWidgets and sent with the request in loadData.
	 */
	private String areaAbb;
	
	private LinearLayout refresh_layout;
	private static int TYPE = 1;
	/**
	 * Reuses the city-picker layout as a plain list: the search bar and header are hidden, and the
	 * loading layout stays visible until onGetResult hides it.
	 */
	private void initView(){
		//设置查询无效
		findViewById(R.id.ll_search).setVisibility(View.GONE);
		findViewById(R.id.open_business_select_city_top_title).setVisibility(View.GONE);
		refresh_layout = (LinearLayout) findViewById(R.id.refresh_loading_layout);
		refresh_layout.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.open_business_select_city_list);
		adapter = new OpenBusinessAdapter(this,1);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent i = new Intent();
				// The action ends with the package name from the shared config, so only receivers
				// registered for that exact action get the choice.
				i.setAction("cn.teltaren.xxt.class.business." + ShareData.getInstance().getConfigRead().getPkName());
				i.putExtra("student", student);
				i.putExtra("business", ((OpenBussinessItem) adapter.getItem(arg2)).getId());
				i.putExtra("businessName",((OpenBussinessItem) adapter.getItem(arg2)).getName());

				UiUtil.getBroadcastManager(mContext.getApplicationContext()).sendBroadcast(i);
				// The screen closes right after the broadcast is sent.
				finish();
			
			}
		});
	}
	
	
	/**
	 * 获取业务列表
	 */
	private void loadData(String name){
		
		// This activity is the callback, so the response arrives in onGetResult.
		LoginRequestApi.getInstance().findData(this, name, 0, 5, "-1", areaAbb, this);

	}
	
	

	@Override
	protected void findWidgets() {
		areaAbb = getIntent().getStringExtra("areaAbb");
		normalTitleBar("选择业务");
		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.open_business_select_city_activity;
	}

	@Override
	protected void initComponent() {
		loadData("");
	}
	

	@Override
	public void onGetResult(String action, String tips, JSONObject response,
			int currentIndex) {
		refresh_layout.setVisibility(View.GONE);
		// The loading layout above is hidden for every result, but only a result with currentIndex
		// 0 is parsed.
		if (currentIndex == 0) {
			OpenBusinessSelectResponse mResponse = JsonParser.parse(response.toString(), OpenBusinessSelectResponse.class);
			List<OpenBussinessItem> res = mResponse.getItems();
			if (res != null && res.size() > 0) {
				for (int i = 0; i < res.size(); i++) {
					//汉字转换成拼音
					String pinyin = CharacterParser.getInstance().getSelling(res.get(i).getName());
					res.get(i).setPingyingStr(pinyin);
				}
				// Sorting needs the pinyin set in the loop above, because the comparator reads
				// only that field.
				Collections.sort(res, new PinyinComparator());
				adapter.appendToList(res);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Orders items by their stored pinyin. A pinyin of exactly "#" sorts after other items, and
	 * the rest compare with String.compareTo, so "ab" sorts before "b". Any exception while
	 * comparing, such as a null pinyin reaching compareTo, is printed and the pair counts as
	 * equal.
	 */
	public static class PinyinComparator implements
			Comparator<OpenBussinessItem> {

		@Override
		public int compare(OpenBussinessItem o1, OpenBussinessItem o2) {
			try {
				String str1 = o1.getPingyingStr();
				String str2 = o2.getPingyingStr();
				if ("#".equals(str1)) {
					return 1;
				} else if ("#".equals(str2)) {
					return -1;
				} else {
					return str1.compareTo(str2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

}
