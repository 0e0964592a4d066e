/*
 * Lists the classes of one school, lets the user filter them by typing, and returns the chosen
 * class by broadcast. The school id, city code and the areaName, cityName and schoolName values
 * arrive as extras; findWidgets stores them, then initView shows the three names as a header and
 * wires the list and search box. initComponent sets the title and requests the classes.
 * onGetResult fills, sorts and shows mList. A tap closes the earlier picker screens, broadcasts
 * the class with its school and city, and finishes this screen.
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
import app.ui.UiUtil;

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
 * @ClassName: OpenBusinessSelectClassActivity 
 */
public class OpenBusinessSelectClassActivity extends BaseActivity implements ResultCallback{
	
	private String student;
	private OpenBusinessAdapter mAdapter;
	private ListView listView;
	private LinearLayout refresh_layout;
	
	/**
	 * School id from the replyId extra. It is sent with the request and returned in the broadcast
	 * as schoolId.
	 */
	private String replyId;
	private TextView classData;
	private EditText searchContent;
	private String cityName;
	private String schoolName;
	private String areaName;
	private String areaAbb;
	private List<OpenBussinessItem> mList;
	private List<OpenBussinessItem> mTempList;
	
	private void initView(){
		refresh_layout = (LinearLayout) findViewById(R.id.refresh_loading_layout);
		refresh_layout.setVisibility(View.VISIBLE);
		classData = (TextView) findViewById(R.id.open_business_select_city_top_title);
		// The header joins areaName, cityName and schoolName with " - ". The extras must be read
		// before initView runs, which is why findWidgets reads them first.
		classData.setText(areaName+" - "+cityName+" - "+schoolName);
		
		searchContent = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.open_business_select_city_list);
		mAdapter = new OpenBusinessAdapter(this,1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				//关闭前面的城市、区域和学校选择页面
				if(OpenBusinessSelectCityActivity.instance != null){
					// Each earlier picker still referenced by its static instance is finished, so
					// backing out of this screen skips them.
					OpenBusinessSelectCityActivity.instance.finish();
				}
				if(OpenBusinessSelectDowntownActivity.instance != null){
					OpenBusinessSelectDowntownActivity.instance.finish();
				}
				if(OpenBusinessSelectSchoolActivity.instance != null){
					OpenBusinessSelectSchoolActivity.instance.finish();
				}
				
				
				Intent i = new Intent();
				// Receivers listen for this fixed action, which has no package suffix, unlike the
				// business picker's action.
				i.setAction("cn.teltaren.xxt.class");
				i.putExtra("student", student);
				i.putExtra("classId", ((OpenBussinessItem) mAdapter.getItem(position)).getId()); //传递班级ID
				// Alongside the class id and name, the broadcast carries the city code and school
				// id this screen received.
				i.putExtra("areaAbb", areaAbb); //传递城市编码
				i.putExtra("schoolId", replyId); //学校id
				i.putExtra("className", ((OpenBussinessItem) mAdapter.getItem(position)).getName());//传递班级名字
				// With areaName X, cityName Y, schoolName Z and class C, the text is "X YZ", a
				// newline, then "C". No space separates cityName from schoolName.
				String content = areaName+" "+cityName+schoolName+"\n"+((OpenBussinessItem) mAdapter.getItem(position)).getName();
				i.putExtra("content", content);
				
				UiUtil.getBroadcastManager(mContext.getApplicationContext()).sendBroadcast(i);
				// finish runs only after the broadcast has been sent.
				finish();
				
			}
		});
		
		searchContent.addTextChangedListener(new TextWatcher() {  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                String str = s.toString().trim();  
                int len = str.length();  
                if (len > 0) {// 有输入时按拼音或名称前缀过滤列表  
                	mTempList.clear();
                	for(int i=0; i < mList.size(); i++){
                		OpenBussinessItem item = mList.get(i);
                		// Both the pinyin and the name must start with the text, unlike the city
                		// picker, where the name may contain it anywhere. For example, a class
                		// named "AB" matches "A" but not "B".
                		if(item.getPingyingStr().startsWith(str) || item.getName().startsWith(str)){
                			mTempList.add(item);
                		}
                	}
                	mAdapter.clear();
            		mAdapter.appendToList(mTempList);
                } else if (len == 0) {// 无输入时显示全部班级  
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
	 * 获取班级列表
	 */
	private void loadData(String name){
		// The request carries the school id and city code from the intent, and the response comes
		// back to onGetResult.
		LoginRequestApi.getInstance().findData(this, name, 0, 4, replyId, areaAbb, this);
	}
	
	

	@Override
	protected void findWidgets() {
		// The lists are created before initView adds the search watcher that reads them.
		mList = new ArrayList<OpenBussinessItem>();
		mTempList = new ArrayList<OpenBussinessItem>();
		student = getIntent().getStringExtra("student");
		areaAbb = getIntent().getStringExtra("areaAbb"); //城市编码
		areaName = getIntent().getStringExtra("areaName"); //城市名字
		replyId = getIntent().getStringExtra("replyId");  //学校ID
		cityName = getIntent().getStringExtra("cityName"); //区域
		schoolName = getIntent().getStringExtra("schoolName"); //学校名称
		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.open_business_select_city_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("选择班级");
		loadData("");
	}
	

	@Override
	public void onGetResult(String action, String tips, JSONObject response,
			int currentIndex) {
		// The loading layout is hidden for every result, but only currentIndex 0 is parsed.
		refresh_layout.setVisibility(View.GONE);
		if (currentIndex == 0) {
			OpenBusinessSelectResponse mResponse = JsonParser.parse(response.toString(), OpenBusinessSelectResponse.class);
			// A missing item list leaves mList as an empty list.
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
				// Pinyin must be set before sorting because the comparator reads it. Clearing the
				// adapter lets this list replace any earlier rows.
				Collections.sort(mList, new PinyinComparator());
				mAdapter.clear();
				mAdapter.appendToList(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Same ordering as the other pickers: a pinyin of "#" goes last, the rest compare by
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
