/*
 * Renders leave requests, one row per Ask4LeaveListBean: the person and class, a formatted
 * start-to-end range, the reason and a status label. showType decides whether the batch area with
 * the agree and reject boxes is visible; only value 2 shows it. Clicking a box doesn't touch the
 * bean here; it posts an ApprovalEvent with the row position to the default EventBus. The boxes
 * are re-read from the bean's isCheck on every bind, so a tick lasts only if the bean is updated
 * and the list refreshed.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Ask4LeaveListBean;
import cn.teltaren.xxt.bus.event.ApprovalEvent;
import cn.teltaren.xxt.config.constants.ApprovalEventTypes.ApprovalAction;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 请假条列表（旧版）：请假人、起止时间、事由和审批状态。showType 2 为批量审批，每行可勾选同意或拒绝，
 * 勾选通过 EventBus 发出 SELECT / REJECT 与行号。
 */
public class AskLeaveListAdapter extends BaseAdapter {

	/** 列表需要重新加载时通知页面 */
	public interface OnSelectChangeListener {
		void onRefreshRequested();
	}

	/**
	 * Indexed by status code, from 0 for the first label to 6 for the last. Codes outside 0–6 show
	 * empty text.
	 */
	private static final String[] STATUS = { "未查看", "已查看", "代请假", "已取消", "已过期", "已同意", "已拒绝" };

	private final LayoutInflater inflater;
	private List<Ask4LeaveListBean> items;
	private int showType;
	private OnSelectChangeListener listener;

	public AskLeaveListAdapter(Context context, List<Ask4LeaveListBean> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/** 0 待审批，1 历史记录，2 批量审批 */
	public void setShowType(int showType) {
		this.showType = showType;
		// Refreshes right away because the batch area's visibility depends on showType.
		notifyDataSetChanged();
	}

	public void setOnSelectChangeListener(OnSelectChangeListener listener) {
		this.listener = listener;
	}

	public void setItems(List<Ask4LeaveListBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public Ask4LeaveListBean getLeaveItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getLeaveItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given. Every field and listener below is set on each bind, so
		// nothing from an earlier row remains.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_ask_leave_list, parent, false);
		Ask4LeaveListBean bean = items.get(position);
		// Two spaces separate name and class; a null class name leaves just the name.
		String name = bean.getClassName() == null ? bean.getName() : bean.getName() + "  " + bean.getClassName();
		((TextView) view.findViewById(R.id.ask_leave_item_name)).setText(name);
		((TextView) view.findViewById(R.id.ask_leave_item_time)).setText(time(bean.getStartdt()) + " 至 " + time(bean.getEnddt()));
		((TextView) view.findViewById(R.id.ask_leave_item_content)).setText(bean.getContent());
		int status = bean.getStatus();
		((TextView) view.findViewById(R.id.ask_leave_item_status)).setText(status >= 0 && status < STATUS.length ? STATUS[status] : "");
		view.findViewById(R.id.ask_leave_item_batch).setVisibility(showType == 2 ? View.VISIBLE : View.GONE);
		CheckBox agree = (CheckBox) view.findViewById(R.id.ask_leave_item_agree);
		CheckBox reject = (CheckBox) view.findViewById(R.id.ask_leave_item_reject);
		// isCheck 1 ticks agree, 2 ticks reject, and any other value leaves both clear.
		agree.setChecked(bean.getIsCheck() == 1);
		reject.setChecked(bean.getIsCheck() == 2);
		// A new listener is set on each bind, so a recycled row posts the position it now shows.
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ApprovalEvent(ApprovalAction.SELECT, null, position, 0));
			}
		});
		reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ApprovalEvent(ApprovalAction.REJECT, null, position, 0));
			}
		});
		return view;
	}

	/**
	 * Parses a millisecond timestamp string. A null or non-numeric value makes parseLong throw
	 * NumberFormatException, which yields an empty string instead of failing the row.
	 */
	private static String time(String millis) {
		try {
			return DateUtil.formatDateTime(DateUtil.getDate(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
