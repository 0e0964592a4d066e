/*
 * Lists finish-time report rows for one homework. Creating the view starts a report-data request
 * for the homework id given to the constructor. A response that parses to a bean with at least one
 * item is handed to a ReportFinishAdapter on the single list view.
 */
package cn.teltaren.xxt.ui.homework.report.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.adapter.ReportFinishAdapter;
import cn.teltaren.xxt.bean.homework.HomeworkTimeAndEasyBean;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.XXTBaseFragment;

import cn.teltaren.xxt.R;

import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes a homework id.
 */
@SuppressLint("ValidFragment")
public class HomeworkFinishTimeFragment extends XXTBaseFragment implements View.OnClickListener, ResultCallback{ 
	
	private ListView reportLv;
	
	private Context context;
	
	public  HomeworkFinishTimeFragment(){}
	public HomeworkFinishTimeFragment(long homeWorkId){
		this.homeWorkId = homeWorkId;
	}
	
	
	
	
	/**
	 * Stays 0 when the fragment is built with the no-argument constructor.
	 */
	private long homeWorkId;
	
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_finish_time_fragment, null);
		context = getActivity();
		initView(view);
		initListener();
		// Runs after initView so reportLv is set before any result arrives.
		homeworkTime();
		return view;
	}
	
	private void homeworkTime(){
		ProgressDialogHelper.showProgress(getActivity(), "加载数据中，请稍候...");
		ProgressDialogHelper.setProgressCancelable(true);
		// Passes the homework id and the value 1 as given; the response comes back through
		// onGetResult.
		HomeWorkRequestApi.getInstance().HomeworkReportData(getActivity(), homeWorkId, 1, this);
	}
	
	private void initData(HomeworkTimeAndEasyBean bean){
		// Each call replaces the list's adapter, using the context captured in onCreateView.
		reportLv.setAdapter(new ReportFinishAdapter(context,R.layout.report_item,bean.getItems()));			
	}
	
	private void initView(View view) {
		reportLv = (ListView) view.findViewById(R.id.lv_report);
	}

	private void initListener() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
		
	}
	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status) {
		// Dismissing first closes the progress dialog on every outcome.
		ProgressDialogHelper.dismissProgress();
		// A non-zero status or a null body shows the network-error toast.
		if (status == 0&&result!=null) {
			HomeworkTimeAndEasyBean homeworkTimeAndEasyBean = JsonParser.fromJson(result.toString(), HomeworkTimeAndEasyBean.class);
			
			
			// A null bean, a null item list or an empty list leaves the list view unset and shows
			// no message.
			if(homeworkTimeAndEasyBean!=null&&homeworkTimeAndEasyBean.getItems()!=null&&homeworkTimeAndEasyBean.getItems().size()>0)
				initData(homeworkTimeAndEasyBean);
				
		}else{
			// Reached on a non-zero status or a null body.
			ToastUtil.showToast(mActivity, "网络链接出错");
		}


		
	}
	
	
}
