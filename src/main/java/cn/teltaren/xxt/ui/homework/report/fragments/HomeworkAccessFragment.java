/*
 * Shows which parents have and have not viewed one homework item. Creating the view starts the
 * check-list request. onGetResult turns the server's comma-separated student ids into contact
 * records through the local contacts database and passes the viewed and not-viewed lists to
 * initData. initData fills a doughnut chart, count and percentage labels, and two grids whose
 * visibility follows two check boxes. The request starts only after initView, so every view field
 * is set before the callback writes to it.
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

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.adapter.ReportGridViewAdapter;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.homework.HomeworkAccessBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.ui.homework.report.doughnutchart.BudgetDoughnutChart;
import cn.teltaren.xxt.ui.homework.report.doughnutchart.IDemoChart;
import cn.teltaren.xxt.view.NoScrollGridView;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes the homework id; the no-argument
 * constructor is kept alongside it.
 */
@SuppressLint("ValidFragment")
public class HomeworkAccessFragment extends XXTBaseFragment implements View.OnClickListener, ResultCallback{ 

	
	/**
	 * Grid of contacts who viewed the homework; readListToggle switches it between VISIBLE and
	 * GONE.
	 */
	private NoScrollGridView gv;
	private NoScrollGridView noReadGv;
	/**
	 * Container for the generated chart; each initData call with a non-zero total appends one more
	 * child here.
	 */
	private LinearLayout ll;
	private CheckBox readListToggle,noReadListToggle;
	private TextView readcountTv,noreadcountTv,readPercentileTv,noreadPercentileTv,acountTv;
	
	
	/**
	 * Sent with the check-list request; stays 0 when the no-argument constructor is used.
	 */
	private long homeWorkId;
	
	private IDemoChart  mChart = new BudgetDoughnutChart();
	
	/**上下文对象**/
	private Context context = null;
	
	public  HomeworkAccessFragment(){}
	public HomeworkAccessFragment(long homeWorkId){
		this.homeWorkId = homeWorkId;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's own root parameters are not applied; the returned view is
		// attached by the fragment framework.
		View view = inflater.inflate(R.layout.report_access_fragment, null);
		context = getActivity();
		initView(view);
		initListener();
		// Runs last so initView has already assigned every field that onGetResult and initData
		// use.
		accessHomework();
		return view;
	}
	
	private void accessHomework(){
		ProgressDialogHelper.showProgress(getActivity(), "加载数据中，请稍候...");
		// The user may cancel the dialog, but that does not stop the request; onGetResult
		// dismisses the dialog either way.
		ProgressDialogHelper.setProgressCancelable(true);
		HomeWorkRequestApi.getInstance().HomeworkCheckList(getActivity(), homeWorkId, this);
	}
	
	
	/**
	 * items are contacts who viewed the homework and noReadItems those who did not, in that
	 * argument order.
	 */
	private void initData(List<ContactsInformation> items,List<ContactsInformation> noReadItems){
		int iItems = items.size();
		int noIItems = noReadItems.size();
		// sum is a double so the divisions below are floating point; for example, 3 viewed and 1
		// not gives noreadPer = 1/4*100 = 25 and readPer = 75.
		double sum = iItems+noIItems;
		
        // 饼图数据。
		List<double[]> values = new ArrayList<double[]>();
		// The not-viewed count comes first, and the label pair and the colors follow the same
		// position order.
		values.add(new double[] { noIItems,iItems});
		
		List<String[]> labels = new ArrayList<String[]>();
        
		// Pattern "#" prints whole numbers with half-even rounding, so 12.5 shows as "12" and 87.5
		// as "88".
		DecimalFormat format = new DecimalFormat("#");
		// The zero guard avoids 0/0, which would give NaN in the labels.
		double noreadPer=sum==0.0?0:noIItems/sum * 100;
		double readPer =sum==0.0?0:iItems/sum * 100;
		// Written before the early return so an empty class still shows a total of 0.
		acountTv.setText("1、全班"+format.format(sum)+"人参与统计\r\n2、未查阅人数包含未安装APP的家长，这些家长可能已经通过短信查看作业内容。");
		
		// With no matched contacts, the chart, counts, percentages and grids are left as inflated.
		if(sum==0)return;
		labels.add(new String[]{"未查阅"+noIItems+"人占"+format.format(noreadPer)+"%" ,"已查阅"+iItems+"人占"+format.format(readPer)+"%"});
		int[] colors=new int[]{Color.parseColor("#e5e5e5"),Color.parseColor("#ffc730") };
		//生成图表
		View v=mChart.executeView(context,labels,values,colors);
		ll.addView(v);
		
		readcountTv.setText("已查阅 "+iItems+"人");
		noreadcountTv.setText("未查阅 "+noIItems+"人");
		readPercentileTv.setText(""+format.format(readPer)+"%");
		noreadPercentileTv.setText(""+format.format(noreadPer)+"%");
		
		ReportGridViewAdapter radapter=new ReportGridViewAdapter(context, R.layout.report_persons_item, items);
		gv.setAdapter(radapter);
		ReportGridViewAdapter norAdpter=new ReportGridViewAdapter(context, R.layout.report_persons_item, noReadItems);
		noReadGv.setAdapter(norAdpter);
	}
	
