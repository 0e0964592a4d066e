/*
 * Lists contact groups in a swipe list and lets the user leave a group from its row. getView binds
 * the name, a class/other label, the member count and the avatar, and it wires the row's delete
 * button to send an exit request through ContactsRequestApi with this adapter as callback. The
 * click records the group and position in two fields. onGetResult then uses them to delete the
 * group, its message records and its sessions locally, drop the row and redraw. The delete click
 * also calls mSwipeListView, which only the two-argument constructor sets.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.xxtUitl.CommanConstantSet;
import cn.teltaren.widget.pulltorefresh.SwipeListView;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.HighlightImageView;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论组列表
 *
 */
public class JxDiscussionGroupAdapter extends XXTWrapBaseAdapter<ContactsGroups> implements ResultCallback{
    HolderView holder = null;
    private Context mContext;
	private LayoutInflater inflater;
	private List<ContactsGroups> contactGroupList;
	private SwipeListView mSwipeListView;
	
	/**
	 * Leaves mSwipeListView null, so the delete buttons of rows built through this constructor
	 * must not be clicked.
	 */
	public JxDiscussionGroupAdapter(Context context){
	    this.mContext = context;
	    this.inflater = LayoutInflater.from(mContext);
	    contactGroupList = new ArrayList<ContactsGroups>();
	}


	@Override
	public int getCount() {
		return contactGroupList == null ? 0 : contactGroupList.size();
	}

