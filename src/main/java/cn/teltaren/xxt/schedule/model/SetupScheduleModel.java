/*
 * Sends the schedule screen's server requests through ScheduleRequestApi and receives both replies
 * in one onGetResult callback, telling them apart by the r code. A course-list reply is parsed,
 * stored in Utils so the presenter and adapter can look courses up, and then reported to the
 * presenter. A save reply is reduced to a state and an id for presenter.onUpdateSchedle. A
 * non-zero status or an exception while parsing is reported as a failed save, with state -1 and id
 * "0", whichever request it answers.
 */
package cn.teltaren.xxt.schedule.model;

import android.content.Context;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesList;
import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.http.schedule.ScheduleRequestApi;
import cn.teltaren.xxt.schedule.presenter.SetupSchedulePresenterCompl;
import cn.teltaren.xxt.schedule.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SetupScheduleModel implements ISetupSchedule,ResultCallback{

    private SetupSchedulePresenterCompl presenter;


    public SetupScheduleModel(SetupSchedulePresenterCompl presenterCompl){
        this.presenter = presenterCompl;
    }


    @Override
    public void updateSchedule(Context context, int type, ArrayList<ScheduleListBean> beans, String weekStudy, String cardNo) {
        ScheduleRequestApi.getInstance().updateSchedule(context,beans,weekStudy,cardNo,type,this);
    }

    @Override
    public void updateScheduleCourseList(Context context,String studentId) {
        ScheduleRequestApi.getInstance().requestScheduleCourses(context,this,studentId);
    }

    @Override
    public void onGetResult(String cmd, String r, JSONObject data, int status) {
        try {

            try {
                if(status==0){
                    // Code "100304" is a course-list reply; the list is stored in Utils before
                    // onGetCoursesList so names and colors can be found once the presenter is
                    // told.
                    if(r.equals("100304")){
                        ScheduleCoursesList list = JsonParser.fromJson(data.toString(),ScheduleCoursesList.class);
                        Utils.setScheduleCoursesList(list.getCourses());
                        presenter.onGetCoursesList(status);

                    }else if(r.equals("100301")){
                        // Save reply: {"state":1,"id":"42"} gives onUpdateSchedle(1,"42"); state 1
                        // without an id, or any other state, passes id "0"; a missing state passes
                        // -1.
                        if(!data.isNull("state")){
                            if(data.getInt("state")==1){
                                if(!data.isNull("id")){
                                    String id = data.getString("id");
                                    presenter.onUpdateSchedle(data.getInt("state"),id);
                                }else {
                                    presenter.onUpdateSchedle(data.getInt("state"),"0");
                                }
                            }else {
                                presenter.onUpdateSchedle(data.getInt("state"),"0");
                            }
                        }else {
                            presenter.onUpdateSchedle(-1,"0");
                        }

                    }

                }else {
                    presenter.onUpdateSchedle(-1,"0");
                }
            } catch (Exception e) {
                presenter.onUpdateSchedle(-1,"0");
            }

        } catch (Throwable e) {
            throw e;
        }
    }
}
