/*
 * Server requests made from the schedule screen: saving an edited timetable and fetching the
 * courses to choose from.
 */
package cn.teltaren.xxt.schedule.model;

import android.content.Context;

import cn.teltaren.xxt.bean.schedule.ScheduleListBean;

import java.util.ArrayList;

public interface ISetupSchedule {

    void updateSchedule(Context context, int type, ArrayList<ScheduleListBean> beans, String weekStudy, String cardNo);

    void updateScheduleCourseList(Context context,String studentId);
}
