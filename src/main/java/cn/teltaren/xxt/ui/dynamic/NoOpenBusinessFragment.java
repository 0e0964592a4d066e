/*
 * Blank screen for parents whose service is not open, with one button that hands the user to
 * ContextUtil.openBusiness. The lifecycle overrides only call through to the base class, and the
 * click uses the Context taken from the inflated view.
 */
package cn.teltaren.xxt.ui.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.R;

/**
 * <br>
 * 类描述 :家长启动app空页面，如果没开通相应的业务提供给家长的提示和入口
 * <br>
 */
@SuppressLint("ValidFragment")
public class NoOpenBusinessFragment extends XXTBaseFragment implements View.OnClickListener {

	private Button openBusinessButton;
	private Context context;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.no_open_business_layout, null);
		// Stored because onClick has no other Context to pass to openBusiness.
		context=rootView.getContext();
		initViews(rootView);
		return rootView;

	}
	
	private void initViews(View root){
		openBusinessButton = (Button) root.findViewById(R.id.open_business_btn);
		openBusinessButton.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	
		
	}

	
	@Override
	public void onClick(View v) {
		ContextUtil.openBusiness(context);
		
	}

}
