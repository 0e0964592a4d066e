/*
 * Builds the home index screen: onCreateView inflates the layout, initViews looks up each
 * section's views and fills five of them with fixed sample rows, and bindClickListeners then makes
 * this fragment the one click and item-click handler. Clicks are routed by view id. List and grid
 * items start a detail activity for their section, and agree and disagree raise their counters in
 * place. The hot-topic block opens its detail screen, and each section title checks a tab held in
 * static fields of HomeActivity. All state lives in the view fields, which are set once per
 * created view.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.EducationInfoAdapter;
import cn.teltaren.xxt.adapter.TeachGuidAdapter;
import cn.teltaren.xxt.bean.EducationInfoBean;
import cn.teltaren.xxt.bean.TeachGuidBean;
import cn.teltaren.xxt.ui.HomeActivity;
import cn.teltaren.xxt.ui.hometeach.HomeTeachGuidDetailActivity;
import cn.teltaren.xxt.ui.hottoppic.HotTopicDetailActivity;
import cn.teltaren.xxt.ui.schoolinfo.SchoolInofDetailActivity;
import cn.teltaren.xxt.ui.teachinfo.TeachInfoDetailActivity;
import cn.teltaren.xxt.ui.teachresource.TeachResourceDetailActivity;
import cn.teltaren.xxt.view.MultiGridView;
import cn.teltaren.xxt.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexFragment extends Fragment implements OnClickListener,OnItemClickListener
{
	/**
	 * View references filled by initViews; they stay null until onCreateView runs it, so any use
	 * before then throws NullPointerException.
	 */
	private MultiGridView teachResourceGrid = null;
	private MultiListView educationInfoList = null;
	private MultiListView teachGuidList = null;
	private MultiGridView schoolPortalGrid = null;
	private MultiGridView hotAppGrid = null;
	private ImageView agreeButton = null;
	private ImageView disagreeButton = null;
	private TextView agreeCountText = null;
	private TextView disagreeCountText = null;
	private LinearLayout hotTopicLayout = null;
	
	/**
	 * Section title texts; a click on one checks that section's tab instead of opening a detail
	 * screen.
	 */
	private TextView hotTopicText = null;
	private TextView teachResourceText = null;
	private TextView educationInfoText = null;
	private TextView teachGuidText = null;
	private TextView schoolPortalText = null;
	private TextView hotAppsText = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Inflated with no parent, so the root layout attributes in the XML are not resolved
		// against container; the returned view is attached by the fragment framework.
		View rootView = inflater.inflate(R.layout.fragment_index, null);
		initViews(rootView);
		// Must follow initViews, because the listeners are set on the fields it assigns, which are
		// null before it runs.
		bindClickListeners();
		
		return rootView;
	}
	
	/**
	 * hotAppGrid and the two count texts get no listener here, so taps on them reach neither
	 * onItemClick nor onClick.
	 */
	private void bindClickListeners()
	{
		teachResourceGrid.setOnItemClickListener(this);
		educationInfoList.setOnItemClickListener(this);
		teachGuidList.setOnItemClickListener(this);
		schoolPortalGrid.setOnItemClickListener(this);
		
		agreeButton.setOnClickListener(this);
		disagreeButton.setOnClickListener(this);
		
		hotTopicLayout.setOnClickListener(this);
		
		hotTopicText.setOnClickListener(this);
		teachResourceText.setOnClickListener(this);
		educationInfoText.setOnClickListener(this);
		teachGuidText.setOnClickListener(this);
		schoolPortalText.setOnClickListener(this);
		hotAppsText.setOnClickListener(this);
	}

	private void initViews(View rootView)
	{
		teachResourceGrid = (MultiGridView) rootView.findViewById(R.id.gv_teach_resource);
		educationInfoList = (MultiListView) rootView.findViewById(R.id.lv_education_info);
		teachGuidList = (MultiListView) rootView.findViewById(R.id.lv_teach_guid);
		schoolPortalGrid = (MultiGridView) rootView.findViewById(R.id.gv_school_portal);
		hotAppGrid = (MultiGridView) rootView.findViewById(R.id.gv_hot_app);
		agreeButton = (ImageView) rootView.findViewById(R.id.but_agree);
		disagreeButton = (ImageView) rootView.findViewById(R.id.but_disagree);
		agreeCountText = (TextView) rootView.findViewById(R.id.tv_agree);
		disagreeCountText = (TextView) rootView.findViewById(R.id.tv_disagree);
		hotTopicLayout = (LinearLayout) rootView.findViewById(R.id.ll_hot_topic);
		
		hotTopicText = (TextView) rootView.findViewById(R.id.tv_hot_topic);
		teachResourceText = (TextView) rootView.findViewById(R.id.tv_teach_resource);
		educationInfoText = (TextView) rootView.findViewById(R.id.tv_education_info);
		teachGuidText = (TextView) rootView.findViewById(R.id.tv_home_teach_guid);
		schoolPortalText = (TextView) rootView.findViewById(R.id.tv_school_port);
		hotAppsText = (TextView) rootView.findViewById(R.id.tv_hot_apps);
		
		// Four map rows keyed by ItemImage and ItemText; the loop labels them NO.0 to NO.3, all
		// with the same drawable.
		List<Map<String, Object>> teachResourceData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 4; i++) 
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.person_face_img);
			map.put("ItemText", "NO." + String.valueOf(i));
			teachResourceData.add(map);
		}
		// SimpleAdapter pairs the from-keys with the to-ids by index, so ItemImage binds to iv_img
		// and ItemText to tv_text; the Integer drawable id is set on the ImageView as an image
		// resource.
		SimpleAdapter teachResourceAdapter = new SimpleAdapter(getActivity(),teachResourceData, R.layout.home_teach_resource_item,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.iv_img, R.id.tv_text});
		teachResourceGrid.setAdapter(teachResourceAdapter);
		
		// Two beans with identical title and content, rendered by EducationInfoAdapter with the
		// given row layout.
		List<EducationInfoBean> eduInfoData = new ArrayList<EducationInfoBean>();
		EducationInfoBean eduInfoBean = new EducationInfoBean();
		eduInfoBean.setTitle("哈尔滨老师索礼");
		eduInfoBean.setCotent("人民网哈尔滨9月18日电（王晓）9月12日，哈尔滨市依兰县高级教授赵...");
		eduInfoData.add(eduInfoBean);
		eduInfoBean = new EducationInfoBean();
		eduInfoBean.setTitle("哈尔滨老师索礼");
		eduInfoBean.setCotent("人民网哈尔滨9月18日电（王晓）9月12日，哈尔滨市依兰县高级教授赵...");
		eduInfoData.add(eduInfoBean);
		
		EducationInfoAdapter eduInfoAdapter = new EducationInfoAdapter(getActivity(), R.layout.home_education_info_item,eduInfoData);
		educationInfoList.setAdapter(eduInfoAdapter);
		
		// Two identical beans that also carry a date string, rendered by TeachGuidAdapter.
		List<TeachGuidBean> teachGuidData = new ArrayList<TeachGuidBean>();
		TeachGuidBean teachGuidBean = new TeachGuidBean();
		teachGuidBean.setTitle("孩子交际，从小做起");
		teachGuidBean.setCotent("孩子交际，从小做起孩子交际，从小做起孩子交际，从小做起");
		teachGuidBean.setDate("2012年1月30日");
		teachGuidData.add(teachGuidBean);
		teachGuidBean = new TeachGuidBean();
		teachGuidBean.setTitle("孩子交际，从小做起");
		teachGuidBean.setCotent("孩子交际，从小做起孩子交际，从小做起孩子交际，从小做起");
		teachGuidBean.setDate("2012年1月30日");
		teachGuidData.add(teachGuidBean);
		
		TeachGuidAdapter teachGuidAdapter = new TeachGuidAdapter(getActivity(), R.layout.home_teach_guid_item,teachGuidData);
		teachGuidList.setAdapter(teachGuidAdapter);
		
		// Same pattern as the resource grid, labelled 福建NO.0 to 福建NO.3 and bound to the school
		// image and name views.
		List<Map<String, Object>> schoolPortalData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 4; i++) 
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.person_face_img);
			map.put("ItemText", "福建NO." + String.valueOf(i));
			schoolPortalData.add(map);
		}
		SimpleAdapter schoolPortalAdapter = new SimpleAdapter(getActivity(), schoolPortalData, R.layout.home_scholl_portal_item,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.iv_school_img, R.id.tv_school_name});
		schoolPortalGrid.setAdapter(schoolPortalAdapter);
		
		// Each row has a third key, ItemIntroduce, which binds to tv_app_introduce because it sits
		// third in both the key and id arrays.
		List<Map<String, Object>> hotAppData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 4; i++) 
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.person_face_img);
			map.put("ItemText", "应用NO." + String.valueOf(i));
			map.put("ItemIntroduce", "应用介绍NO." + String.valueOf(i));
			hotAppData.add(map);
		}
		SimpleAdapter hotAppAdapter = new SimpleAdapter(getActivity(), hotAppData, R.layout.home_hot_app_item,
				new String[] { "ItemImage", "ItemText", "ItemIntroduce" }, new int[] { R.id.iv_app_img, R.id.tv_app_name, R.id.tv_app_introduce});
		hotAppGrid.setAdapter(hotAppAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Dispatch uses the id of the tapped list or grid. Position and id are ignored, so every
		// item of a section opens the same activity with no extras, and a parent with any other id
		// does nothing.
		if(parent.getId() == R.id.gv_teach_resource )
		{
			startActivity(new Intent(getActivity(),TeachResourceDetailActivity.class));
		}else if(parent.getId() == R.id.lv_education_info)
		{
			startActivity(new Intent(getActivity(),TeachInfoDetailActivity.class));
		}else if(parent.getId() == R.id.lv_teach_guid)
		{
			startActivity(new Intent(getActivity(),HomeTeachGuidDetailActivity.class));
		}else if(parent.getId() == R.id.gv_school_portal)
		{
			startActivity(new Intent(getActivity(),SchoolInofDetailActivity.class));
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.but_agree)
		{
			// The counter exists only in the TextView: its text is parsed and rewritten one
			// higher, e.g. 12 becomes 13. Text that is not a plain integer makes parseInt throw
			// NumberFormatException.
			int count = Integer.parseInt(agreeCountText.getText().toString());
			agreeCountText.setText((count + 1) + "");
		}else if(id == R.id.but_disagree)
		{
			int count = Integer.parseInt(disagreeCountText.getText().toString());
			disagreeCountText.setText((count + 1) + "");
		}else if(id == R.id.ll_hot_topic)
		{
			startActivity(new Intent(getActivity(),HotTopicDetailActivity.class));
		}else if(id == R.id.tv_hot_topic)
		{
			// Uses a static field of HomeActivity, which must already hold a tab when a title is
			// tapped, or this throws NullPointerException.
			HomeActivity.hotTopicTab.setChecked(true);
		}else if(id == R.id.tv_teach_resource)
		{
			HomeActivity.teachResourceTab.setChecked(true);
		}else if(id == R.id.tv_education_info)
		{
			HomeActivity.educationInfoTab.setChecked(true);
		}else if(id == R.id.tv_home_teach_guid)
		{
			HomeActivity.teachGuidTab.setChecked(true);
		}else if(id == R.id.tv_school_port)
		{
			HomeActivity.schoolPortalTab.setChecked(true);
		}else if(id == R.id.tv_hot_apps)
		{
			HomeActivity.hotAppsTab.setChecked(true);
		}
	}
}
