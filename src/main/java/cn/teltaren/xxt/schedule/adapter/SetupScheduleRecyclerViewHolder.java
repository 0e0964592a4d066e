/*
 * Holds one timetable cell's views, found by id in the shared item layout, and reports clicks on
 * the whole cell to a ScheduleItemClickListener. The constructor registers the holder as the item
 * view's click listener. onClick then passes the clicked view and the holder's position along, and
 * does nothing when no listener was given.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.schedule.listener.ScheduleItemClickListener;
import cn.teltaren.xxt.schedule.ui.SquareRelativeLayout;

import cn.teltaren.xxt.R;

public class SetupScheduleRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView tv;
    public SquareRelativeLayout layout;
    public ImageView iv;
    private ScheduleItemClickListener mListener;



    public SetupScheduleRecyclerViewHolder(View itemView,ScheduleItemClickListener listener) {
        super(itemView);
        tv = (TextView) itemView.findViewById(R.id.jx_setup_schedule_course_name);
        iv = (ImageView) itemView.findViewById(R.id.jx_setup_schedule_course);
        layout = (SquareRelativeLayout) itemView.findViewById(R.id.jx_setup_schedule_course_rootview);
        this.mListener=listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(mListener!=null){
            mListener.onItemClick(view,getPosition());
        }

    }
}
