/*
 * Backs a RecyclerView timetable of 70 cells, read as 10 rows of 7. The first column holds the
 * lesson label, and each other cell shows the course stored for its weekday and lesson. Each
 * cell's type comes from its position and the isModifyStatus flag. onBindViewHolder then fills the
 * shared layout to match: a course name on the course's color, a placeholder image while editing,
 * or empty white text otherwise. Names and colors are looked up in the course map held by Utils,
 * so that map must be filled before cells with ids are bound.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesListBean;
import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.schedule.listener.ScheduleItemClickListener;
import cn.teltaren.xxt.schedule.ui.SquareRelativeLayout;
import cn.teltaren.xxt.schedule.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.teltaren.xxt.R;

public class SetupScheduleRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * Passed to each holder as it is created, so a listener set after holders exist does not reach
     * those holders.
     */
    private ScheduleItemClickListener mItemClickListener;


    /**
     * Indexed by weekday; each bean's course ids are indexed by lesson, and a null or empty id
     * marks a free cell.
     */
    private List<ScheduleListBean> list;
    /**
     * When true, free cells are bound as the editing placeholder instead of as blank text.
     */
    private boolean isModifyStatus = false;
    private Context context;


    /**
     * View types shared by getViewHolderType, onBindViewHolder and onCreateViewHolder;
     * onCreateViewHolder builds a HeaderViewHolder only for ITEM_VIEW_TYPE_HEADER and a
     * BodyViewHolder for every other type.
     */
    private static final int ITEM_VIEW_TYPE_HEADER=0;
    private static final int ITEM_VIEW_TYPE_COURSE_ITEM=1;
    private static final int ITEM_VIEW_COURSE_NUMBER_ITEM=2;
    private static final int ITEM_VIEW_COURSE_SETUP=3;


    public SetupScheduleRecyclerAdapter(Context context,List<ScheduleListBean> list){
        this.list = list;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        return getViewHolderType(position);
    }

    /**
     * Positions 0, 7, 14 and so on form the label column; every other cell's type follows
     * isModifyStatus, so changing the flag changes those cells only once they are rebound.
     */
    public int getViewHolderType(int position){

        if(position%7==0){
            return  ITEM_VIEW_COURSE_NUMBER_ITEM;
        }
        return isModifyStatus ? ITEM_VIEW_COURSE_SETUP:ITEM_VIEW_TYPE_COURSE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        // Recomputed here rather than read from the holder, so it reflects the current
        // isModifyStatus.
        int viewType = getViewHolderType(position);


        if(viewType==ITEM_VIEW_TYPE_HEADER){
            HeaderViewHolder viewHolder= (HeaderViewHolder) holder;
            viewHolder.getTextView().setText(getWeekDay(position));
            return;
        }
        if(ITEM_VIEW_COURSE_NUMBER_ITEM==viewType){

            // The label cell hides the image because the same layout also serves course cells.
            BodyViewHolder viewHolder = (BodyViewHolder) holder;
            viewHolder.getTextView().setText(getCourseNumber(position));
            ImageView imageView=viewHolder.getImageView();
            imageView.setVisibility(View.GONE);


        }else{
            // Utils turns the grid position into weekday and lesson numbers; both are shifted to
            // zero-based indexes, and a 0 stays 0 instead of becoming -1.
            int week = Utils.getCourseWeekDay(position);


            week = week>0?week-1:0;
            // Needs an entry at index week and, inside it, an id at index number; a shorter list
            // or id list makes get throw IndexOutOfBoundsException.
            ArrayList<String> ids = this.list.get(week).getCourseIds();
            int number = Utils.getCourseNumber(position);
            number = number>0?number-1:0;
            String courseId = ids.get(number);

            // A cell is occupied only for a non-null, non-empty id, and occupied cells show the
            // course in both editing and normal mode.
            if(courseId!=null&&!courseId.equals("")){
                //当前item存在课程
                BodyViewHolder viewHolder = (BodyViewHolder) holder;
                viewHolder.getTextView().setVisibility(View.VISIBLE);
                viewHolder.getImageView().setVisibility(View.GONE);

                // When the id is missing from the course map, bean is null and only the visibility
                // set above is applied.
                ScheduleCoursesListBean bean = getCourseInfo(courseId);
                if(bean!=null){
                    viewHolder.getTextView().setTextColor(context.getResources().getColor(R.color.white));
                    // Color.parseColor takes a color string such as "#RRGGBB" and throws
                    // IllegalArgumentException on a value it cannot parse.
                    viewHolder.getLayout().setBackgroundColor(Color.parseColor(bean.getColor()));
                    viewHolder.getTextView().setText(bean.getFirstName());
                }



            }else if(ITEM_VIEW_COURSE_SETUP ==viewType){
                //做为设置课表状态下的空白item
                BodyViewHolder viewHolder = (BodyViewHolder) holder;
                // Each blank branch resets visibility, text color and background because holders
                // are recycled and may still show a previous course's color.
                viewHolder.getTextView().setVisibility(View.GONE);
                viewHolder.getImageView().setVisibility(View.VISIBLE);
                viewHolder.getTextView().setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.getLayout().setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            else{
                //做为非设置课表状态下的空白item
                BodyViewHolder viewHolder = (BodyViewHolder) holder;
                viewHolder.getTextView().setVisibility(View.VISIBLE);
                viewHolder.getImageView().setVisibility(View.GONE);
                // Clears a name left behind by a recycled holder that last showed a course.
                viewHolder.getTextView().setText("");
                viewHolder.getTextView().setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.getLayout().setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        }





    }

    /**
     * Returns null when the id is not in the Utils course map.
     */
    private ScheduleCoursesListBean getCourseInfo(String courseId) {
        HashMap<String,ScheduleCoursesListBean> map = Utils.getCourcesMap();
        return map.get(courseId);
    }

    private String getCourseNumber(int position) {
        // Row number from the position: position 14 gives 14/7+1 = 3, the third lesson's label;
        // rows past the tenth get an empty string.
        int course = position/7+1;
        switch (course){
            case 1:
                return "第一节";
            case 2:
                return "第二节";
            case 3:
                return "第三节";
            case 4:
                return "第四节";
            case 5:
                return "第五节";
            case 6:
                return "第六节";
            case 7:
                return "第七节";
            case 8:
                return "第八节";
            case 9:
                return "第九节";
            case 10:
                return "第十节";
            default:
                return "";
        }
    }

    /**
     * Neither this setter nor setList notifies the RecyclerView, so the caller must refresh it
     * (for example with notifyDataSetChanged) before the change shows.
     */
    public void setModifyStatus(boolean bol){
        this.isModifyStatus = bol;
    }


    public void setList(List<ScheduleListBean> list) {
        // A null list is ignored and the previous list is kept.
        if(list==null){
            return;
        }
        this.list = list;
    }

    public void setOnItemClickListener(ScheduleItemClickListener listener){
        this.mItemClickListener = listener;
    }

    @Override
    public SetupScheduleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if(viewType==ITEM_VIEW_TYPE_HEADER){
            // Both holder kinds inflate the same item layout; only the holder class differs.
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jx_setup_schedule_item,null));
        }

        return new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jx_setup_schedule_item,null));
    }
    /**
     * Maps a position to a weekday label; any position without its own case gets the default
     * label.
     */
    private String getWeekDay(int position){

        switch (position){
            case 1:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                return "周日";
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at 10 lesson rows of 7 cells, whatever the size of list.
        return 70;
    }




    /**
     * Looks up the same three views as the base class and exposes them through getters, while
     * clicks are handled by the base class.
     */
    public class HeaderViewHolder extends SetupScheduleRecyclerViewHolder {

        private TextView textView;
        private ImageView imageView;
        private SquareRelativeLayout layout;

        public HeaderViewHolder(View itemView) {
            super(itemView, mItemClickListener);
            textView = (TextView) itemView.findViewById(R.id.jx_setup_schedule_course_name);
            imageView = (ImageView) itemView.findViewById(R.id.jx_setup_schedule_course);
            layout = (SquareRelativeLayout) itemView.findViewById(R.id.jx_setup_schedule_course_rootview);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public SquareRelativeLayout getLayout() {
            return layout;
        }

        public TextView getTextView() {
            return textView;
        }
    }



    /**
     * Used for both label cells and course cells, with the same view lookups as HeaderViewHolder.
     */
    public class BodyViewHolder extends SetupScheduleRecyclerViewHolder {

        private TextView textView;
        private ImageView imageView;
        private SquareRelativeLayout layout;
        public BodyViewHolder(View itemView) {
            super(itemView, mItemClickListener);
            textView = (TextView) itemView.findViewById(R.id.jx_setup_schedule_course_name);
            imageView = (ImageView) itemView.findViewById(R.id.jx_setup_schedule_course);
            layout = (SquareRelativeLayout) itemView.findViewById(R.id.jx_setup_schedule_course_rootview);
        }

        public ImageView getImageView() {
            return imageView;
        }

        public SquareRelativeLayout getLayout() {
            return layout;
        }

        public TextView getTextView() {
            return textView;
        }
    }


}
