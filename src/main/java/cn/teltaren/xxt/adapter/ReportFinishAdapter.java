/*
 * Renders one row per HomeworkTimeAndEasyItemBean: a title, a bar whose width comes from the
 * percent, a "N人占P%" label, and a checkbox that shows or hides a grid of the users named in the
 * bean. The users field is a comma-separated string of ids. Each id is looked up through
 * ContactsDBHelper, and the contacts found feed a ReportGridViewAdapter. The row layout is the
 * resource given to the constructor, and rows read items from the same list that is handed to
 * ArrayAdapter.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.homework.HomeworkTimeAndEasyItemBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.view.NoScrollGridView;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReportFinishAdapter extends ArrayAdapter<HomeworkTimeAndEasyItemBean>{

	/**
	 * Same list that was passed to super; getView indexes it directly by position.
	 */
	private List<HomeworkTimeAndEasyItemBean> objects;
	private LayoutInflater inflater;
	private int resource;
	private Context mContext;
	
	public ReportFinishAdapter(Context context, int resource, List<HomeworkTimeAndEasyItemBean> objects) {
		super(context, resource, objects);
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.objects = objects;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			convertView = inflater.inflate(resource, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_report_title);
			holder.vPercent = convertView.findViewById(R.id.v_report_percent);
			holder.tvPercent = (TextView) convertView.findViewById(R.id.tv_report_percent);
			holder.cbShow = (CheckBox) convertView.findViewById(R.id.cb_select);
			holder.persons = (NoScrollGridView) convertView.findViewById(R.id.gv_persons);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		HomeworkTimeAndEasyItemBean bean = objects.get(position);
		LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) holder.vPercent.getLayoutParams();
		// Bar width is the percent times 5 pixels, so 40 percent gives 200 px; the height is fixed
		// at 20 px.
		pp.width = (int) (bean.getPercent() * 5);
		pp.height = 20;
		holder.vPercent.setLayoutParams(pp);
		String title = bean.getTitle() == null ? "" : bean.getTitle();
		holder.title.setText(title);
		// The "#" pattern drops decimals and rounds, so a percent of 66.7 is shown as 67.
		DecimalFormat decimalFormat =new DecimalFormat("#");
		// For null or empty users the label count is 0. The listener is detached before unchecking
		// so the listener left on a recycled row does not fire, and the grid is emptied and
		// hidden.
		if (TextUtils.isEmpty(bean.getUsers())) {
			holder.tvPercent.setText("0人占" + decimalFormat.format(bean.getPercent()) + "%");
			holder.cbShow.setOnCheckedChangeListener(null);
			holder.cbShow.setChecked(false);
			holder.persons.setAdapter(null);
			holder.persons.setVisibility(View.GONE);
		}else{
			// The count shown is the number of comma-separated ids, e.g. "12,34" gives 2, even if
			// some ids have no contact.
			String users[] = bean.getUsers().split(",");
			holder.tvPercent.setText(users.length + "人占" + decimalFormat.format(bean.getPercent()) + "%");
			List<ContactsInformation> list = new ArrayList<ContactsInformation>();
			// Ids with no matching contact are skipped. A SQLException ends the lookup, but the
			// contacts found before it are still shown, so the grid can hold fewer people than the
			// label counts.
			try {
				ContactsDBHelper dbHelper = ContactsDBHelper.getInstance(mContext);
				for (String userId : users) {
					ContactsInformation info = dbHelper.queryInformationById(userId);
					if(info != null){
						list.add(info);
					}
				}
			} catch (SQLException e) {
                 e.printStackTrace();
                 
			}
			
			ReportGridViewAdapter adapter = new ReportGridViewAdapter(mContext, R.layout.report_persons_item, list);
			holder.persons.setAdapter(adapter);
			for (String userId : users) {
				if("".equals(userId)){}
			}
			
			// Captured as final so the anonymous listener below can toggle this row's grid.
			final NoScrollGridView gv = holder.persons; 
			// The listener is only set when users exist; a recycled row with no users has its
			// listener and grid cleared above.
			holder.cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					   // Grid visibility follows the checkbox only when it is toggled; binding
					   // does not set it here.
					   if(isChecked){
						   gv.setVisibility(View.VISIBLE);
					   }else{
						   gv.setVisibility(View.GONE);
					   }
				}
			});

		}
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		TextView title;//课程标题
		View vPercent;//完成百分比
		TextView tvPercent;//完成百分比
		CheckBox cbShow;//是否显示完成的名字
		NoScrollGridView persons;
	}

}
