/*
 * Uses the same layout as FJSchoolDynamicFragment with four fixed tabs of types 1, 3, 2 and 7.
 * These go with the radio group and the content container id to FragmentTabAdapter.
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

public class FJTeacherSchoolDynamicFragment extends Fragment{
	private RadioGroup tabGroup;
	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fj_school_dynamic_fragment, null);
		initTabs(view);
		return view;
	}

	private void initTabs(View view) {
		// Same types and order FJSchoolDynamicFragment builds when the package is
		// "cn.teltaren.xxt".
		fragments.add(new FjSchoolDynamicTypeFragment(1));
		fragments.add(new FjSchoolDynamicTypeFragment(3));
		fragments.add(new FjSchoolDynamicTypeFragment(2));
		fragments.add(new FjSchoolDynamicTypeFragment(7));

		tabGroup = (RadioGroup) view.findViewById(R.id.homeschool_radiogroup);
	
		@SuppressWarnings("unused")
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getActivity(),
			fragments, R.id.home_square_cotent,	tabGroup);
	}

}
