/*
 * Shows school portals grouped by area: each row has the area and, below it, a multi-line list of
 * that area's schools. ArrayAdapter owns the list; getView builds the text of the schools for each
 * row.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SchoolPortalBean;
import cn.teltaren.xxt.bean.SchoolPortalsBean;

/** 学校门户行：地区，下列该地区学校的名称与地址。 */
public class SchoolPortalAdapter extends ArrayAdapter<SchoolPortalsBean> {

	/**
	 * Kept because getView inflates the row itself; the layout must contain school_portal_addr and
	 * school_portal_schools.
	 */
	private final int resource;

	public SchoolPortalAdapter(Context context, int resource, List<SchoolPortalsBean> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		SchoolPortalsBean bean = getItem(position);
		StringBuilder schools = new StringBuilder();
		// A null school list leaves the text empty instead of failing.
		if (bean.getList() != null) {
			for (SchoolPortalBean school : bean.getList()) {
				// The newline goes before every school but the first, so there is no trailing
				// line; e.g. two schools give "A  addrA\nB  addrB".
				if (schools.length() > 0) {
					schools.append('\n');
				}
				schools.append(school.getSchoolName()).append("  ").append(school.getSchoolAddr());
			}
		}
		((TextView) convertView.findViewById(R.id.school_portal_addr)).setText(bean.getAddr());
		((TextView) convertView.findViewById(R.id.school_portal_schools)).setText(schools);
		return convertView;
	}
}
