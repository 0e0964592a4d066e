/*
 * Keeps the timetable being edited, a list of weekday beans holding course ids by lesson, and the
 * course currently chosen for painting cells. A cell click goes through setupSchedule, which
 * updates the id in the list, repaints the clicked view directly, and then hands the list to the
 * view's adapter. setCource picks the course from the map that the model stores in Utils after
 * getCourseListFromServer. updateScheduleList sends the list to the server through the model,
 * whose replies come back here and are passed on to the view.
 */
package cn.teltaren.xxt.schedule.presenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesListBean;
import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.schedule.model.SetupScheduleModel;
import cn.teltaren.xxt.schedule.ui.IJXSetupScheduleView;
import cn.teltaren.xxt.schedule.ui.SquareRelativeLayout;
import cn.teltaren.xxt.schedule.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import cn.teltaren.xxt.R;

public class SetupSchedulePresenterCompl implements ISetupSchedulePresenter{

    IJXSetupScheduleView view;
    SetupScheduleModel model;


    /**
     * Null means no course is chosen, and a click then empties the cell; it is set only through
     * setCource.
     */
    private ScheduleCoursesListBean curSelectCourse;
    /**
     * Shared with the caller until clearSchedule replaces it with a new list.
     */
    private ArrayList<ScheduleListBean> scheduleList;


    public SetupSchedulePresenterCompl(IJXSetupScheduleView view,ArrayList<ScheduleListBean> scheduleList){
        this.view = view;
        this.scheduleList = scheduleList;
        initModel();
    }

    private void initModel() {
        model = new SetupScheduleModel(this);
    }



    @Override
    public void clearSchedule() {
        // Replaces scheduleList rather than emptying it, so the list given to the constructor
        // keeps its ids; the view sees the new list only on the next updateSchedleAdapter call.
        initScheduleList();

    }

    @Override
    public void setupSchedule(View v, int position) {



        // Clicks on the label column (position%7==0) and clicks without a view are ignored.
        if(position%7==0||v==null){
            return;
        }

        //周对应课表列表集合的position值
        int listPosition = Utils.getCourseWeekDay(position)-1;
        //课程语 第几节对应position值
        int coursePosition = Utils.getCourseNumber(position)-1;

        //获取该课程的选中状态，true 选中 false 未选中
        boolean selectStatus = checkSelectStatus(listPosition,coursePosition);

        // Read before updateScheduleDate, which may overwrite this entry, so the repaint below
        // compares against the id the cell had when it was clicked.
        String oldId =scheduleList.get(listPosition).getCourseIds().get(coursePosition);

        //更新实时课表信息
        updateScheduleDate(listPosition,coursePosition,selectStatus);

        // The repaint mirrors updateScheduleDate: with course 7 chosen, a free cell gets 7 and is
        // painted, a second click finds 7 and clears it, and a cell holding another course is
        // overwritten with 7. With nothing chosen, an occupied cell is cleared and a free one is
        // left as it is.
        if(curSelectCourse!=null){
            if(selectStatus){
                if(oldId.equals(curSelectCourse.getId())){
                    //旧id等于当前选中的id,删除选中
                    removeScheduleCourseView(v);
                }else {
                    //选中当前课程
                    addScheduleCourseView(v);
                }
            }else {
                //选中当前课程
                addScheduleCourseView(v);
            }
        }else {
            if(selectStatus){
                //删除选中
                removeScheduleCourseView(v);
            }
        }

        view.updateSchedleAdapter(scheduleList);

    }

    /**
     * True when the cell holds the chosen course's id or any non-empty id; false for an empty or
     * null id that does not match the chosen one.
     */
    private boolean checkSelectStatus(int listPosition,int coursePosition) {

        ArrayList<String> ids = scheduleList.get(listPosition).getCourseIds();

        String id = ids.get(coursePosition);

        if(ids!=null&&curSelectCourse!=null&&id.equals(curSelectCourse.getId())){
            return true;
        }else if(id!=null&&!id.equals("")){
            return true;
        }
        return false;
    }

    /**
     * List side of a click: with a course chosen it toggles the cell between that course's id and
     * an empty string, and with none chosen it empties the cell; a null list changes nothing.
     */
    private void updateScheduleDate(int listPosition,int coursePosition,boolean selectStatus) {

        if(curSelectCourse!=null){
            if(scheduleList!=null){
                String id = curSelectCourse.getId();

                if(selectStatus){
                    String oldId = scheduleList.get(listPosition).getCourseIds().get(coursePosition);
                    if(oldId.equals(id)){
                        scheduleList.get(listPosition).getCourseIds().set(coursePosition,"");
                    }else {
                        addScheduleDate(listPosition,coursePosition,id);
                    }

                }else {
                    addScheduleDate(listPosition,coursePosition,id);
                }
            }
        }else {
            if(scheduleList!=null&&listPosition<scheduleList.size()){
                removeScheduleDate(listPosition,coursePosition);
            }
        }

    }