	@Override
	public ContactsGroups getItem(int position) {
		if (contactGroupList == null || contactGroupList.size() == 0) {
			return null;
		}
		return contactGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    HolderView holder = null;
		if (convertView == null) {
            holder = new HolderView();
            convertView = this.inflater.inflate(R.layout.jx_discussion_group_adapter, null);
            holder.imgAvatar = (CircleImageView) convertView.findViewById(R.id.group_image2);
            holder.group_number = (TextView) convertView.findViewById(R.id.group_number);
            holder.groupName_tv = (TextView) convertView.findViewById(R.id.groupName_tv);
            holder.isGroupName_tv = (TextView) convertView.findViewById(R.id.isGroupName_tv);
            holder.delete = (HighlightImageView) convertView.findViewById(R.id.delete_customer);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Looked up on every bind, even for recycled rows, and given a quarter of the screen width
        // at full height; a 1080 px wide display gives 270 px.
        holder.optLy = (LinearLayout) convertView.findViewById(R.id.opt_ly);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width=wm.getDefaultDisplay().getWidth();
    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width/4, LinearLayout.LayoutParams.MATCH_PARENT);
    	
    	holder.optLy.setLayoutParams(params);
        final ContactsGroups contactsGroup = getItem(position);
        // Only happens when the list is empty, and then the row is returned with no data bound.
        if (contactsGroup == null) {
        	return convertView;
        }
        holder.contactsGroups = contactsGroup;
        int isClassGroup = contactsGroup.getIsClassGroup();
        
        // isClassGroup 1 shows the class-group label and member count, such as "(35人)" for a count
        // of 35. A value of 2 shows the other-group label and hides the count. Any other value
        // hides the label but leaves the avatar and count as set before.
        if (isClassGroup == 1) {//班群
            holder.isGroupName_tv.setVisibility(View.VISIBLE);
            holder.isGroupName_tv.setText("我的班级群");
            holder.group_number.setVisibility(View.VISIBLE);
            holder.imgAvatar.setImageResource(R.drawable.banqun);
            holder.group_number.setText("(" + contactsGroup.getCount() + "人)");
        } else if (isClassGroup == 2) {//其他群
            holder.isGroupName_tv.setVisibility(View.VISIBLE);
            holder.isGroupName_tv.setText("其他群");
            holder.group_number.setVisibility(View.GONE);
            holder.imgAvatar.setImageResource(R.drawable.othergroup_bg);
        } else {
            holder.isGroupName_tv.setText("");
            holder.isGroupName_tv.setVisibility(View.GONE);
        }
        holder.groupName_tv.setText(contactsGroup.getName());
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		ProgressDialogHelper.showProgress(mContext, "请稍等……");
            		ContactsRequestApi.getInstance().exitGroup(mContext, String.valueOf(contactsGroup.getId()), JxDiscussionGroupAdapter.this);
            		// These two fields hold only the latest click, so a result is applied to
            		// whichever group was clicked last.
            		needDelContactsGroup = contactsGroup;
            		needDelPosition = position;
            		// Closes the open swipe panel right away, before the server answers.
            		mSwipeListView.hiddenRight(mSwipeListView.getMView());
            }
        });
        // Runs after the isClassGroup branch, so when the group type matches either constant its
        // icon replaces the avatar set above.
        holder.bindData(contactsGroup);
        return convertView;
	}


    /**
     * Pending exit target, written on each delete click and read in onGetResult.
     */
    private ContactsGroups needDelContactsGroup;
    private int needDelPosition;
	@Override
	public void onGetResult(String url, String tag, JSONObject object, int errType) throws JSONException
	{
	    // The progress dialog is closed for every result, including failures and other tags.
	    ProgressDialogHelper.dismissProgress();
	    if (errType != 0) {
            ToastUtil.showToast(mContext, "退出群组失败！");
	        return;
        }
	    // Only tag "10024" is handled; results with other tags are ignored once the dialog closes.
	    if (tag.equals("10024")) {
            int state = object.getInt("state");
            if (1 == state) {
                try {
                    // A return of -1 is treated as a failed database delete, which leaves the
                    // list, messages and sessions untouched.
                    int id = ContactsDBHelper.getInstance(mContext).deleteGroups(needDelContactsGroup);
                    if (id != -1) {
                        contactGroupList.remove(needDelPosition);
                        MessageRecordDBHelper.getInstance(mContext).deleteMessageRecordByGroupId(needDelContactsGroup.getId() + "");
                        SessionDBHelper.getInstance(mContext).deleteSessionByGrouId(needDelContactsGroup.getId() + "");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when a database call throws, so the list redraws on every
                    // success-state path.
                    notifyDataSetChanged();
                }
            } else {
                ToastUtil.showToast(mContext, "退出群组失败！");
            }

        }
	}
	
	
	/**
	 * A null argument becomes a fresh empty list; otherwise the caller's list itself is kept, so
	 * the removal in onGetResult also changes the caller's list.
	 */
	public void setContactGroupList(List<ContactsGroups> groupsList) {
		if (groupsList == null) {
			contactGroupList = new ArrayList<ContactsGroups>();
		}
		else {
			contactGroupList = groupsList;
		}
		notifyDataSetChanged();
	}

    public static class HolderView {
        CircleImageView imgAvatar;
        HighlightImageView delete;
        TextView groupName_tv;
        TextView isGroupName_tv;
        TextView group_number;
        LinearLayout optLy;
        public ContactsGroups contactsGroups;
        /**
         * 根据群类型改变图标
         * @param contactsGroups
         */
        private void bindData(ContactsGroups contactsGroups) {
            // Class groups get the class icon and user-defined groups the other-group icon; any
            // other type keeps whatever avatar getView set.
            int type = contactsGroups.getType();
            if (type == CommanConstantSet.XXT_GROUP_TYPE_CLASS) {
                imgAvatar.setImageResource(R.drawable.banqun);
            } else if  (type == CommanConstantSet.XXT_GROUP_TYPE_USER_DEFINED) {
                imgAvatar.setImageResource(R.drawable.othergroup_bg);
            }
        }
    }
	
	/**
     * 讨论组
     * @param context
     * @param swipeListView 
     */
    public JxDiscussionGroupAdapter(Context context, SwipeListView swipeListView) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        contactGroupList = new ArrayList<ContactsGroups>();
        this.mSwipeListView = swipeListView;
    }
}
