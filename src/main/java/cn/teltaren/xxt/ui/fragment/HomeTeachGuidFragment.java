/*
 * Shows a grid of twenty placeholder education-guide entries, each with the same image and a
 * numbered caption. onCreateView inflates the layout, finds the grid, attaches the click listener,
 * and fills the grid through a SimpleAdapter. Any tap opens HomeTeachGuidDetailActivity.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.teltaren.xxt.ui.hometeach.HomeTeachGuidDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 教育指导页面
 * */ 
public class HomeTeachGuidFragment extends Fragment implements AdapterView.OnItemClickListener {

	
	private GridView gridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.fragment_home_teach_guid,null);
		initViews(view);
		bindListener();
		loadGuideItems();
		 
        return view;
    }
	
	private void initViews(View view){
		gridView = (GridView) view.findViewById(R.id.gv_home_teach_guid);
	}
	
	private void bindListener(){
		gridView.setOnItemClickListener(this);
	}
	
	
	private void loadGuideItems(){
		
		//生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Builds 20 rows, captioned 家校指导NO.0 through 家校指导NO.19.
		for(int i=0;i<20;i++)
		{
			// The keys must match the from array given to SimpleAdapter, which binds them by
			// position to iv_img and tv_text; the Integer image is applied as a drawable resource.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.person_face_img);//添加图像资源的ID
			map.put("ItemText", "家校指导NO."+String.valueOf(i));//添加文字
			lstImageItem.add(map);
		}
		//生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), 
			lstImageItem,//数据源 
			R.layout.home_teach_resource_item,//ListItem的XML实现
			
			//动态数组与ImageItem对应的子项
			new String[] {"ItemImage","ItemText"}, 
			
			//ImageItem的XML文件里面的一个ImageView和一个TextView的ID
			new int[] {R.id.iv_img,R.id.tv_text}
			);
		//添加并且显示
		gridView.setAdapter(adapter);
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position and id are ignored, so every cell opens the same detail screen with no
		// extras.
		startActivity(new Intent(getActivity(),HomeTeachGuidDetailActivity.class));
		
	}

}