    private void addScheduleDate(int listPosition,int coursePosition,String id){
        ScheduleListBean oldBean = scheduleList.get(listPosition);
        ArrayList<String> ids =oldBean.getCourseIds();
        ids.set(coursePosition,id);
        oldBean.setCourseIds(ids);
        scheduleList.set(listPosition,oldBean);
    }

    /**
     * Writes an empty string, the same marker the adapter treats as a free cell.
     */
    private void removeScheduleDate(int listPosition,int coursePosition){
        ScheduleListBean oldBean = scheduleList.get(listPosition);
        ArrayList<String> ids =oldBean.getCourseIds();
        ids.set(coursePosition,"");
    }

    /**
     * Paints the clicked cell right away, before the adapter rebinds. A chosen course with a
     * non-empty id shows its first name in white on its color; otherwise the cell is blank white.
     * It needs curSelectCourse to be non-null and its id to be in the Utils map.
     */
    private void addScheduleCourseView(View v){

        TextView tv = (TextView) v.findViewById(R.id.jx_setup_schedule_course_name);
        ImageView iv = (ImageView) v.findViewById(R.id.jx_setup_schedule_course);
        SquareRelativeLayout layout = (SquareRelativeLayout) v.findViewById(R.id.jx_setup_schedule_course_rootview);
        tv.setVisibility(View.VISIBLE);
        iv.setVisibility(View.GONE);
        HashMap<String,ScheduleCoursesListBean> map = Utils.getCourcesMap();

        if(curSelectCourse.getId()!=null&&!curSelectCourse.getId().equals("")){
            ScheduleCoursesListBean bean = map.get(curSelectCourse.getId());
            tv.setText(bean.getFirstName());
            tv.setTextColor(Color.WHITE);
            layout.setBackgroundColor(Color.parseColor(bean.getColor()));
        }else {
            tv.setText("");
            tv.setTextColor(Color.BLACK);
            layout.setBackgroundColor(Color.WHITE);
        }




    }

    /**
     * With a course chosen, the cell goes back to the placeholder image that the adapter shows for
     * free cells in modify mode; with none chosen, it shows empty text. The background is white
     * either way.
     */
    private void removeScheduleCourseView(View v){
        TextView tv = (TextView) v.findViewById(R.id.jx_setup_schedule_course_name);
        ImageView iv = (ImageView) v.findViewById(R.id.jx_setup_schedule_course);
        SquareRelativeLayout layout = (SquareRelativeLayout) v.findViewById(R.id.jx_setup_schedule_course_rootview);
        if(curSelectCourse!=null){
            tv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        }else {
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            tv.setText("");
        }

        tv.setTextColor(Color.WHITE);
        layout.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onGetCoursesList(int state) {
        view.onGetCoursesList(state);
    }

    @Override
    public void updateScheduleList(Context context, int type, String weekSchedule, String studentId) {
        // Sends the current scheduleList, including every change made through setupSchedule.
        model.updateSchedule(context,type,scheduleList,weekSchedule,studentId);
    }

    @Override
    public void onUpdateSchedle(int state, String id) {
        view.onUpdateSchedle(state,id);
    }

    @Override
    public void setScheduleTitle(int type) {

    }

    @Override
    public void setCource(String courceId) {
        // A null or empty id leaves no course chosen, and so does an id missing from the course
        // map, since the lookup then returns null.
        if(courceId==null||courceId.equals("")){
            curSelectCourse = null;
        }else {
            HashMap<String,ScheduleCoursesListBean> map = Utils.getCourcesMap();
            curSelectCourse = map.get(courceId);
        }
    }

    public void getCourseListFromServer(Context context){
        // Requests courses with an empty student id; the reply comes back through onGetCoursesList
        // after the model has stored the list in Utils.
        model.updateScheduleCourseList(context,"");
    }

    @Override
    public void updateScheduleCourceView(String courceId) {

    }

    /**
     * Builds seven weekday beans, each with ten empty ids, so every cell starts free.
     */
    private void initScheduleList() {
        scheduleList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ScheduleListBean bean = new ScheduleListBean();
            ArrayList<String> ids = new ArrayList<>();
            for (int j = 0; j < 10; j++) {
                ids.add("");
            }
            bean.setCourseIds(ids);
            scheduleList.add(bean);
        }
    }

}
