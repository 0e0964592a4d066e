/*
 * Lets the user pick a city within an area chosen earlier, then passes that choice on to the
 * school picker. The area extras arrive in the starting intent, and initView binds the list,
 * search box and loader. loadData asks LoginRequestApi for the cities; onGetResult stores them in
 * mList, attaches each item's pinyin string and sorts them with PinyinComparator before showing
 * them. Each keystroke in the search box filters mList into mTempList, so search only has data
 * once a response has arrived. Tapping a row forwards the area extras plus the row's id and name
 * to OpenBusinessSelectSchoolActivity and closes this screen.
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

public class OpenBusinessSelectDowntownActivity extends BaseActivity implements ResultCallback{
	
	/**
	 * Set to the current instance in findWidgets and not cleared anywhere in this class.
	 */
	public static Activity instance;
	
	private String student;
	private String areaName;
	private String areaAbb;

	private TextView downtownData;
	private LinearLayout refresh_layout;
	private EditText searchContent;
	private ListView listView;
	/**
	 * mList holds the full sorted response, while mTempList is a reusable buffer for the filtered
	 * subset and is cleared before each search.
	 */
	private List<OpenBussinessItem> mList;
	private List<OpenBussinessItem> mTempList;
	private OpenBusinessAdapter mAdapter;
	
	
	@Override
	protected void findWidgets() {
		instance=this;
		mList = new ArrayList<OpenBussinessItem>();
		mTempList = new ArrayList<OpenBussinessItem>();
		
		// These three extras are forwarded unchanged when a row is tapped.
		student=getIntent().getStringExtra("student");
		areaAbb=getIntent().getStringExtra("areaAbb");
		areaName=getIntent().getStringExtra("areaName");

		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.open_business_select_city_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("选择地区");
		initView();
		loadData("");
	}

	private void initView() {
		downtownData=(TextView)findViewById(R.id.open_business_select_city_top_title);
		downtownData.setText(areaName);
		refresh_layout=(LinearLayout)findViewById(R.id.refresh_loading_layout);
		refresh_layout.setVisibility(View.VISIBLE);
		searchContent=(EditText)findViewById(R.id.et_search);
		listView=(ListView)findViewById(R.id.open_business_select_city_list);
		mAdapter=new OpenBusinessAdapter(this, 1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("student", student);
				intent.putExtra("areaAbb", areaAbb);
				intent.putExtra("areaName", areaName);
				intent.putExtra("replyId", ((OpenBussinessItem)mAdapter.getItem(position)).getId());
				intent.putExtra("cityName", ((OpenBussinessItem)mAdapter.getItem(position)).getName());
				// The transfer flag is forwarded only when it is set, so otherwise the school
				// screen reads its default of false.
				if(getIntent().getBooleanExtra("isTransSchool", false)){
					intent.putExtra("isTransSchool", true);
				}
				intent.setClass(OpenBusinessSelectDowntownActivity.this, OpenBusinessSelectSchoolActivity.class);
				OpenBusinessSelectDowntownActivity.this.startActivity(intent);
				// Finishing here takes the city list off the back stack, so pressing back on the
				// school screen skips it.
				finish();
			}
		});
		searchContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Input is trimmed, so whitespace-only text counts as empty and restores the full
				// list.
				String inputContent = s.toString().trim();
				int size1 = inputContent.length();
				if(size1 > 0){
					mTempList.clear();
					for(int i = 0; i < mList.size(); i++){
						OpenBussinessItem liveInfo = mList.get(i);
						// This is a case-sensitive prefix match on either the pinyin string or the
						// name: an item whose pinyin is "hangzhou" stays for input "hang" but not
						// for "zhou".
						if(liveInfo.getPingyingStr().startsWith(inputContent) || liveInfo.getName().startsWith(inputContent)){
							mTempList.add(liveInfo);
						}
					}
					// Both branches clear and refill the same adapter, so the notifyDataSetChanged
					// call after them is what redraws the list.
					mAdapter.clear();
					mAdapter.appendToList(mTempList);
				}else if(size1 == 0){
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
	
	private void loadData(String keywords){
		// The request is asynchronous, and its answer comes back through onGetResult on this
		// activity.
		LoginRequestApi.getInstance().findData(this, keywords, 0, 2, "-1", areaAbb, this);
	}

	@Override
	public void onGetResult(String requestId, String message, JSONObject result,int statusCode) {
		// The loader is hidden for every response, including failures, which leave the current
		// list untouched.
		refresh_layout.setVisibility(View.GONE);
		if(statusCode==0 && result!=null){
			OpenBusinessSelectResponse response=JsonParser.parse(result.toString(),OpenBusinessSelectResponse.class);
			// mList is replaced by the parsed items, so the text watcher filters the latest
			// response; a null items list leaves mList empty.
			mList=response.getItems();
			if(mList==null){
				mList=new ArrayList<OpenBussinessItem>();
			}
			// An empty result skips this block, so the adapter keeps whatever rows it already
			// shows.
			if(mList!=null && mList.size()>0){
				String PingyingStr="";
				for(int i=0;i<mList.size();i++){
					// Each pinyin string is computed once here and reused by both the comparator
					// and the search filter, so the sort has to come after this loop.
					PingyingStr=CharacterParser.getInstance().getSelling(((OpenBussinessItem)mList.get(i)).getName());
					((OpenBussinessItem)mList.get(i)).setPingyingStr(PingyingStr);
				}
				Collections.sort(mList, new PinyinComparator());
				mAdapter.clear();
				mAdapter.appendToList(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	public static class PinyinComparator implements Comparator<OpenBussinessItem> {
		/*
		 * 按拼音排序，"#" 排在最后
		 */
		@Override
		public int compare(OpenBussinessItem o1,
				OpenBussinessItem o2) {
			// Items whose pinyin is exactly "#" sort after all others; the rest compare
			// lexicographically, e.g. "beijing" before "shanghai". A null pinyin throws inside
			// compareTo, which is caught, and the pair counts as equal.
			try {
				String str1 = o1.getPingyingStr();
				String str2 = o2.getPingyingStr();
				if ("#".equals(str1)) {
					return 1;
				}
				if ("#".equals(str2)) {
					return -1;
				}
				return str1.compareTo(str2);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}
}
