package cn.teltaren.xxt.ui.circle;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.bean.SquareBean;
import cn.teltaren.xxt.ui.circle.square.HotFragment;
import cn.teltaren.xxt.ui.circle.square.NewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 也要圈子的主框架Fragment
 * 
 *
 */
@SuppressLint("ValidFragment")
public class InterestCircleFragment extends Fragment implements View.OnClickListener{
	
	/* 主界面的fragment列表 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup radioGroup;
	/**
	 * Stays null when the app uses the no-argument constructor; that null is then passed to both
	 * tab fragments. A fragment the system recreates reads it back from the arguments.
	 */
	private SquareBean bean = null;
	
	/*
	 * 构造方法
	 * 
	 */
	public InterestCircleFragment() {
	}
	/**
	 * Only this constructor carries a circle; it keeps it in the arguments, since a fragment
	 * recreated by the system goes through the empty constructor.
	 */
	public InterestCircleFragment( SquareBean bean ) {
		this.bean = bean ;
		Bundle args = new Bundle();
		args.putSerializable( "bean" , bean );
		setArguments( args );
	}
	
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if ( getArguments() != null ) {
			bean = (SquareBean) getArguments().getSerializable( "bean" );
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container ,
							  Bundle savedInstanceState ) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View view = inflater.inflate( R.layout.interest_circle ,
									  null );
		// Tabs must be built before init so the adapter is bound to the freshly inflated radio
		// group.
		setupTabs( view );
		init();
		return view;
	}
	/**
	 * 初始化各种配置
	 * 
	 */
	private void init() {
	}
	/**
	 * 设置Tab的点击事件
	 * 
	 * @param view
	 */
	private void setupTabs( View view ) {
		/* 发现、显示广场内容 */
		fragments.add( new NewFragment(this.bean) );
		// Order matters: the adapter maps the radio group's buttons to this list by position, New
		// first and Hot second.
		fragments.add( new HotFragment(this.bean) );

		radioGroup = (RadioGroup) view
				.findViewById( R.id.home_square_radiogroup );

		new FragmentTabAdapter( getActivity() , fragments ,R.id.home_square_cotent ,
								radioGroup );
	}
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
	}
	
	@Override
	public void onClick( View v ) {
		switch (v.getId()) {
			default:
				break;
		}
	}
}