	private void initView(View view) {
		ll = (LinearLayout) view.findViewById(R.id.ll_chart_view);
		gv = (NoScrollGridView) view.findViewById(R.id.rv_yes_access);
		noReadGv = (NoScrollGridView) view.findViewById(R.id.rv_no_access);
		readListToggle = (CheckBox) view.findViewById(R.id.cb_access_expand);
		acountTv=(TextView) view.findViewById(R.id.tv_account);
		readcountTv = (TextView)view.findViewById(R.id.tv_readcount);
		noreadcountTv = (TextView)view.findViewById(R.id.tv_noreadcount);
		readPercentileTv = (TextView)view.findViewById(R.id.tv_readPercentile);
		noreadPercentileTv = (TextView)view.findViewById(R.id.tv_noreadPercentile);
		
		readListToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					gv.setVisibility(View.VISIBLE);
				}else{
					gv.setVisibility(View.GONE);
				}
			}
		});
		noReadListToggle = (CheckBox) view.findViewById(R.id.cb_access_no_expand);
		noReadListToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					noReadGv.setVisibility(View.VISIBLE);
				}else{
					noReadGv.setVisibility(View.GONE);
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

	/**
	 * Dismisses the progress dialog first, so it closes on both success and failure.
	 */
	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status) {
		ProgressDialogHelper.dismissProgress();
		// A non-zero status or a missing body is treated as a network failure, and the user gets a
		// toast.
		if (status == 0 && result != null) {
			HomeworkAccessBean homeworkAccessBean = JsonParser.fromJson(result.toString(), HomeworkAccessBean.class);

			String notReadedItems = homeworkAccessBean.getNotReadedItems();
			String readItems = homeworkAccessBean.getReadedItems();
			
			//全班未查阅名单
			List noReadNameList = new ArrayList<ContactsInformation>();
			//全班已查阅名单
			List readNameList = new ArrayList<ContactsInformation>();
			
			// A null or empty string yields null, which the loops below skip; "a,b" yields two
			// ids.
			String noReadIdList[] = !TextUtils.isEmpty(notReadedItems) ?notReadedItems.split(","):null;
			String readIdList[] = !TextUtils.isEmpty(readItems)?readItems.split(","):null;
			
			
			try {
				// Each id is looked up on its own, and ids with no local contact are dropped, so
				// the counts cover matched contacts only.
				ContactsDBHelper contactsDBHelper = ContactsDBHelper.getInstance(getActivity());
				//查找未查阅的名单列表并读取姓名
				if(noReadIdList!=null){
					for (String studentId : noReadIdList) {
						ContactsInformation cs = contactsDBHelper.queryInformationByStudentId(studentId);
						if(cs!=null)noReadNameList.add(cs);
					}
				}
				//查找已查阅的名单列表并读取姓名
				if(readIdList!=null){
					for (String studentId : readIdList) {
						ContactsInformation cs = contactsDBHelper.queryInformationByStudentId(studentId);
						if(cs!=null)readNameList.add(cs);
					}
				}
				initData(readNameList, noReadNameList);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			
		} else {
			ToastUtil.showToast(mActivity, R.string.toast_no_network);
		}
		
	}
}
