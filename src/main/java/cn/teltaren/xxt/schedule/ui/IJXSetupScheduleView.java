/*
 * Callback contract for a schedule setup screen: course-list result, schedule update result with
 * its id, and refreshed schedule rows.
 */
package cn.teltaren.xxt.schedule.ui;

import cn.teltaren.xxt.bean.schedule.ScheduleListBean;

import java.util.ArrayList;

/**
 * 类描述:点击设置后的界面程序的接口视图
 * 
 */
public interface IJXSetupScheduleView {
	public void onGetCoursesList(int resultCode);
	public void onUpdateSchedle(int resultCode,String id);
	public void updateSchedleAdapter(ArrayList<ScheduleListBean> listData);
}
