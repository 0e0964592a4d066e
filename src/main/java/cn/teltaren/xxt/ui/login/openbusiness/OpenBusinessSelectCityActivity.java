/*
 * Fetches the list of cities, sorts it by pinyin and lets the user narrow it by typing, then opens
 * the district screen for the tapped city. findWidgets creates the two lists, reads the extras and
 * wires the views. initComponent sets the title and starts the request. onGetResult fills mList,
 * and the search watcher filters it into mTempList. A static reference to the running screen lets
 * the class picker close it later.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;

import cn.teltaren.xxt.adapter.OpenBusinessAdapter;
import cn.teltaren.xxt.bean.OpenBusinessSelectResponse;
import cn.teltaren.xxt.bean.OpenBussinessItem;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * @ClassName: OpenBusinessSelectCityActivity 
 * @Description: 选择城市
 */
public class OpenBusinessSelectCityActivity extends BaseActivity implements ResultCallback{
	
	private String student;
	private OpenBusinessAdapter mAdapter;
	private ListView listView;
	private LinearLayout refresh_layout;
	/**
	 * From the from_type extra, default 0. When it is 1, the next screen gets isTransSchool and
	 * this screen closes on tap.
	 */
	private int fromType;
	private EditText searchContent;
	
	/**
	 * Full sorted server list; the search filter always starts from it.
	 */
	private List<OpenBussinessItem> mList;
	/**
	 * Reused for every filtered result, cleared before each search.
	 */
	private List<OpenBussinessItem> mTempList;
	
	private TextView cityData;
	public static Activity instance;
	private void initView(){
		cityData = (TextView) findViewById(R.id.open_business_select_city_top_title);
		cityData.setVisibility(View.GONE);
		
		searchContent = (EditText) findViewById(R.id.et_search);
		refresh_layout = (LinearLayout) findViewById(R.id.refresh_loading_layout);
		refresh_layout.setVisibility(View.VISIBLE);
		
		listView = (ListView) findViewById(R.id.open_business_select_city_list);
		mAdapter = new OpenBusinessAdapter(this,1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent i = new Intent();
				i.putExtra("student", student);
				// The city's id travels on as areaAbb and becomes the city code used by the
				// business and class requests.
				i.putExtra("areaAbb", ((OpenBussinessItem) mAdapter.getItem(position)).getId()); //传递城市简拼
				i.putExtra("areaName", ((OpenBussinessItem) mAdapter.getItem(position)).getName());//传递城市名字
				if(fromType == 1){
					i.putExtra("isTransSchool", true);
				}
				i.setClass(OpenBusinessSelectCityActivity.this, OpenBusinessSelectDowntownActivity.class);
				startActivity(i);
				// With fromType 1 this screen finishes at once. Otherwise it stays below the
				// district screen until the class picker finishes it through instance.
				if(fromType == 1){
					finish();
				}
				
			}
		});
		
		searchContent.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                String str = s.toString().trim();  
                int len = str.length();  
                if (len > 0) {// 有输入时按拼音前缀或名称过滤列表  
                	mTempList.clear();
                	for(int i=0; i < mList.size(); i++){
                		OpenBussinessItem item = mList.get(i);
                		// A city matches when its pinyin starts with the trimmed text or its name
                		// contains the text anywhere. For example, pinyin "abc" matches "ab" but
                		// not "bc", while a name matches "bc" wherever it occurs.
                		if(item.getPingyingStr().startsWith(str) || item.getName().contains(str)){
                			mTempList.add(item);
                		}
                	}
                	// The adapter is cleared before appending, so only the matches are shown.
                	mAdapter.clear();
            		mAdapter.appendToList(mTempList);
                } else if (len == 0) {// 无输入时显示全部城市  
                	mAdapter.clear();
                	mAdapter.appendToList(mList);
                }
                mAdapter.notifyDataSetChanged();
            }  
  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
  
            }  
        });  
	}
	
	
	/**
	 * 获取城市列表
	 */
	private void loadData(String name){
		
		// Unlike the other two pickers, no city code is sent. The response arrives in onGetResult.
		LoginRequestApi.getInstance().findData(this, name, 0, 1, "-1", null, this);

	}
	
	

	@Override
	protected void findWidgets() {
		// Set first so OpenBusinessSelectClassActivity can finish this screen once a class is
		// chosen.
		instance=this;
		// Both lists must exist before initView adds the search watcher, because typing before the
		// response arrives filters this still-empty mList.
		mList = new ArrayList<OpenBussinessItem>();
		mTempList = new ArrayList<OpenBussinessItem>();
		student = getIntent().getStringExtra("student");
		fromType = getIntent().getIntExtra("from_type", 0);
		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.open_business_select_city_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("选择城市");
		loadData("");
	}
	

	@Override
	public void onGetResult(String action, String tips, JSONObject response,
			int currentIndex) {
		// Hidden for every result, even one that is not used.
		refresh_layout.setVisibility(View.GONE);
		if (currentIndex == 0) {
			OpenBusinessSelectResponse mResponse = JsonParser.parse(response.toString(), OpenBusinessSelectResponse.class);
			// mList is replaced, so the search filter reads the server list; if the response has
			// no items, mList becomes an empty list.
			mList = mResponse.getItems();
			if (mList == null) {
				mList = new ArrayList<OpenBussinessItem>();
			}
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					//汉字转换成拼音
					String pinyin = CharacterParser.getInstance().getSelling(mList.get(i).getName());
					mList.get(i).setPingyingStr(pinyin);
				}
				// Pinyin must be set before sorting. The adapter is cleared first, so a new result
				// replaces the rows instead of adding to them.
				Collections.sort(mList, new PinyinComparator());
				mAdapter.clear();
				mAdapter.appendToList(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Same ordering as the business picker: a pinyin of "#" goes last, the rest sort by
	 * String.compareTo, and an exception during comparison counts as equal.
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
