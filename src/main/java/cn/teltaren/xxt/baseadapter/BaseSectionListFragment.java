/*
 * Lists SectionData rows, drawing a row flagged isHeader with the shared section-header layout and
 * every other row with the holder the subclass creates. The base list asks isSectionHeader which
 * kind a position is. getViewHolder then picks the holder from the view type it is handed back.
 * Header holders read their text from mDataList when they are bound.
 */
package cn.teltaren.xxt.baseadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/**
 * 分组列表 Fragment：mDataList 中 isHeader 的行显示为分组标题，其余行由
 * onCreateSectionViewHolder 给出的 ViewHolder 显示。
 */
public abstract class BaseSectionListFragment<T> extends BaseListFragment<SectionData<T>> {

	protected abstract BasePullViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType);

	@Override
	protected boolean isSectionHeader(int position) {
		return mDataList.get(position).isHeader;
	}

	@Override
	protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_SECTION_HEADER) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.widget_pull_to_refresh_section_header,
					parent, false);
			return new SectionHeaderViewHolder(view);
		}
		return onCreateSectionViewHolder(parent, viewType);
	}

	private class SectionHeaderViewHolder extends BasePullViewHolder {

		private final TextView header;

		SectionHeaderViewHolder(View itemView) {
			super(itemView);
			header = (TextView) itemView.findViewById(R.id.header);
		}

		@Override
		public void onBindViewHolder(BasePullViewHolder holder, int position) {
			// When the adapter shows a header view, that view takes position 0, so the data row is
			// one lower: position 3 reads mDataList.get(2).
			header.setText(mDataList.get(adapter.hasHeaderView() ? position - 1 : position).header);
		}

		@Override
		public void onItemClick(View view, int position) {
		}
	}
}
