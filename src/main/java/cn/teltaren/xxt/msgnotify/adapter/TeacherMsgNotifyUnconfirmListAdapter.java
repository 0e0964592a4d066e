/*
 * Lists the recipients of a notification who have not confirmed it, each row showing an avatar, a
 * name, and message and phone buttons. Button taps are not handled here. They post a Message to
 * the Handler given in the constructor, with what 1 for the message button and 2 for the phone
 * button, and the row's NotifyPersonBean as obj. The last row hides its divider. setList replaces
 * the data and refreshes all rows.
 */
package cn.teltaren.xxt.msgnotify.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.UiUtil;

import cn.teltaren.xxt.bean.NotifyPersonBean;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.HighlightImageView;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

public class TeacherMsgNotifyUnconfirmListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<NotifyPersonBean> list = new ArrayList<NotifyPersonBean>();
    private Handler mhandler;
    private Context mContext;
    
    /**
     * One listener instance serves all rows, because the row's bean travels in the tapped view's
     * tag set in getView. The handler must be non-null by the time a tap arrives.
     */
    private View.OnClickListener msgViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = mhandler.obtainMessage(1);
			msg.obj = v.getTag();
            mhandler.sendMessage(msg);
		}
	};
    private View.OnClickListener phoneViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = mhandler.obtainMessage(2);
			msg.obj = v.getTag();
            mhandler.sendMessage(msg);
		}
	};

    /**
     * A null list is replaced by an empty one, so getCount returns 0.
     */
    public TeacherMsgNotifyUnconfirmListAdapter(Context context,List<NotifyPersonBean> list,Handler handler) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        if (list == null) {
            this.list = new ArrayList<NotifyPersonBean>();
        } else {
            this.list = list;
        }
        this.mhandler = handler;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
    	NotifyPersonBean bean = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_notify_uncofirmed_user_item, null);
            holder = new ViewHolder();
            holder.userview = (CircleImageView) convertView.findViewById(R.id.msg_notify_uncofirmed_user_head_view);
            holder.username = (TextView) convertView.findViewById(R.id.msg_notify_reply_user_name);
            holder.msgview = (HighlightImageView) convertView.findViewById(R.id.notify_msg_send_btn);
            holder.phoneview = (HighlightImageView) convertView.findViewById(R.id.notify_phone_send_btn);
            holder.unconfirmed_item_divide_view = convertView.findViewById(R.id.unconfirmed_item_divide_view);
            holder.tv_detail_name= (TextView) convertView.findViewById(R.id.tv_detail_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String userThumb=bean.getUserThumb();
        // Avatar loading is left to UiUtil, which receives the user name, the thumbnail, and both
        // the text and image views of the row.
        UiUtil.loadCircleAvatar(mContext,bean.getUser(),userThumb,holder.tv_detail_name, holder.userview,false);

        holder.username.setText(bean.getUser());
        // Tags are reset on every bind so that a recycled row reports its current bean, not the
        // one it showed before.
        holder.msgview.setTag(bean);
        holder.msgview.setOnClickListener(msgViewOnClickListener);
        holder.phoneview.setTag(bean);
        holder.phoneview.setOnClickListener(phoneViewOnClickListener);
        // With 5 items only position 4 hides the divider; both branches are needed because
        // recycled rows keep their old visibility.
        if(position == list.size()-1){
        	holder.unconfirmed_item_divide_view.setVisibility(View.GONE);
        }else{
        	holder.unconfirmed_item_divide_view.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    @Override
	public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public NotifyPersonBean getItem(int position) {
        // An empty list returns null; other out-of-range positions still throw from list.get.
        if (list != null && list.size()>0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    /**
     * The caller's list is stored by reference, null becomes empty, and notifyDataSetChanged
     * redraws every row.
     */
    public void setList(List<NotifyPersonBean> list){
		this.list = null;
		if(list==null){
			this.list = new ArrayList<NotifyPersonBean>();
		}else{
			this.list = list;
			for(int i=0;i<this.list.size();i++){
				
			}
		}
		notifyDataSetChanged();
	}
    
    public static class ViewHolder {
    	CircleImageView userview;
    	TextView tv_detail_name;
        TextView username;
        HighlightImageView msgview;
        HighlightImageView phoneview;
        View unconfirmed_item_divide_view;
    }

}
