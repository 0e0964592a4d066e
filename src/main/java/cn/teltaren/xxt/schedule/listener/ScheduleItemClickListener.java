/*
 * Receives a clicked timetable cell's view and its grid position.
 */
package cn.teltaren.xxt.schedule.listener;

import android.view.View;

public interface ScheduleItemClickListener  {

    void onItemClick(View view,int position);
}
