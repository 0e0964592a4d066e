/*
 * Builds four FjSchoolDynamicTypeFragment tabs: types 1, 3 and 2, plus a fourth chosen from the
 * package name in ContactsCache's app info. The list, the radio group and the content container id
 * then go to FragmentTabAdapter.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.cache.ContactsCache;

import java.util.ArrayList;
import java.util.List;

public class FJSchoolDynamicFragment extends Fragment{
	private RadioGroup tabGroup;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fj_school_dynamic_fragment,null);
		initTabs(view);
	    return view;
	}
	
	private void initTabs(View view){
			
	        fragments.add(new FjSchoolDynamicTypeFragment(1));
	        fragments.add(new FjSchoolDynamicTypeFragment(3));
	        fragments.add(new FjSchoolDynamicTypeFragment(2));
	        
	        // Only the "cn.teltaren.xxt" package gets type 7 as its fourth tab; every other package,
	        // including guangdong, gets type 0.
	        if (ContactsCache.getInstance().getAppInfo().getPkName().equals("cn.teltaren.xxt.guangdong")) {
	        	// The guangdong branch and the final else add the same type 0.
	        	fragments.add(new FjSchoolDynamicTypeFragment(0));
			}else if(ContactsCache.getInstance().getAppInfo().getPkName().equals("cn.teltaren.xxt")){
				fragments.add(new FjSchoolDynamicTypeFragment(7));
			}else {
				fragments.add(new FjSchoolDynamicTypeFragment(0));
			}
	        
	        // No reference to the adapter is kept after construction.
	        tabGroup = (RadioGroup) view.findViewById(R.id.homeschool_radiogroup);
			@SuppressWarnings("unused")
			FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getActivity(),fragments, R.id.home_square_cotent, tabGroup);
	}
	
	

}
