/*
 * Inflates the fixed SMS layout and does nothing else; its item click handler is empty.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;


/**
 * Shows the static SMS layout only; item clicks do nothing.
 */
public class SMSFragment extends Fragment implements OnItemClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contaner,Bundle savedInstanceState)
	{
		// With a null parent, layout params on the root of sms_fragment are not applied by the
		// container.
		return inflater.inflate(R.layout.sms_fragment, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
	}


}
