/*
 * Shows one class's attendance for a single day and period, filled from two serialized attendance
 * beans passed in the Intent: one for arriving at school ("goBean") and one for leaving
 * ("leaveBean"). findViewById binds every TextView, and initView then reads the extras and writes
 * each name list, joined with commas by parseAttendanceNameList, beside its head count. initView
 * dereferences the view fields, so it must run after findViewById has bound them.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import app.text.time.DateFormatUtil;

import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.bean.JXTeacherAttendanceBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 老师班级的考勤详情
 */
public class JxTeacherAttendanceDetailActivity extends BaseActivity{

	/**
	 * Each *_content view shows a comma-joined name list and its *_num partner shows the count;
	 * the zaotui pair and the views ending in 1 are filled from backBean, the rest from goBean.
	 */
	private TextView txt_class_name,           //班级名称
                     txt_attendance_date,      //考勤日期
                     txt_attendance_period,    //上午/下午/晚上
                     txt_late_content,         //迟到情况人数名字
                     txt_late_content_num,    //迟到情况人数
                     txt_zaotui_content,       //早退情况人数名字
                     txt_zaotui_content_num,   //早退情况人数
                     txt_leave_content,        //请假情况人数名字
                     txt_leave_content_num,   //请假情况人数
                     txt_uncard_content,       //上学未刷卡人数名字
                     txt_uncard_content_num,  //上学未刷卡人数
                     txt_uncard_content1, //放学未刷卡人数名字
                     txt_uncard_content_num1,
                     txt_attendance_ask_leave1,   //放学请假人数名字
                     txt_attendance_ask_leave_num1;  //放学请假人数

    private String className;

	/**
	 * These are static, so every instance of this screen shares them and each call to initView
	 * overwrites them.
	 */
	private static  long time;
	private static  int type;
	private static  long classId;
	/**
	 * Both beans stay null until initView reads the extras, and both must be non-null for any list
	 * to be filled.
	 */
	private JXTeacherAttendanceBean goBean = null;
	private JXTeacherAttendanceBean backBean = null;
	
	private void findViewById() {
		txt_class_name = (TextView) findViewById(R.id.jx_teacher_attendance_detail_class_name);
		txt_attendance_date = (TextView) findViewById(R.id.jx_teacher_attendance_detail_attendance_date);
		txt_attendance_period = (TextView) findViewById(R.id.jx_attendance_period);
		txt_late_content = (TextView) findViewById(R.id.jx_txt_attendance_late);
		txt_late_content_num = (TextView) findViewById(R.id.jx_txt_attendance_late_num);
		txt_zaotui_content = (TextView) findViewById(R.id.jx_txt_attendance_zaotui);
		txt_zaotui_content_num = (TextView) findViewById(R.id.jx_txt_attendance_zaotui_num);
		txt_leave_content = (TextView) findViewById(R.id.jx_txt_attendance_ask_leave);
		txt_leave_content_num = (TextView) findViewById(R.id.jx_txt_attendance_ask_leave_num);
		txt_uncard_content = (TextView) findViewById(R.id.jx_txt_attendance_go_uncard);
		txt_uncard_content_num = (TextView) findViewById(R.id.jx_txt_attendance_go_uncard_num);

        txt_uncard_content1 = (TextView) findViewById(R.id.jx_txt_attendance_leave_uncard);
        txt_uncard_content_num1 = (TextView) findViewById(R.id.jx_txt_attendance_leave_uncard_num);


        txt_attendance_ask_leave1 = (TextView) findViewById(R.id.jx_txt_attendance_ask_leave1);
        txt_attendance_ask_leave_num1 = (TextView) findViewById(R.id.jx_txt_attendance_ask_leave_num1);

	}

