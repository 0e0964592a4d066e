/*
 * Shows attendance exception rows with the student name, IC number and a time, taken from a list
 * swapped in by setData. The count, the item lookup and the row binding all read that one list
 * field, which may be null. Rows alternate background colours by position.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.bean.ZJMAttendanceBean;

import java.util.List;

public class ZJMAttendanceListAdapter extends BaseAdapter{

    /**
     * Set only by setData; null means an empty list.
     */
    private List<ZJMAttendanceBean> attendanceList;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getAttendance(position);
    }

    public ZJMAttendanceListAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list gives zero rows; otherwise the caller's list is kept by reference.
     * notifyDataSetChanged asks the list view to rebuild its rows from the new data.
     */
    public void setData(List<ZJMAttendanceBean> list){
        this.attendanceList = null;
        if(list==null){
            this.attendanceList = null;
        }else{
            this.attendanceList = list;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attendanceList!=null?attendanceList.size():0;
    }

    /**
     * Returns null for a null or empty list; a position past the end of a non-empty list throws
     * from List.get.
     */
    public ZJMAttendanceBean getAttendance(int position){
        return attendanceList!=null && attendanceList.size()>0 ? attendanceList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZJMAttendanceBean attendance = getAttendance(position);
        AttendanceViewHolder holder;
        // New rows are inflated from the exception item layout and their views cached in a holder
        // in the tag; recycled rows reuse that holder.
        if(convertView==null){
            convertView = this.inflater.inflate(R.layout.zjm_teacher_attendance_exception_item, null);
            holder = new AttendanceViewHolder();
            holder.background = (RelativeLayout)convertView.findViewById(R.id.relativelayout_bg);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.icNumber = (TextView)convertView.findViewById(R.id.tv_icNumber);
            holder.time = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else{
            holder = (AttendanceViewHolder)convertView.getTag();
        }
        // Even positions get odd_bg and odd positions get even_bg; the colour is reset on each
        // bind for recycled rows.
        if(position%2==0){
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.odd_bg));
        }else{
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.even_bg));
        }

        // When the record is null, no text is written.
        if(attendance!=null){
            holder.name.setText(attendance.getName());
            holder.icNumber.setText(attendance.getIcnumber());
            // The bean's dt is formatted with DateUtil's TIME_PATTERN.
            holder.time.setText(DateUtil.convertDate2String(attendance.getDt(),DateUtil.TIME_PATTERN));
        }
        return convertView;
    }

    /**
     * Caches the four views of one exception row.
     */
    public static class AttendanceViewHolder{
        RelativeLayout background;
        TextView name;
        TextView icNumber;
        TextView time;
    }

}
