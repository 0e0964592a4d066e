/*
 * Shows a list of student attendance records, each row with the student name, IC number and a
 * status label. setData swaps in a new list and triggers a redraw, and getCount, getItem and
 * getView all read that one list field, which may be null. Rows alternate background colours by
 * position, and the status text is green for code 0 and red for any other code.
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
import cn.teltaren.xxt.bean.GDStudentAttendanceListBean;

import java.util.List;

public class ZJMAttendanceDetailListAdapter extends BaseAdapter{

    /**
     * Held by reference from setData; null means no rows.
     */
    private List<GDStudentAttendanceListBean> attendanceList;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getAttendance(position);
    }

    public ZJMAttendanceDetailListAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument leaves the list null, so getCount returns 0; otherwise the caller's list is
     * used directly, not copied. notifyDataSetChanged makes the attached list view ask for its
     * count and rows again.
     */
    public void setData(List<GDStudentAttendanceListBean> attendanceList){
        this.attendanceList = null;
        if(attendanceList==null){
            this.attendanceList = null;
        }else{
            this.attendanceList = attendanceList;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attendanceList!=null?attendanceList.size():0;
    }

    /**
     * Returns null when the list is null or empty; for a non-empty list, an out-of-range position
     * still throws from List.get.
     */
    public GDStudentAttendanceListBean getAttendance(int position){
        return attendanceList!=null && attendanceList.size()>0 ? attendanceList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GDStudentAttendanceListBean attendance = getAttendance(position);
        AttendanceDetailViewHolder holder;
        // New rows are inflated and their four views cached in a holder set as the tag; recycled
        // rows reuse that holder.
        if(convertView==null){
            convertView = this.inflater.inflate(R.layout.zjm_teacher_attendance_detail_item, null);
            holder = new AttendanceDetailViewHolder();
            holder.background = (RelativeLayout)convertView.findViewById(R.id.relativelayout_bg);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.icNumber = (TextView)convertView.findViewById(R.id.tv_icNumber);
            holder.type = (TextView)convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        }else{
            holder = (AttendanceDetailViewHolder)convertView.getTag();
        }
        // Positions 0, 2 and 4 get odd_bg, and positions 1, 3 and 5 get even_bg. The colour is set
        // on every bind, so a recycled row takes the colour of its new position.
        if(position%2==0){
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.odd_bg));
        }else{
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.even_bg));
        }

        // When the record is null, no text or colour is written.
        if(attendance!=null){
            holder.name.setText(attendance.getUserName());
            holder.icNumber.setText(attendance.getIcNumber());
            holder.type.setText(getStatusText(attendance.getType()));
            // Code 0 is the only one coloured green; codes 1 to 10 and any unknown code are red.
            if(attendance.getType()==0){
                holder.type.setTextColor(context.getResources().getColor(R.color.green_bg));
            }else{
                holder.type.setTextColor(context.getResources().getColor(R.color.red));
            }
        }

        return convertView;
    }

    public static class AttendanceDetailViewHolder{
        RelativeLayout background;
        TextView name;
        TextView icNumber;
        TextView type;
    }

    /**
     * Maps attendance codes 0 to 10 to Chinese labels: 0 gives the label for normal, 1 for late
     * and 4 for sick leave. Codes outside that range give an empty string, so the row shows no
     * status text.
     */
    private String getStatusText(int status) {
        String statusText = "";
        switch (status) {
            case 0:
                statusText="正常";
                break;
            case 1:
                statusText="迟到";
                break;
            case 2:
                statusText="早退";
                break;
            case 3:
                statusText="未打卡";
                break;
            case 4:
                statusText="病假";
                break;
            case 5:
                statusText="事假";
                break;
            case 6:
                statusText="旷课";
                break;
            case 7:
                statusText="进入学校";
                break;
            case 8:
                statusText="进入宿舍";
                break;
            case 9:
                statusText="离开宿舍";
                break;
            case 10:
                statusText="离开学校";
                break;

            default:
                break;
        }
        return statusText;
    }

}