	private void initView() {
		Intent intent = getIntent();
		// The extra keys must match what the launching screen stores; a Serializable of another
		// class there makes the cast throw ClassCastException.
		goBean = (JXTeacherAttendanceBean) intent.getSerializableExtra("goBean");
        backBean = (JXTeacherAttendanceBean) intent.getSerializableExtra("leaveBean");

		classId = intent.getLongExtra("classId", 0);
		time=intent.getLongExtra("time", 0);//日期戳
		// A missing "type" extra falls back to 1, which the period check below shows as 上午.
		type=intent.getIntExtra("type", 1);
        className = intent.getStringExtra("className");

        // A missing "time" extra yields 0, which is still formatted and shown rather than skipped.
        txt_attendance_date.setText(DateFormatUtil.formatDate(DateFormatUtil.toDate(time)));

        //考勤班级人数xx人
        String person_count=getString(R.string.person_count);

         // If either bean is missing, nothing below fills the lists, a log line is written and the
         // views keep their layout text.
         if(goBean!=null && backBean!=null){
            // The three lists are checked together, so a single null list sends the whole arrival
            // section to the else branch, which writes only the late pair.
            if(goBean.getLates()!=null && goBean.getVacates() !=null && goBean.getTruants()!=null){
                //去上学
                //迟到
                txt_late_content_num.setText(goBean.getLates().size() + "人");
                // The late count appends 人 to the size (3 names give "3人"), while the leave and
                // no-card counts go through the person_count format resource.
                txt_late_content.setText(parseAttendanceNameList(goBean.getLates()));

                //请假
                txt_leave_content_num.setText(String.format(person_count, goBean.getVacates().size()));
                txt_leave_content.setText(parseAttendanceNameList(goBean.getVacates()));
                //未刷卡
                txt_uncard_content_num.setText(String.format(person_count, goBean.getTruants().size()));
                txt_uncard_content.setText(parseAttendanceNameList(goBean.getTruants()));
            }else{
                txt_late_content_num.setText("0人");
                txt_late_content.setText("");
            }

             //回家进行查询
             if(backBean.getLeaves()!=null && backBean.getVacates() !=null && backBean.getTruants()!=null){
                 //早退
                 txt_zaotui_content.setText(parseAttendanceNameList(backBean.getLeaves()));
                 // Early-leave uses the same direct 人 suffix as the late count, e.g. 2 names give
                 // "2人".
                 txt_zaotui_content_num.setText(backBean.getLeaves().size() + "人");
                 //请假
                 txt_attendance_ask_leave_num1.setText(String.format(person_count, backBean.getVacates().size()));
                 txt_attendance_ask_leave1.setText(parseAttendanceNameList(backBean.getVacates()));
                 //未刷卡
                 txt_uncard_content_num1.setText(String.format(person_count, backBean.getTruants().size()));
                 txt_uncard_content1.setText(parseAttendanceNameList(backBean.getTruants()));
             }else{
                 // Only the early-leave pair is reset here.
                 txt_zaotui_content_num.setText("0人");
                 txt_zaotui_content.setText("");
             }

        }else{
            AppLogger.log("TeacherAttendanceDetailActivity", "class info is null!");
        }

        // 1, 2 and 3 map to 上午, 下午 and 晚上; any other value leaves the period text as the layout
        // set it.
        if(type==1){
            txt_attendance_period.setText("上午");
        }else if(type==2){
            txt_attendance_period.setText("下午");
        }else if(type==3){
            txt_attendance_period.setText("晚上");
        }

        // A null class name leaves the layout's text in place.
        if(className!=null){
            txt_class_name.setText(className);
        }
	}

	/**
	 *解析名单列表，以逗号分隔
	 */
	private String parseAttendanceNameList(ArrayList<String> names){
		// Both a null list and an empty list give "", since the trim below only runs on a
		// non-empty string.
		if (names==null) return "";
		String nameStr="";
		for (Iterator<String> iterator = names.iterator(); iterator
				.hasNext();) {
			String name = iterator.next();
			// Every name gets a trailing comma, and the last one is cut after the loop: ["A","B"]
			// builds "A,B," and returns "A,B".
			nameStr+=name+",";
		}

		if(nameStr.length()>0)
			return nameStr.substring(0, nameStr.length()-1);
		return nameStr;
	}

    @Override
    protected void findWidgets() {
        // Binds all the fields initView writes to; if it has not run, initView hits null
        // TextViews.
        findViewById();
    }

    @Override
    protected int getLayout() {
        return R.layout.jx_teacher_attendance_detail;
    }

    @Override
    protected void initComponent() {
        // The title is set before initView reads the extras and fills the views.
        normalTitleBar(getString(R.string.attendance_detail));
        initView();
    }



}
