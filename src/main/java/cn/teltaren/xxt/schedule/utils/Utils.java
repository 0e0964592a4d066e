/*
 * Keeps shared static schedule state: a course map keyed by bean id and a course list, plus
 * helpers that turn a flat grid index into a weekday and a course number. The getters return the
 * stored instances themselves, so every caller sees the same data.
 */
package cn.teltaren.xxt.schedule.utils;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesListBean;

import java.util.ArrayList;
import java.util.HashMap;

public class Utils
{
    public static String       courseId;
    private static HashMap<String , ScheduleCoursesListBean> courcesMap;
    private static ArrayList<ScheduleCoursesListBean> scheduleCoursesList;
    public static String       classId;
    public static final int ADD_SCHEDULE = 0;
    public static final int UPDATE_SCHEDULE = 1;
    //设置
    //设置--课表首次生成界面
    public static final int SET_INIT = 1;
    //设置--普通设置界面
    public static final int SET_COURSE = 2;
    //跳转到设置界面
    public static final int NONE_SET = 0;


    public static HashMap<String,ScheduleCoursesListBean> getCourcesMap(){
        return courcesMap;
    }
    /**
     * Computes weekday = index % 7, then number = (index - weekday) / 7 + 1 only when the weekday
     * is above zero; 10 gives weekday 3 and number 2, 3 gives 1, and any multiple of 7 gives 0.
     */
    public static int getCourseNumber(int cout){
        int day= getCourseWeekDay( cout );
        int number=0;
        if(day>0){
            number= (cout-day)/7+1;
        }
        return number;
    }
    public static int getCourseWeekDay(int index){
        return (index) %7;
    }
    public static ArrayList<ScheduleCoursesListBean> getScheduleCoursesList(){
        return scheduleCoursesList;
    }

    public static void initCourcesMap(){
        courcesMap=new HashMap<>();
    }
    public static void setCourcesMap(HashMap<String , ScheduleCoursesListBean> map){
        courcesMap=map;
    }
    public static void setScheduleCoursesList(ArrayList<ScheduleCoursesListBean> list ){
        scheduleCoursesList = list;
    }
    /**
     * Null input leaves the map untouched; otherwise an existing map is cleared and reused, and a
     * bean with a repeated id replaces the earlier one.
     */
    public static void initCourcesMap(ArrayList<ScheduleCoursesListBean> datas){
        if(datas==null)
            return;
        if(courcesMap==null){
            initCourcesMap();
        }else{
            courcesMap.clear();
        }
        for (ScheduleCoursesListBean bean: datas){
            courcesMap.put(bean.getId(),bean);
        }
    }
}
