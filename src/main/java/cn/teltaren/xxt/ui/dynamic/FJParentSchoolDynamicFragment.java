/*
 * Inflates its layout and builds three FjSchoolDynamicTypeFragment tabs with type codes 1, 2 and
 * 7. It hands them, with the radio group and the content container id, to FragmentTabAdapter,
 * whose instance is not kept.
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

import java.util.ArrayList;
import java.util.List;

public class FJParentSchoolDynamicFragment extends  Fragment {
	private RadioGroup tabGroup;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fj_school_dynamic_parent_fragment,null);
		initTabs(view);
	    return view;
	}
	
	private void initTabs(View view){
		
		 	// List order here is the order the adapter receives.
		 	fragments.add(new FjSchoolDynamicTypeFragment(1));
	        fragments.add(new FjSchoolDynamicTypeFragment(2));
	        fragments.add(new FjSchoolDynamicTypeFragment(7));
	        
	        tabGroup = (RadioGroup) view.findViewById(R.id.homeschool_radiogroup);
			@SuppressWarnings("unused")
			FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getActivity(),fragments, R.id.home_square_cotent, tabGroup);
	}
}
