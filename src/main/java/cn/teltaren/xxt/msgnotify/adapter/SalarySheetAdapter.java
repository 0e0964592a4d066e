/*
 * Binds salary sheet rows, each a name and a value, into the item layout of a wrapping list
 * adapter; item clicks are ignored.
 */
package cn.teltaren.xxt.msgnotify.adapter;

import android.content.Context;
import android.view.View;

import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.baseadapter.WrapListAdapter;
import cn.teltaren.xxt.msgnotify.bean.SalarySheet;

import cn.teltaren.xxt.R;

public class SalarySheetAdapter extends WrapListAdapter<SalarySheet> {

    public SalarySheetAdapter(Context context) {
        super(context);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public int getItemRes() {
        return R.layout.item_salary_sheet;
    }

    @Override
    public void onBindViewHolderWrap(BasePullViewHolder holder, int position, int type) {
        // When a header view sits in slot 0, list positions run one ahead of the data, so position
        // 1 reads mDataList index 0; without a header they match.
        int index = hasHeaderView() ? position - 1 : position;
        SalarySheet bean = mDataList.get(index);

        holder.setText(R.id.tv_name,bean.getName());
        holder.setText(R.id.tv_value,bean.getValue());
    }
}
