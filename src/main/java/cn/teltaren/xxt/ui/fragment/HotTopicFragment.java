/*
 * Shows three topic lists, all driven by one SimpleAdapter that holds three placeholder rows.
 * Tapping any row in any list opens HotTopicDetailActivity. onCreateView inflates the layout,
 * initViews finds the lists and builds the adapter, and then bindListeners attaches the click
 * handler, which needs the lists to be found first.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import cn.teltaren.xxt.ui.hottoppic.HotTopicDetailActivity;
import cn.teltaren.xxt.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HotTopicFragment extends Fragment implements AdapterView.OnItemClickListener {

	
	private MultiListView prepareExamList,nutritionExamList,educationYangList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.fragment_hot_topic,null);
		initViews(view);
		bindListeners();
        return view;
    }
	
	
	
	private void bindListeners(){
		prepareExamList.setOnItemClickListener(this);
		nutritionExamList.setOnItemClickListener(this);
		educationYangList.setOnItemClickListener(this);
	}
	
	
	private void initViews(View view){
		prepareExamList = (MultiListView) view.findViewById(R.id.lv_prepare_exam);
		nutritionExamList = (MultiListView) view.findViewById(R.id.lv_nutrition_exam);
		educationYangList = (MultiListView) view.findViewById(R.id.lv_education_yang);
		//生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Three rows captioned 高考看什么？NO.0 to NO.2, each with the same image.
		for(int i=0;i<3;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.person_face_img);//添加图像资源的ID
			map.put("ItemText", "高考看什么？NO."+String.valueOf(i));//添加文字
			lstImageItem.add(map);
		}
		//生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(getActivity(), 
			lstImageItem,//数据源 
			R.layout.hot_topic_item,//ListItem的XML实现
			
			//动态数组与ImageItem对应的子项
			new String[] {"ItemImage","ItemText"}, 
			
			//ImageItem的XML文件里面的一个ImageView和一个TextView的ID
			new int[] {R.id.iv_topic_img,R.id.tv_topic_txt}
			);
		//添加并且显示
		prepareExamList.setAdapter(saImageItems);
		// The single adapter is shared, so all three lists show the same rows and a data change on
		// it reaches all of them.
		nutritionExamList.setAdapter(saImageItems);
		educationYangList.setAdapter(saImageItems);
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The list, row and id are ignored, so every row opens the same screen with no extras.
		startActivity(new Intent(getActivity(),HotTopicDetailActivity.class));
		
	}

}
