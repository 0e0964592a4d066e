/*
 * Turns a flat list of SectionData entries into section header rows and content rows on top of
 * BaseListAdapter. The isHeader flag on each entry picks the row type. Header rows inflate a fixed
 * header layout and show the entry's header text. Content rows inflate the layout from getItemRes
 * and pass binding and clicks to the subclass's onBindViewHolderWrap and onItemClick.
 * getDataViewType and the header holder both read mDataList, so setDataList must supply it before
 * rows are typed or bound.
 */
package cn.teltaren.xxt.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import java.util.List;

public abstract class WrapSectionListAdapter<T> extends BaseListAdapter {

    public Context mContext;

    protected List<SectionData<T>> mDataList;

    protected static final int VIEW_TYPE_SECTION_HEADER = 1;
    protected static final int VIEW_TYPE_SECTION_CONTENT = 2;

    public WrapSectionListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    protected int getDataCount() {
        // A null list counts as zero data rows.
        return mDataList != null ? mDataList.size() : 0;
    }

    public List<SectionData<T>> getDataList() {
        return mDataList;
    }

    @Override
    protected int getDataViewType(int position) {
        // Each position indexes mDataList directly, so headers and content share one index space.
        // For example, with [header A, item, item, header B], positions 0 and 3 are headers and 1
        // and 2 are content.
        return mDataList.get(position).isHeader ? VIEW_TYPE_SECTION_HEADER : VIEW_TYPE_SECTION_CONTENT;
    }

    @Override
    protected BasePullViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here without
     * another call.
     */
    public void setDataList(List<SectionData<T>> dataList) {
        this.mDataList = dataList;
    }

    public abstract void onBindViewHolderWrap(BasePullViewHolder holder, int position, int viewType);

    public abstract void onItemClick(View v,int position);

    public abstract int getItemRes();

    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_SECTION_HEADER falls through to the subclass's
        // content layout.
        if (viewType == VIEW_TYPE_SECTION_HEADER) {
            View session_header_view = LayoutInflater.from(mContext).inflate(R.layout.widget_pull_to_refresh_section_header, parent, false);
            return new SectionHeaderViewHolder(session_header_view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(getItemRes(), parent, false);
            // The anonymous holder keeps the viewType it was created for and forwards binding and
            // clicks to the adapter's abstract methods.
            return new BasePullViewHolder(view) {

                @Override
                public void onBindViewHolder(BasePullViewHolder holder, int position) {
                    onBindViewHolderWrap(holder, position, viewType);
                }

                @Override
                public void onItemClick(View v,int Position) {
                    WrapSectionListAdapter.this.onItemClick(v,Position);
                }
            };
        }
    }

    private class SectionHeaderViewHolder extends BasePullViewHolder {
        private final TextView header;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            this.header = (TextView) itemView.findViewById(R.id.header);
        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            // Reads the header text from the entry at the same position that getDataViewType
            // marked as a header.
            header.setText(mDataList.get(position).header);
        }

        @Override
        public void onItemClick(View v,int Position) {

        }
    }

}
