/*
 * Fills the school portal list with fixed sample data: one group bean holding three school entries
 * is added to the list three times and shown through SchoolPortalAdapter.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.SchoolPortalAdapter;
import cn.teltaren.xxt.bean.SchoolPortalBean;
import cn.teltaren.xxt.bean.SchoolPortalsBean;

import java.util.ArrayList;
import java.util.List;

public class SchoolPortalFragment extends Fragment
{
	private ListView schoolList = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_school_portal, null);
		initList(rootView);
		return rootView;
	}
	
	private void initList(View rootView)
	{
		schoolList = (ListView) rootView.findViewById(R.id.lv_school_list);
		List<SchoolPortalsBean> data = new ArrayList<SchoolPortalsBean>();
		// The same group object is added three times, and its inner list holds the same school
		// object three times, so changing one bean changes every row that shows it.
		SchoolPortalsBean schoolPortalsBean = new SchoolPortalsBean();
		schoolPortalsBean.setAddr("本地0");
		List<SchoolPortalBean> list = new ArrayList<SchoolPortalBean>();
		SchoolPortalBean info = new SchoolPortalBean();
		info.setSchoolName("福州实验学校1");
		info.setSchoolAddr("福州路xxx号");
		list.add(info);
		list.add(info);
		list.add(info);
		schoolPortalsBean.setList(list);
		data.add(schoolPortalsBean);
		data.add(schoolPortalsBean);
		data.add(schoolPortalsBean);
		
		// Rows use the school_item layout; how each group's inner list is drawn is left to
		// SchoolPortalAdapter.
		SchoolPortalAdapter schoolPortalAdapter = new SchoolPortalAdapter(getActivity(), R.layout.school_item,data);
		schoolList.setAdapter(schoolPortalAdapter);
	}
}
