/*
 * Shows one homework passed as the serializable "bean" extra: the subject icon, times and content,
 * with the image grid and audio row hidden when they are empty. A progress dialog stays up until
 * ResultCallback.onGetResult runs. That callback closes the dialog and, for key "10061", parses
 * the comments, sorts them newest first and refills the adapter. The report, finished-count and
 * unfinished-count buttons each open HomeworkReportActivity with the same bean, and tapping a
 * comment opens CreateCommentActivity. readIntent must run before bindViews and fillData, because
 * both read homework.
 */
package cn.teltaren.xxt.ui.homework.details;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.DetailsCommentAdapter;
import cn.teltaren.xxt.adapter.ImageGridAdapter;
import cn.teltaren.xxt.bean.homework.DetailsCommentBean;
import cn.teltaren.xxt.bean.homework.DetailsCommentList;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.ui.CreateCommentActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.homework.report.HomeworkReportActivity;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.NoScrollListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName:     HomeworkDetailsActivity
 * @Description:   作业详情页面
 */
public class HomeworkDetailsActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {
	
	// 作业对象
	private HomeworkListBean homework = null;
	// 标题
	private ImageView backButton;				//返回按钮
	private RelativeLayout titleLayout;			//标题条
	private TextView reportButton;				//作业上报按钮
	// 作业信息
	private ImageView subjectIcon;
	private TextView arrangementTime;
	private TextView completeTime;
	private TextView contentView;
	private GridView imageGrid;					//图片GridView
	private LinearLayout audioLayout;
	private TextView audioLength;
	private ImageView audioPlay;				//播放按钮
	private LinearLayout okLayout;				//已完成人数按钮
	private LinearLayout notOverLayout;			//未完成人数按钮
	// 评论
	private LinearLayout commentLayout;
	private NoScrollListView commentList;
	
