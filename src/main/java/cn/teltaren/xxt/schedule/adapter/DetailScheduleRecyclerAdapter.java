/*
 * Lays out a week timetable as one flat run of 78 cells, and its position arithmetic assumes seven
 * cells per row. Position 0 is a header, and positions 1 to 7 hold the month and the
 * Monday-to-Saturday dates. Each later row of seven starts with a period label followed by six
 * course cells. onBindViewHolder sorts each position with isHeader, isDATE and isSCUEDULE, then
 * turns the remaining positions into a weekday index and a period index. Course names come from
 * the per-day id lists given to setList and are resolved through the shared map from
 * Utils.getCourcesMap. The column of today's weekday is highlighted, and a shared calendar is
 * moved to each weekday while dates are bound.
 */
package cn.teltaren.xxt.schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesListBean;
import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.schedule.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import cn.teltaren.xxt.R;

public class DetailScheduleRecyclerAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private String[] schedule_2 = {"第1节","第2节","第3节","第4节","第5节","第6节","第7节","第8节","第9节","第10节"};
    /**
     * Only its emptiness matters here: getItemCount shows the grid only when this list holds at
     * least one entry.
     */
    private List<ScheduleCoursesListBean> dataList;
    /**
     * Per-weekday schedules, index 0 for Monday through 5 for Saturday; each holds that day's
     * course ids in period order, and the list is set through setList.
     */
    private List<ScheduleListBean> list;
    /**
     * Shared and mutated: setupWeekDayView moves it to each weekday before formatting, and the
     * month cell reads its month, so the month shown follows the weekday last set.
     */
    private Calendar calendar;
	
    /**
     * Formats only the two-digit day of month for the date row.
     */
    private SimpleDateFormat df;
    
    public DetailScheduleRecyclerAdapter(Context mContext,List<ScheduleCoursesListBean> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        calendar = Calendar.getInstance();
        df = new SimpleDateFormat("dd");
    }
    
    /**
     * Resolves a course id through the map from Utils.getCourcesMap; returns null when that map is
     * absent or has no entry for the id.
     */
    private ScheduleCoursesListBean getCourseInfo(String id){
		HashMap<String, ScheduleCoursesListBean> map = Utils.getCourcesMap();
		if(map != null){
			return map.get(id);
		}
		return null;
	}
    
    /**
     * Maps a label cell to its period text by integer division by seven: 8 gives 1, 15 gives 2,
     * and so on up to 71, which gives 10. Any other quotient, such as 0 or 11, yields an empty
     * string.
     */
    private String getCourseNumber(int position){
    	String result = "";
    	int index = position/7;
		switch (index) {
		case 1:
			result = "第一节";
			break;
		case 2:
			result = "第二节";
			break;
		case 3:
			result = "第三节";
			break;
		case 4:
			result = "第四节";
			break;
		case 5:
			result = "第五节";
			break;
		case 6:
			result = "第六节";
			break;
		case 7:
			result = "第七节";
			break;
		case 8:
			result = "第八节";
			break;
		case 9:
			result = "第九节";
			break;
		case 10:
			result = "第十节";
			break;
		default:
			result = "";	
			break;
		}
    	return result;
    }
    
    /**
     * 获取当前日期星期（周一为1，周日为7）
     */
    private int getCurrentWeeoOfDate(){
    	// Sunday-first calendars report Sunday as 1, so subtracting one and mapping 0 to 7 gives
    	// Monday 1 through Sunday 7; a Wednesday reads 4 and becomes 3. In other calendars the raw
    	// DAY_OF_WEEK value is returned unchanged.
    	int w=0;
    	Calendar cd = Calendar.getInstance(); 
        // 获得当前日期是一个星期的第几天
        int dayWeek = cd.get(Calendar.DAY_OF_WEEK);
        if(cd.getFirstDayOfWeek() == Calendar.SUNDAY) {
            dayWeek = dayWeek -1;
            if(dayWeek==0){ // 当计算的时间为周日
                w=7;
            }else{
                w=dayWeek;
            }
        }else{
            w=dayWeek;
        }
        return w;
    }
    
    /**
     * Copies str into a StringBuilder and inserts at the given character index; an index past the
     * length makes StringBuilder throw StringIndexOutOfBoundsException.
     */
    private String insertStringInParticularPosition(String str, String insert, int position){
    	StringBuilder sb = new StringBuilder(str);
    	sb.insert(position, insert);
    	return sb.toString();
    }
    
    /**
     * Binds one date cell for positions 2 (Monday) to 7 (Saturday) and leaves other positions
     * untouched. Each branch highlights the cell when today is that weekday, then moves the shared
     * calendar to the weekday and shows its day of month above the weekday name.
     */
    private void setupWeekDayView(RecyclerView.ViewHolder holder, int position){
    	if(2 == position){//周一
    		if(1 == getCurrentWeeoOfDate()){
        		updateCurrentDate(holder);
        	}else{
        		((BodyViewHolder)holder).getLayout().setBackgroundColor(Color.WHITE);
        	}
    		// Setting DAY_OF_WEEK keeps the calendar in its current week, so each date shown
    		// belongs to the week that contains today.
    		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    		((BodyViewHolder)holder).getTextView().setText(df.format(calendar.getTime())+"\n周一");
    	}else if(3 == position){//周二
    		if(2 == getCurrentWeeoOfDate()){
        		updateCurrentDate(holder);
        	}
    		calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
    		((BodyViewHolder)holder).getTextView().setText(df.format(calendar.getTime())+"\n周二");
    	}else if(4 == position){//周三
    		if(3 == getCurrentWeeoOfDate()){
        		updateCurrentDate(holder);
        	}
    		calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
    		((BodyViewHolder)holder).getTextView().setText(df.format(calendar.getTime())+"\n周三");
    	}else if(5 == position){//周四
    		if(4 == getCurrentWeeoOfDate()){
        		updateCurrentDate(holder);
        	}
    		calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
    		((BodyViewHolder)holder).getTextView().setText(df.format(calendar.getTime())+"\n周四");
    	}else if(6 == position){//周五
    		if(5 == getCurrentWeeoOfDate()){
        		updateCurrentDate(holder);
        	}
    		calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
    		((BodyViewHolder)holder).getTextView().setText(df.format(calendar.getTime())+"\n周五");
    	}else if(7 == position){//周六
    		if(6 == getCurrentWeeoOfDate()){
        		updateCurrentDate(holder);
        	}
    		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
    		((BodyViewHolder)holder).getTextView().setText(df.format(calendar.getTime())+"\n周六");
    	}
    }
    
    /**
     * Marks a cell as today's: theme-colored background and white text.
     */
    private void updateCurrentDate(RecyclerView.ViewHolder holder){
    	((BodyViewHolder)holder).getLayout().setBackgroundColor(mContext.getResources().getColor(R.color.app_theme_color1));
    	((BodyViewHolder)holder).getTextView().setTextColor(mContext.getResources().getColor(android.R.color.white));
    }
    
    /**
     * The grid is shown only when dataList has entries, and its size stays fixed however many
     * courses exist.
     */
    @Override
    public int getItemCount() {
        if (dataList != null && dataList.size() > 0) {
            return 78;// header + month/day row + 10 course rows of 7 cells
        }else{
        	return 0;
        }
    }
    
    /**
     * Only position 0 uses the header layout; every other cell shares the body layout.
     */
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }
    
    /**
     * Positions 2 to 7 are the Monday-to-Saturday date cells; position 1, the month cell, is
     * excluded.
     */
    public boolean isDATE(int position){
    	return ((position >= 2 && position <= 7) ? true : false);
    }
    
    /**
     * True for the first cell of each course row: 8, 15, 22 up to 71, which are positions one past
     * a multiple of seven, with 1 excluded because it is the month cell.
     */
    public boolean isSCUEDULE(int position){
    	return (position > 1 && (position-1)%7 == 0) ? true : false;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	if (isHeader(position)) {// headerview
            ((HeaderViewHolder) holder).getTextView().setText("");
        }else{
        	// Position 1 shows the calendar's month; MONTH is zero-based, hence the +1.
        	if(position == 1){
        		((BodyViewHolder)holder).getTextView().setTextColor(mContext.getResources().getColor(R.color.schedule_month_color));
        		((BodyViewHolder)holder).getTextView().setText((calendar.get(Calendar.MONTH)+1)+"月");
        	}else if(isDATE(position)){
        		((BodyViewHolder)holder).getTextView().setTextColor(mContext.getResources().getColor(R.color.schedule_month_color));
        		if(position !=6 && position != 7){
        			((BodyViewHolder)holder).getLayout().setBackgroundColor(Color.WHITE);
            	}
        		setupWeekDayView(holder, position);
        	}else if(isSCUEDULE(position)){
        		String course_num = getCourseNumber(position);
        		((BodyViewHolder)holder).getTextView().setTextColor(mContext.getResources().getColor(R.color.schedule_month_color));
        		((BodyViewHolder)holder).getTextView().setText(course_num);
        	}else{
        		// column of the cell -> day index (0 = Monday)
        		int index = position%7 -1;
            	// position%7 runs 2 to 6 for Monday to Friday and 0 for Saturday. For example, 9
            	// gives 1 and then 0 (Monday), 13 gives 4 (Friday), and 14 gives -1, which falls
            	// through to 5 (Saturday).
            	if(index > 0){
            		index = index - 1;
            	}else{
            		index = 5;
            	}
            	
            	// row of the cell -> course index of that day
            	int number = 0;
            	// Saturday cells sit on multiples of seven, whose quotient already belongs to the
            	// next row, so they subtract two: 14 lands on row 0 like 9 to 13, and 77 on row 9.
            	if(position%7 == 0){
            		number = position/7-2;
            	}else{
            		number = position/7-1;
            	}
            	
            	// Course cells are filled only after setList has supplied the weekday lists.
            	if(list != null){	
            		if( index < list.size() && list.get(index) != null) {
            			ArrayList<String> numberList = list.get(index).getCourseIds();
    
            			// A day with fewer ids than this row index gets a blank cell; blanks are
            			// reset to empty black text explicitly because body holders are recycled
            			// across positions.
            			if(numberList != null && numberList.size() > number){
        					ScheduleCoursesListBean bean = getCourseInfo(numberList.get(number));
        					if(bean != null){
        						String name = bean.getName();
        						// Names of four or five characters are split after their second
        						// character onto two lines.
        						if(name != null && name.length() > 3 && name.length() < 6){
        							name = insertStringInParticularPosition(name, "\n", 2);
        						}
        						// index+1 is the weekday number on getCurrentWeeoOfDate's scale,
        						// so today's column gets white text on the course's own color.
        						// That color string must be accepted by Color.parseColor, or it
        						// throws IllegalArgumentException.
        						if (getCurrentWeeoOfDate() == index+1) {
        							((BodyViewHolder)holder).getTextView().setText(name);				
        							((BodyViewHolder)holder).getTextView().setTextColor(Color.WHITE);
        							((BodyViewHolder)holder).getLayout().setBackgroundColor(Color.parseColor(bean.getColor()));
        						}else{
        							((BodyViewHolder) holder).getTextView().setText(name);	
        							((BodyViewHolder) holder).getTextView().setTextColor(Color.BLACK);
        						}
        					}else{
        						((BodyViewHolder) holder).getTextView().setText("");
        						((BodyViewHolder) holder).getTextView().setTextColor(Color.BLACK);
        					}
        	            }else{
        	            	((BodyViewHolder) holder).getTextView().setText("");
    	            		((BodyViewHolder) holder).getTextView().setTextColor(Color.BLACK);
        	            }
            		}else{
            			((BodyViewHolder) holder).getTextView().setText("");
	            		((BodyViewHolder) holder).getTextView().setTextColor(Color.BLACK);
            		}
            	}
        	}
        }
    }
    
    public boolean isHeader(int position) {
        return position == 0;
    }
    
    /**
     * Inflates with a null root, so layout_* attributes of the item's XML root are not resolved
     * against the parent. Returns null for any view type other than the two defined.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_schedule_recyclerview_header, null));
        } else if (viewType == ITEM_VIEW_TYPE_ITEM) {
            return new BodyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_content_item,null));
        }
        return null;
    }
    
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.header_tv);
        }
        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * Caches a cell's text view and background layout so that binding does not repeat
     * findViewById.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private LinearLayout recycler_item_background;
        public BodyViewHolder(View itemView) {
        	super(itemView);
            textView = (TextView) itemView.findViewById(R.id.recycler_content_item);
            recycler_item_background = (LinearLayout) itemView.findViewById(R.id.recycler_item_background);
        }
        
        public LinearLayout getLayout() {
            return recycler_item_background;
        }
        public TextView getTextView() {
            return textView;
        }
    }
    
    /**
     * Replaces both lists only when both are non-null and otherwise ignores the call. The adapter
     * itself is not notified of the change.
     */
    public void setList(List<ScheduleListBean> list, List<ScheduleCoursesListBean> dataList){
    	if(list != null && dataList != null){
			this.list = list;
			this.dataList = dataList;
		}
    }
}
