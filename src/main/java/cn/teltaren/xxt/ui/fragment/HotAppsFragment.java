/*
 * Fills a list with sample hot-app entries through HotAppsAdapter. The same bean, named 全课堂 with
 * count 233 and size 2.2, is added four times. Four identical rows appear, and a change to that
 * one object would show in all of them.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.HotAppsAdapter;
import cn.teltaren.xxt.bean.HotAppInfoBean;

import java.util.ArrayList;
import java.util.List;

public class HotAppsFragment extends Fragment{
	
	
	private ListView appList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_hot_apps,null);
		initList(view);
        return view;
    }
	
	private void initList(View view){
		appList = (ListView) view.findViewById(R.id.lv_apps);
		List<HotAppInfoBean> dataBeans = new ArrayList<HotAppInfoBean>();
		HotAppInfoBean appInfoBean = new HotAppInfoBean();
		appInfoBean.setAppName("全课堂");
		appInfoBean.setCount(233);
		appInfoBean.setSize(2.2f);
		appInfoBean.setIntroduce("全课题，全课堂");
		dataBeans.add(appInfoBean);
		// These calls add the same object again, not copies of it.
		dataBeans.add(appInfoBean);
		dataBeans.add(appInfoBean);
		dataBeans.add(appInfoBean);
		appList.setAdapter(new HotAppsAdapter(getActivity(), R.layout.hot_app_item, dataBeans));
	}

}
