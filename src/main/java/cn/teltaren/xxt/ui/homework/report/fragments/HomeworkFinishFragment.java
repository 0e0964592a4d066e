/*
 * Shows homework completion for one class. Creating the view requests the completion situation.
 * onGetResult maps the server's three comma-separated id lists (finished, not finished, no
 * feedback) to local contacts and appends the no-feedback contacts to the not-finished list.
 * initData then draws a two-value doughnut chart, counts, percentages and two grids that check
 * boxes show or hide. The homework id from the constructor is the only request input.
 */
package cn.teltaren.xxt.ui.homework.report.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;

import cn.teltaren.xxt.adapter.ReportGridViewAdapter;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.homework.HomeworkFinishBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.ui.homework.report.doughnutchart.BudgetDoughnutChart;
import cn.teltaren.xxt.ui.homework.report.doughnutchart.IDemoChart;
import cn.teltaren.xxt.view.NoScrollGridView;

import cn.teltaren.xxt.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeworkFinishFragment extends XXTBaseFragment implements View.OnClickListener, ResultCallback{ 
	
	
	private NoScrollGridView finishGv;
	private NoScrollGridView noFinishGv;
	/**
	 * Receives the chart view; initData appends one child per call with a non-zero total.
	 */
	LinearLayout ll;
	private CheckBox finishedListToggle,unfinishedListToggle,finishCheckBox;
	private TextView readcountTv,noreadcountTv,readPercentileTv,noreadPercentileTv,acountTv;
	
	
	/**上下文对象**/
	private Context context = null;
	
	public  HomeworkFinishFragment(){}
	public HomeworkFinishFragment(long homeWorkId){
		this.homeWorkId = homeWorkId;
	}
	
	/**
	 * Defaults to 0 when the no-argument constructor is used.
	 */
	private long homeWorkId;
	private IDemoChart  mChart = new BudgetDoughnutChart();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_finish_fragment, null);
		context = getActivity();
		initView(view);
		initListener();
		// Called after initView so every view field exists before the callback reaches initData.
		finishHomework();
		return view;
	}
	
	//http请求
	private void finishHomework(){
		ProgressDialogHelper.showProgress(getActivity(), "正在加载数据，请稍候...");
		ProgressDialogHelper.setProgressCancelable(true);
		HomeWorkRequestApi.getInstance().HomeworkCompleteSituation(getActivity(), homeWorkId, this);
	}
	/**
	 * unfinishedItems holds both the not-finished and the no-feedback contacts, as onGetResult
	 * builds it.
	 */
	private void initData(List<ContactsInformation> finishedItems,List<ContactsInformation> unfinishedItems){
		int ffinishedItems = finishedItems.size();
		int notFeedbackedItems = unfinishedItems.size();
		// For example, 6 finished, 2 not finished and 2 without feedback give sum 10, noreadPer 40
		// and readPer 60.
		double sum = ffinishedItems+notFeedbackedItems;
		
        // 饼图数据。
		List<double[]> values = new ArrayList<double[]>();
		// Position 0 is the not-finished group and position 1 the finished group; labels and
		// colors are matched by the same positions.
		values.add(new double[] { notFeedbackedItems,ffinishedItems});
		
		List<String[]> labels = new ArrayList<String[]>();
        
		DecimalFormat format = new DecimalFormat("#");
		// The zero check keeps an empty class from producing NaN percentages.
		double noreadPer=sum==0.0?0:notFeedbackedItems/sum * 100;//unfinishedItems+notFeedbackItems
		double readPer =sum==0.0?0:ffinishedItems/sum * 100;//finishedItems
		// Set before the early return so a total of 0 still appears.
		acountTv.setText("1、全班"+format.format(sum)+"人参与统计\r\n2、未反馈人数包含未安装APP的家长，这些家长的孩子可能已经完成作业但未通过APP进行反馈。");
		// With nothing to show, the chart, counts and grids keep their inflated state.
		if(sum==0)return;
		labels.add(new String[]{"做不完"+notFeedbackedItems+"人占"+format.format(noreadPer)+"%" ,"已完成"+ffinishedItems+"人占"+format.format(readPer)+"%"});
		int[] colors=new int[]{Color.parseColor("#e5e5e5"),Color.parseColor("#6fd84b"),Color.parseColor("#ffc730") };
		//生成图表
		View v=mChart.executeView(context,labels,values,colors);
		ll.addView(v);
		
		readcountTv.setText("已完成 "+ffinishedItems+"人");
		noreadcountTv.setText("未完成 "+notFeedbackedItems+"人");
		readPercentileTv.setText(""+format.format(readPer)+"%");
		noreadPercentileTv.setText(""+format.format(noreadPer)+"%");
		
		ReportGridViewAdapter raAdapter=new ReportGridViewAdapter(context, R.layout.report_persons_item, finishedItems);
		finishGv.setAdapter(raAdapter);
		ReportGridViewAdapter corAdapter=new ReportGridViewAdapter(context, R.layout.report_persons_item, unfinishedItems);
		noFinishGv.setAdapter(corAdapter);
	}
	
	private void initView(View view) {
		ll = (LinearLayout) view.findViewById(R.id.ll_chart_view);
		finishGv = (NoScrollGridView) view.findViewById(R.id.rv_yes_finish);
		noFinishGv = (NoScrollGridView) view.findViewById(R.id.rv_no_access);
		
		acountTv=(TextView) view.findViewById(R.id.tv_account);
		readcountTv = (TextView)view.findViewById(R.id.tv_readcount);
		noreadcountTv = (TextView)view.findViewById(R.id.tv_noreadcount);
		readPercentileTv = (TextView)view.findViewById(R.id.tv_readPercentile);
		noreadPercentileTv = (TextView)view.findViewById(R.id.tv_noreadPercentile);
		finishedListToggle = (CheckBox) view.findViewById(R.id.cb_finish_a);
		unfinishedListToggle= (CheckBox) view.findViewById(R.id.cb_finish_b);
		// Each check box switches its grid between VISIBLE and GONE, so a hidden grid takes no
		// layout space.
		finishedListToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					finishGv.setVisibility(View.VISIBLE);
				}else{
					finishGv.setVisibility(View.GONE);
				}
			}
		});
		unfinishedListToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					noFinishGv.setVisibility(View.VISIBLE);
				}else{
					noFinishGv.setVisibility(View.GONE);
				}
			}
		});
		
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
		// Closing the dialog here covers both the success and the error branches.
		ProgressDialogHelper.dismissProgress();
		// Both a non-zero status and a null body lead to the same network-error toast.
		if (status == 0&&result!=null) {
			HomeworkFinishBean homeworkFinishBean = JsonParser.fromJson(result.toString(), HomeworkFinishBean.class);
			
			//已完成学生列表
			String finishedItems = homeworkFinishBean.getFinishedItems();
			//未完成学生列表
			String notfinishedItems = homeworkFinishBean.getNotFinishedItems();
			//未反馈学生列表
			String notFeedbackItems= homeworkFinishBean.getNotFeedbackedItems();
			
			// Empty or null id strings become null and are skipped by the loops; otherwise the
			// string is split on commas.
			String finishIdList[] = !TextUtils.isEmpty(finishedItems)?finishedItems.split(","):null;
			String notfinishIdList[] = !TextUtils.isEmpty(notfinishedItems)?notfinishedItems.split(","):null;
			String notFeedbackIdList[] = !TextUtils.isEmpty(notFeedbackItems)?notFeedbackItems.split(","):null;
			
			
			// Raw List types let contacts be added without generic checks; the element type in
			// practice is ContactsInformation.
			List  fnfr= new ArrayList<ContactsInformation>();//未完成
			List  fir = new ArrayList<ContactsInformation>();//已完成
			List<ContactsInformation>nfr= new ArrayList<ContactsInformation>();//未反馈
			try {
				ContactsDBHelper contactsDBHelper = ContactsDBHelper.getInstance(getActivity());
				// Ids with no matching local contact are skipped, so list sizes can be smaller
				// than the number of ids received.
				if(finishIdList!=null){
					for (String studentId : finishIdList) {
						ContactsInformation cs =contactsDBHelper.queryInformationByStudentId(studentId);
						if(cs!=null)fir.add(cs);
					}
				}
				if(notfinishIdList!=null){
					for (String studentId : notfinishIdList) {
						ContactsInformation cs = contactsDBHelper.queryInformationByStudentId(studentId);
						if(cs!=null)fnfr.add(cs);
					}
				}
				
				if(notFeedbackIdList!=null){
					for (String studentId : notFeedbackIdList) {
						ContactsInformation cs = contactsDBHelper.queryInformationByStudentId(studentId);
						if(cs!=null)nfr.add(cs);
						
					}
				}
				
				// No-feedback contacts are appended after the not-finished ones, so the second
				// grid shows them after the not-finished contacts and they count toward the same
				// percentage.
				fnfr.addAll(nfr);
				
				initData(fir, fnfr);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Shown for a non-zero status or a null body.
			Toast.makeText(getActivity(), "网络链接出错", Toast.LENGTH_LONG).show();
		}

		
	}
	
	
}
