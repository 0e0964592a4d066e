/*
 * Inflates payfragment_layout as this page's content without attaching it to the container
 * (attachToRoot false), because the pager adds it; keeps the view and its context in fields.
 */
package cn.teltaren.xxt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.XXTBaseFragment;

/**积分获取方式*/
public class CentsPayFragment extends XXTBaseFragment{
	
	private View view;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payfragment_layout,group,false);
		context = view.getContext();
		return view;
	}
	
}