	private ImageGridAdapter imageAdapter;
	private DetailsCommentAdapter commentAdapter;
	private List<DetailsCommentBean> comments = new ArrayList<DetailsCommentBean>();
	
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homework_details_activity);
		readIntent();		//获取传递过来的数据
		bindViews();		//绑定布局控件
		fillData();			//填充数据
		showLoading();		//加载过程
	}
	
	/**
	 * 获取传递过来的数据
	 */
	private void readIntent(){
		// A missing extra yields null here. fillData checks for null; bindViews reads
		// homework.getImages() directly.
		this.homework = (HomeworkListBean)this.getIntent().getSerializableExtra("bean");
	}
	
	/**
	 * 绑定布局控件
	 */
	private void bindViews(){
		// 标题
		titleLayout = (RelativeLayout)findViewById(R.id.details_title_layout);
		backButton = (ImageView)findViewById(R.id.btn_back);
		reportButton = (TextView)findViewById(R.id.homework_details_report);
		// 作业信息
		subjectIcon = (ImageView)findViewById(R.id.homework_details_subject);
		arrangementTime = (TextView)findViewById(R.id.homework_details_arrangement_dt);
		completeTime = (TextView)findViewById(R.id.homework_details_complete_dt);
		contentView = (TextView)findViewById(R.id.details_content);
		imageGrid = (GridView)findViewById(R.id.details_gridview);
		audioLayout = (LinearLayout)findViewById(R.id.details_audio_layout);
		audioLength = (TextView)findViewById(R.id.dtatils_audio_length);
		audioPlay = (ImageView)findViewById(R.id.dtatils_audio_play);
		okLayout = (LinearLayout)findViewById(R.id.homework_details_ok);
		notOverLayout = (LinearLayout)findViewById(R.id.homework_details_not_over);
		// 评论
		commentLayout = (LinearLayout)findViewById(R.id.homework_details_comment);
		commentList = (NoScrollListView)findViewById(R.id.homework_details_listview);
		
		//设置监听
		backButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		audioPlay.setOnClickListener(this);
		okLayout.setOnClickListener(this);
		notOverLayout.setOnClickListener(this);
		
		//构造适配器
		imageAdapter = new ImageGridAdapter(context);
		imageGrid.setAdapter(imageAdapter);
		// The grid adapter is filled once with the homework's images; fillData hides the grid when
		// that list has size 0.
		imageAdapter.addAll(homework.getImages());
		commentAdapter = new DetailsCommentAdapter(context);
		commentList.setAdapter(commentAdapter);
		
		commentList.setOnItemClickListener(new DetailsItemClickListener(this));
	}
	
	/**
	 * 填充数据显示在界面
	 */
	private void fillData(){
		if(homework != null){
			//作业信息部分
			setSubjectIcon(homework.getSubjectName());
			arrangementTime.setText(homework.getDt()+"");
			completeTime.setText(homework.getEndDt()+"");
			contentView.setText(homework.getContent());
			if(homework.getImages().size() == 0){
				imageGrid.setVisibility(View.GONE);
			}
			if(homework.getAudios().size() == 0){
				audioLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置课程图标
	 * @param subjectName
	 */
	private void setSubjectIcon(String subjectName){
		// A null or empty name gets the empty icon. A name not matched below leaves the background
		// unchanged.
		if(TextUtils.isEmpty(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_empty);
		}
		else if("语文".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_yuwen);
		}
		else if("数学".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_shuxue);
		}
		else if("英语".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_yingyu);
		}
		else if("物理".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_wuli);
		}
		else if("地理".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_dili);
		}
		else if("政治".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_zhengzhi);
		}
		else if("历史".equals(subjectName)){
			subjectIcon.setBackgroundResource(R.drawable.subject_ico_lishi);
		}
	}
	
	/**
	 * 加载过程
	 */
	private void showLoading(){
		// The dialog stays until onGetResult closes it.
		DialogUtil.showProgressDialog(mContext, "数据加载中");
	}

	@Override
	public void onClick(View v) {
		//返回按钮
		if(v.getId() == R.id.btn_back){
			this.onBackPressed();
			// Called right after onBackPressed, so the slide-right animation applies to this
			// activity's exit.
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		//上报按钮
		else if(v.getId() == R.id.homework_details_report){
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", homework);
			IntentHelper.startActivityWithBundleFromContext(context, HomeworkReportActivity.class, bundle);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		//音频播放按钮
		else if(v.getId() == R.id.dtatils_audio_play){
			
		}
		//"已完成人数"按钮
		else if(v.getId() == R.id.homework_details_ok){
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", homework);
			IntentHelper.startActivityWithBundleFromContext(context, HomeworkReportActivity.class, bundle);
		}
		//"未完成人数"按钮
		else if(v.getId() == R.id.homework_details_not_over){
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", homework);
			IntentHelper.startActivityWithBundleFromContext(context, HomeworkReportActivity.class, bundle);
		}
	}
	
	
	@Override
	public void onGetResult(String actionName, String key, JSONObject result,int flag) {
		try {
			// The dialog is closed before the flag is checked, so it closes on both success and
			// failure.
			DialogUtil.closeProgressDialog();
			// A flag of 0 means success. Successful results with any key other than "10061" are
			// ignored without a message.
			if(flag == 0){
				
				if("10061".equals(key)){
					DetailsCommentList commentList = FastJsonUtil.parseObject(result.toString(), DetailsCommentList.class);
					// Parsed items are appended to comments, which keeps items from earlier
					// results.
					Iterator<DetailsCommentBean> it =  commentList.getItems().iterator();
					while (it.hasNext()) {
						DetailsCommentBean comment = it.next();
						comments.add(comment);
					}
					//排序
					Collections.sort(comments, new DetailsCommentComparator());
					// The adapter is cleared and refilled with the whole sorted list, not just the
					// new items.
					commentAdapter.clearAll();
					commentAdapter.addAll(comments);
					commentAdapter.notifyDataSetChanged();
					return;
				}
				
			}else{
				ToastUtil2.showToast(mContext, "请求失败!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按照时间降序排序
	 * @ClassName:  DetailsCommentComparator
	 */
	private class DetailsCommentComparator implements Comparator<Object>{
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareDt((DetailsCommentBean)obj1,(DetailsCommentBean)obj2);
		}
		public int compareDt(DetailsCommentBean comment1, DetailsCommentBean comment2){
			// Returns 1 when comment1 is older, which puts newer comments first. For example, dt
			// 100 versus dt 200 returns 1, so the comment at 200 is placed before the one at 100.
			if(comment1.getDt() < comment2.getDt()){
				return 1;
			}else{
				return -1;
			}
		}
	}

	/**
	 * 点一条评论：打开这份作业的评论页（评论页取 "bean"）
	 */
	private static class DetailsItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Keeps the activity so that homework is read when the row is tapped.
		 */
		private final HomeworkDetailsActivity activity;

		DetailsItemClickListener(HomeworkDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row's position and id are not used; every row opens the same homework.
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", activity.homework);
			IntentHelper.startActivityWithBundle(activity, CreateCommentActivity.class, bundle);
		}
	}

	


}
