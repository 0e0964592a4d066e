/*
 * Lists family members with a rounded avatar, their name and a masked phone number. Each member's
 * invitation status decides which of two views is shown: a status label or an action button. Taps
 * on the action button are forwarded with the row position to the item click listener inherited
 * from ItemClickAdapter.
 */
package cn.teltaren.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;

import cn.teltaren.shop.model.FamilyInfoBean;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.BaseViewHolder;

import cn.teltaren.xxt.R;

import java.util.List;

public class FamilyAdapter extends ItemClickAdapter {
    protected Context context;
    private List<FamilyInfoBean> familyList;

    public FamilyAdapter(Context context, List<FamilyInfoBean> familyList) {
        this.context = context;
        this.familyList = familyList;
    }

    @Override
    public int getItemCount() {
        return familyList.size();
    }

    /**
     * 隐藏手机号码 4个星号
     */
    public String maskPhone(String number) {
        // Keeps the first three and last four digits of an 11-digit run and stars the middle four.
        // For example, 13812345678 becomes 138****5678. A string without 11 consecutive digits is
        // returned unchanged.
        return number.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        FamilyInfoBean infoBean = familyList.get(position);
        ImageView imageView = holder.getView(R.id.iv_user_avater);
        ImageLoader2.loadRoundedImage(context, infoBean.getFamilyPic(), imageView, 15);
        holder.setText(R.id.tv_user_name, infoBean.getFamilyName());
        holder.setText(R.id.tv_user_phone, infoBean.getPhone());
        holder.setText(R.id.tv_user_phone, maskPhone(infoBean.getPhone()));
        TextView tv_state = holder.getView(R.id.tv_state);
        TextView tv_open = holder.getView(R.id.tv_open);

        // Status 1 shows only the invite button. Status 2 shows a green opened label, and 3 shows
        // an amber pending label. Status 4 shows a red rejected label together with a re-invite
        // button. Any other value leaves both views as the previous binding of this recycled row
        // set them.
        switch (infoBean.getInvitationStatus()) {
            case 1:
                tv_state.setVisibility(View.GONE);
                tv_open.setVisibility(View.VISIBLE);
                tv_open.setText("邀请");
                break;
            case 2:
                tv_state.setVisibility(View.VISIBLE);
                tv_state.setText("已开通");
                tv_state.setTextColor(Color.parseColor("#13C839"));
                tv_open.setVisibility(View.GONE);
                break;
            case 3:
                tv_state.setVisibility(View.VISIBLE);
                tv_state.setText("待确认");
                tv_state.setTextColor(Color.parseColor("#FFB92B"));
                tv_open.setVisibility(View.GONE);
                break;
            case 4:
                tv_state.setVisibility(View.VISIBLE);
                tv_open.setVisibility(View.VISIBLE);
                tv_state.setTextColor(Color.parseColor("#FF2A00"));
                tv_open.setText("再次邀请");
                tv_state.setText("已拒绝");
                break;

            default:
                break;
        }

        // The listener is attached whether or not the button is visible. It passes the position
        // this row was bound with, and does nothing when no item listener is registered.
        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }

            }
        });


    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        BaseViewHolder viewHolder = new BaseViewHolder(R.layout.item_tuijian_state_layout, parent);
        return viewHolder;
    }
}
