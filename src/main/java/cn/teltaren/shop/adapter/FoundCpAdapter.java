/*
 * Shows cards for found CP entries, each with a title, introduction, formatted time, cover image
 * and logo. refreshList swaps in a new list and redraws everything. A card tap forwards the bound
 * position to the inherited item click listener when one is set.
 */
package cn.teltaren.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.text.time.DateFormatUtil;

import cn.teltaren.shop.model.FoundCPBean;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.BaseViewHolder;

import cn.teltaren.xxt.R;

import java.util.List;

/**
 *简介:平台发现的CP的adapter
 */

public class FoundCpAdapter extends ItemClickAdapter {

    Context context;
    List<FoundCPBean> cpList;

    public FoundCpAdapter(Context context,List<FoundCPBean> cpList) {
        this.context = context;
        this.cpList = cpList;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return cpList.size();
    }

    public void refreshList(List<FoundCPBean> mcpList){
        this.cpList = mcpList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView")  int position) {
        FoundCPBean cpBean = cpList.get(position);
        holder.setText(R.id.tv_cp_name,cpBean.getMessageTitle());
        holder.setText(R.id.tv_cp_introduction,cpBean.getMessageIntroduction());
        // The message time arrives as a string and is parsed to a long before formatting. A value
        // that is not a decimal integer makes Long.parseLong throw NumberFormatException during
        // binding.
        holder.setText(R.id.tv_op_time, DateFormatUtil.formatTime(Long.parseLong(cpBean.getMessageTime())));

        holder.setImageView(R.id.iv_cp_cover,cpBean.getMessageCoverImage());
        holder.setImageView(R.id.iv_cp_logo,cpBean.getMessageImage());
        // The listener checks for null on every tap, so cards work without a registered listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the constructor's context and attachToRoot false, because RecyclerView
        // adds the view itself.
        View viewRoot = LayoutInflater.from(context).inflate(R.layout.item_cp_introduction_card,parent, false);
        BaseViewHolder viewHolder = new BaseViewHolder(viewRoot);
        return viewHolder;
    }
}
