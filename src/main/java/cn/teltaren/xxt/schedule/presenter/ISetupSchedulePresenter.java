/*
 * Actions the schedule screen calls on its presenter, plus the callbacks through which the model
 * reports server results back.
 */
package cn.teltaren.xxt.schedule.presenter;

import android.content.Context;
import android.view.View;

public interface ISetupSchedulePresenter {

    void clearSchedule();

    void setupSchedule(View v, int position);

    void onGetCoursesList(int state);

    void updateScheduleList(Context context, int type, String weekSchedule, String studentId);

    void onUpdateSchedle(int state, String id);

    void setScheduleTitle(int type);

    void setCource(String courceId);

    void updateScheduleCourceView(String courceId);
}
