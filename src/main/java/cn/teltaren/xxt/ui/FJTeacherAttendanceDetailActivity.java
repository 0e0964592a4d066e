/*
 * Shows one class's attendance for a single day and period: a head count and a comma-joined name
 * list for late arrivals, early departures, and those who did or did not sign on arrival and on
 * departure. onCreate binds the views, then loadIntentData reads two beans and several extras from
 * the launching Intent and fills every row. Next it prepares the rotate animations and the click
 * listener. Each onResume starts a short background task whose UI-thread callback clamps any name
 * list longer than three lines, shows that row's arrow and attaches onClick, which then toggles
 * the list between three lines and up to ten.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.JXTeacherAttendanceBean;

import java.util.ArrayList;

public class FJTeacherAttendanceDetailActivity extends XXTBaseActivity implements View.OnClickListener{
	
	/**
	 * Arrival-side record; supplies the late list plus the arrival signed and not-signed lists.
	 */
	private JXTeacherAttendanceBean goBean = null;  
	/**
	 * Departure-side record; supplies the early-leave list plus the departure signed and
	 * not-signed lists.
	 */
	private JXTeacherAttendanceBean leaveBean = null;  
	/**
	 * Static, so shared by every instance of this activity and overwritten whenever one reads its
	 * Intent.
	 */
	private static long classId = 0;
	private static long attendanceTime =0;
	/**
	 * Selects the period label in loadIntentData: 1, 2 or 3, defaulting to 1 when the extra is
	 * absent; any other value leaves tvPeriod unchanged.
	 */
	private static int attendanceType = 0;
	private TextView tvClassName,tvAttendanceDate,tvPeriod;

	private String className;
	
	private TextView tvLateText,tvLateNum;
	private TextView tvLeaveEarlyText,tvLeaveEarlyNum;
	private TextView tvGoUncardText,tvGoUncardNum;
	private TextView tvLeaveUncardText,tvLeaveUncardNum;
	private TextView tvGoSchoolSignName,tvGoSchoolSignNum;
	private TextView tvLeaveSchoolSignName,tvLeaveSchoolSignNum;

	/**
	 * Each arrow is shown only when its list gets collapsed, and it is rotated on every tap of its
	 * row.
	 */
	private TextView  tvLateArrow,tvLeaveEarlyArrow,tvGoSchoolUnSignArrow,tvGoSchoolSignArrow,tvLeaveSchoolUnSignArrow,tvLeaveSchoolSignArrow;
	private Animation rotateUpAnimation,rotateDownAnimation;
	private LinearLayout lateLayout,leaveEarlyLayout,goUnsignLayout,goSignLayout,leaveUnsignLayout,leaveSignLayout;
	/**
	 * Holds this activity; the collapse task attaches it only to rows whose text overflows, so
	 * rows with short lists never react to taps.
	 */
	private View.OnClickListener clickListener=null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before bindViews can find views, and bindViews must run
		// before loadIntentData writes into them.
		setContentView(R.layout.fj_teacher_attendance_detail);
		bindViews();
		loadIntentData();	
		
		rotateUpAnimation=AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_up);
		rotateDownAnimation=AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_down);
		// Assigned after loadIntentData but before onResume, which is where the collapse task that
		// reads it is started.
		clickListener=this;
		
	}

	/**
	 * Looks up every view by its layout id; each cast assumes the layout declares that widget
	 * type.
	 */
	private void bindViews(){
		tvClassName = (TextView) findViewById(R.id.jx_teacher_attendance_detail_class_name);
		tvAttendanceDate = (TextView) findViewById(R.id.jx_teacher_attendance_detail_attendance_date);
		tvPeriod = (TextView) findViewById(R.id.jx_attendance_period);
		
		tvLateText= (TextView) findViewById(R.id.jx_txt_attendance_late);
		tvLateNum = (TextView) findViewById(R.id.jx_txt_attendance_late_num);
		tvLeaveEarlyText = (TextView) findViewById(R.id.jx_txt_attendance_zaotui);
		tvLeaveEarlyNum = (TextView) findViewById(R.id.jx_txt_attendance_zaotui_num);
		tvGoUncardText = (TextView) findViewById(R.id.jx_txt_attendance_go_uncard);
		tvGoUncardNum = (TextView) findViewById(R.id.jx_txt_attendance_go_uncard_num);
		tvLeaveUncardText = (TextView)findViewById(R.id.jx_txt_attendance_leave_uncard);
		tvLeaveUncardNum = (TextView) findViewById(R.id.jx_txt_attendance_leave_uncard_num);
		
		tvGoSchoolSignName = (TextView) findViewById(R.id.tvGoSchoolSignName);
		tvGoSchoolSignNum = (TextView) findViewById(R.id.tvGoSchoolSignNum);
		tvLeaveSchoolSignName = (TextView) findViewById(R.id.tvLeaveSchoolSignName);
		tvLeaveSchoolSignNum = (TextView) findViewById(R.id.tvLeaveSchoolSignNum);
		
		goSignLayout = (LinearLayout)findViewById(R.id.llGoSchoolSign);
		leaveSignLayout= (LinearLayout)findViewById(R.id.llLeaveSchoolSign);
		
		tvLateArrow=(TextView) findViewById(R.id.tvLateArrow);
		tvLeaveEarlyArrow=(TextView) findViewById(R.id.tvLeaveEarlyArrow);
		tvGoSchoolUnSignArrow=(TextView) findViewById(R.id.tvGoSchoolUnSignArrow);
		tvGoSchoolSignArrow=(TextView) findViewById(R.id.tvGoSchoolSignArrow);
		tvLeaveSchoolUnSignArrow=(TextView) findViewById(R.id.tvLeaveSchoolUnSignArrow);
		tvLeaveSchoolSignArrow=(TextView) findViewById(R.id.tvLeaveSchoolSignArrow);
		
		lateLayout = (LinearLayout)findViewById(R.id.llLate);
		leaveEarlyLayout = (LinearLayout)findViewById(R.id.llLeaveEarly);
		goUnsignLayout= (LinearLayout)findViewById(R.id.llGoSchoolUnSign);
		goSignLayout = (LinearLayout)findViewById(R.id.llGoSchoolSign);
		leaveUnsignLayout= (LinearLayout)findViewById(R.id.llLeaveSchoolUnSign);
		leaveSignLayout = (LinearLayout)findViewById(R.id.llLeaveSchoolSign);

	}
	
	/**
	 * Missing "classId" and "time" extras default to 0, and the date is formatted from whatever
	 * time arrives. If either bean is null, no list row is filled and only a log line is written,
	 * but the period and class name are still set below.
	 */
	private void loadIntentData(){
		Intent intent = getIntent();
		goBean = (JXTeacherAttendanceBean)intent.getSerializableExtra("goBean");
		leaveBean = (JXTeacherAttendanceBean)intent.getSerializableExtra("leaveBean");
		classId = intent.getLongExtra("classId", 0);
		attendanceTime =intent.getLongExtra("time", 0);
		tvAttendanceDate.setText(DateUtil.formatChineseDate(DateUtil.getDate(attendanceTime)));
		attendanceType = intent.getIntExtra("type", 1);
		className = intent.getStringExtra("className");
		// 填充显示资讯
		if (goBean != null && leaveBean != null) {
			if (goBean.getLates()!= null)
			{
				tvLateNum.setText(goBean.getLates().size()+"人");
				tvLateText.setText(joinNames(goBean.getLates()));
			}
			else
			{
				tvLateNum.setText("0人");
				tvLateText.setText("");
			}
			if (leaveBean.getLeaves() != null)
			{
				tvLeaveEarlyText.setText(joinNames(leaveBean.getLeaves()));
				tvLeaveEarlyNum.setText(leaveBean.getLeaves().size() +"人");
			}
			else
			{
				tvLeaveEarlyNum.setText("0人");
				tvLeaveEarlyText.setText("");
			}
			if (goBean.getNotsigns() != null)
			{
				int count = goBean.getNotsigns().size();
				String leavers = joinNames(goBean.getNotsigns());
				tvGoUncardText.setText(leavers);
				tvGoUncardNum.setText(count+"人");
			}
			else
			{
				tvGoUncardText.setText("");
				tvGoUncardNum.setText("0人");
			}
			if (leaveBean.getNotsigns() != null)
			{
				int count = leaveBean.getNotsigns().size();
				String leavers = joinNames(leaveBean.getNotsigns());
				tvLeaveUncardText.setText(leavers);
				tvLeaveUncardNum.setText(count+"人");
			}
			else
			{
				tvLeaveUncardText.setText("");
				tvLeaveUncardNum.setText("0人");
			}
			if (goBean.getSigns() != null)
			{
				tvGoSchoolSignName.setText(joinNames(goBean.getSigns()));
				tvGoSchoolSignNum.setText(goBean.getSigns().size()+"人");
			}
			else
			{
				tvGoSchoolSignName.setText("");
				tvGoSchoolSignNum.setText("0人");
			}
			if (leaveBean.getSigns() != null)
			{
				tvLeaveSchoolSignName.setText(joinNames(leaveBean.getSigns()));
				tvLeaveSchoolSignNum.setText(leaveBean.getSigns().size()+"人");
			}
			else
			{
				tvLeaveSchoolSignName.setText("");
				tvLeaveSchoolSignNum.setText("0人");
			}
			
		} else {
			LogUtil.showLog("TeacherAttendanceDetailActivity", "class info is null!");
		}
		// Period label: 1 morning, 2 afternoon, 3 evening.
		if(attendanceType == 1){
			tvPeriod.setText("上午");
		}else if(attendanceType == 2){
			tvPeriod.setText("下午");
		}else if(attendanceType == 3){
			tvPeriod.setText("晚上");
		}
		// A null class name keeps whatever text the layout defines.
		if(className != null){
			tvClassName.setText(className);
		}
	}
	
	/**
	 * Appends each name followed by a comma, then trims the last character, e.g. ["A","B"] becomes
	 * "A,B," and then "A,B". A null or empty list returns "", and a null element is appended as
	 * "null".
	 */
	private String joinNames(ArrayList<String> names)
	{
		String result = "";
		if (names == null)
		{
			return result;
		}
		for(String name:names)
		{
			result += name+",";
		}
		// Guards the trim so an empty list does not call substring with an end index of -1.
		if (result.length() >0)
		{
			result = result.substring(0,result.length()-1);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Every branch treats a line count of exactly three as the collapsed state: it rotates the
		// arrow down and allows up to ten lines. Any other count rotates the arrow up and fixes
		// the text at three lines.
		int id = v.getId();
		if (id == R.id.llLate) {
			
			if (tvLateText.getLineCount() == 3) {
				tvLateArrow.startAnimation(rotateDownAnimation);
				tvLateText.setMaxLines(10);

			} else {
				tvLateArrow.startAnimation(rotateUpAnimation);
				tvLateText.setLines(3);
			}
		} else if (id == R.id.llLeaveEarly) {
			
			if (tvLeaveEarlyText.getLineCount() == 3) {
				tvLeaveEarlyArrow.startAnimation(rotateDownAnimation);
				tvLeaveEarlyText.setMaxLines(10);
			} else {
				tvLeaveEarlyArrow.startAnimation(rotateUpAnimation);
				tvLeaveEarlyText.setLines(3);
			}
		} else if (id == R.id.llGoSchoolUnSign) {
			
			if (tvGoUncardText.getLineCount() == 3) {
				tvGoSchoolUnSignArrow.startAnimation(rotateDownAnimation);
				tvGoUncardText.setMaxLines(10);
			} else {
				tvGoSchoolUnSignArrow.startAnimation(rotateUpAnimation);
				tvGoUncardText.setLines(3);
			}
		} else if (id == R.id.llGoSchoolSign) {
			
			if (tvGoSchoolSignName.getLineCount() == 3) {
				tvGoSchoolSignArrow.startAnimation(rotateDownAnimation);
				tvGoSchoolSignName.setMaxLines(10);
			} else {
				tvGoSchoolSignArrow.startAnimation(rotateUpAnimation);
				tvGoSchoolSignName.setLines(3);
			}
		}
		else if (id == R.id.llLeaveSchoolUnSign) {
			
			if (tvLeaveUncardText.getLineCount() == 3) {
				tvLeaveSchoolUnSignArrow.startAnimation(rotateDownAnimation);
				tvLeaveUncardText.setMaxLines(10);
			} else {
				tvLeaveSchoolUnSignArrow.startAnimation(rotateUpAnimation);
				tvLeaveUncardText.setLines(3);
			}
		}
		else if (id == R.id.llLeaveSchoolSign) {
			
			if (tvLeaveSchoolSignName.getLineCount() == 3) {
				tvLeaveSchoolSignArrow.startAnimation(rotateDownAnimation);
				tvLeaveSchoolSignName.setMaxLines(10);
			} else {
				tvLeaveSchoolSignArrow.startAnimation(rotateUpAnimation);
				tvLeaveSchoolSignName.setLines(3);
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume, so returning to the screen re-checks each list and re-collapses
		// any that exceed three lines.
		new CollapseLongTextTask().execute();
	}
	
	class CollapseLongTextTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			// pause 100 milliseconds so the text views are laid out
			try 
			{
				// An interruption is ignored and the method still returns, so onPostExecute runs
				// either way.
				Thread.sleep(100);
			} catch (Exception e)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Runs on the UI thread once the delay has passed. For each of six rows, text wrapping
			// to more than three lines (say five) is clamped to three, its arrow is made visible
			// and the row gets the listener. Rows at three lines or fewer stay fully shown with no
			// listener.
			if (tvLateText.getLineCount() > 3) 
			{
				tvLateText.setLines(3);
				tvLateArrow.setVisibility(View.VISIBLE);
				lateLayout.setOnClickListener(clickListener);
			}
			
			if (tvLeaveEarlyText.getLineCount() > 3) 
			{
				tvLeaveEarlyText.setLines(3);
				tvLeaveEarlyArrow.setVisibility(View.VISIBLE);
				leaveEarlyLayout.setOnClickListener(clickListener);
			}
			
			if (tvGoUncardText.getLineCount() > 3) 
			{
				tvGoUncardText.setLines(3);
				tvGoSchoolUnSignArrow.setVisibility(View.VISIBLE);
				goUnsignLayout.setOnClickListener(clickListener);
			}
			
			if (tvGoSchoolSignName.getLineCount() > 3) 
			{
				tvGoSchoolSignName.setLines(3);
				tvGoSchoolSignArrow.setVisibility(View.VISIBLE);
				goSignLayout.setOnClickListener(clickListener);
			}
			
			if (tvLeaveUncardText.getLineCount() > 3) 
			{
				tvLeaveUncardText.setLines(3);
				tvLeaveSchoolUnSignArrow.setVisibility(View.VISIBLE);
				leaveUnsignLayout.setOnClickListener(clickListener);
			}
			
			if (tvLeaveSchoolSignName.getLineCount() > 3) 
			{
				tvLeaveSchoolSignName.setLines(3);
				tvLeaveSchoolSignArrow.setVisibility(View.VISIBLE);
				leaveSignLayout.setOnClickListener(clickListener);
			}
		}
	}
}
