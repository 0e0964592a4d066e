/*
 * Lists the user's chat groups in two sections, class groups and other groups, read from the local
 * contacts database by group types 20 and 21. Each section header shows its count, and the header
 * and its list are hidden together when the section is empty. Tapping a row opens the group chat
 * for that group. After the adapters are attached, both lists are resized to the summed height of
 * their rows, so every row is laid out at once. updateList can be called again to reload both
 * sections from the database.
 */
package cn.teltaren.xxt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.dialog.ProgressDialogHelper;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.adapter.JxDiscussionGroupAdapter;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;

import cn.teltaren.xxt.R;

import java.util.List;

public class GroupFragment extends BaseFragment {

	private TextView tv_classGroup_item;
	private TextView tv_otherGroup_item;
	private ListView lv_classGroup;
	private NoScrollPullToRefreshSwipeListView lv_otherGroup;
	private JxDiscussionGroupAdapter groupClassAdapter;
	private JxDiscussionGroupAdapter otherGroupAdapter;
	private List<ContactsGroups> groupClassList = null;
	private List<ContactsGroups> otherGroupList = null;

	/**
	 * Any message closes the progress dialog; initData posts one after the first load.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogHelper.dismissProgress();
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.group_fragment;
	}

	@Override
	protected void initComponent() {

	}

	@Override
	protected void findWidgets() {
		initView(mView);

	}

	private void initView(View view) {
		tv_classGroup_item = (TextView) view.findViewById(R.id.tv_classGroup_item);
		tv_otherGroup_item = (TextView) view.findViewById(R.id.tv_otherGroup_item);
		lv_classGroup = (ListView) view.findViewById(R.id.lv_classGroup);
		lv_otherGroup = (NoScrollPullToRefreshSwipeListView) view.findViewById(R.id.lv_otherGroup);
		// The row's tag is expected to be the adapter's HolderView, and a row with any other tag
		// ignores the tap. The group is passed as a Serializable extra under "contactsGroups".
		lv_classGroup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = view.getTag();
				if(object instanceof JxDiscussionGroupAdapter.HolderView){
					JxDiscussionGroupAdapter.HolderView holderView = (JxDiscussionGroupAdapter.HolderView) object;
					ContactsGroups cg = holderView.contactsGroups;
					Bundle bundle = new Bundle();
					bundle.putSerializable("contactsGroups", cg);
					//进入群聊
					ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.newsChatActivity,
							bundle);
				}
			}
		});
		// Pull-to-refresh is switched off, so this wrapper only hosts the inner ListView that
		// receives the clicks.
		lv_otherGroup.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_otherGroup.setNextFocusLeftId(View.NO_ID);
		lv_otherGroup.getRefreshableView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = view.getTag();
				if(object instanceof JxDiscussionGroupAdapter.HolderView){
					JxDiscussionGroupAdapter.HolderView holderView = (JxDiscussionGroupAdapter.HolderView) object;
					ContactsGroups cg = holderView.contactsGroups;
					Bundle bundle = new Bundle();
					bundle.putSerializable("contactsGroups", cg);
					//进入群聊
					ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.newsChatActivity,
							bundle);
				}
			}
		});
		initData();
	}



	private void initData() {
		groupClassAdapter = new JxDiscussionGroupAdapter(mActivity);
		// Unlike the class-group adapter, this one also receives the inner ListView of the
		// pull-to-refresh wrapper.
		otherGroupAdapter=new JxDiscussionGroupAdapter(mActivity,lv_otherGroup.getRefreshableView());
		updateList();
		// Because the message is posted rather than handled directly, dismissProgress runs on a
		// later pass of the handler's looper, after this setup returns.
		mHandler.sendMessage(new Message());
	}

	
	 /**
	  * Sets a ListView's height to the sum of its row heights plus dividers and padding, so every
	  * row is laid out. The adapter builds each row fresh for measuring.
	  */
	 public  void setListViewHeightBasedOnChildren( ListView listView) { 
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) { 
            return; 
        } 
  
        int totalHeight = 0; 
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
            View listItem = listAdapter.getView(i, null, listView); 
            // A spec value of 1 carries the UNSPECIFIED mode in MeasureSpec, so each row reports
            // its natural height.
            listItem.measure(1, 1); // 计算子项View 的宽高 
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
        } 
  
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // Example: 3 rows of 60px, a 2px divider and 8px padding top and bottom give 180 + 4 + 16
        // = 200px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) +listView.getPaddingTop()+ listView.getPaddingBottom(); 
        listView.setLayoutParams(params); 
        listView.invalidate();
    } 
	 
	 /**
	  * Measures the same way as the method above, but applies the height to the pull-to-refresh
	  * wrapper lv_otherGroup rather than to the ListView passed in, which is the wrapper's inner
	  * list.
	  */
	 public  void setListViewHeightBasedOnChildren2( ListView listView) { 
	        // 获取ListView对应的Adapter 
	        ListAdapter listAdapter = listView.getAdapter();  
	        if (listAdapter == null) { 
	            return; 
	        } 
	  
	        int totalHeight = 0; 
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
	            View listItem = listAdapter.getView(i, null, listView); 
	            listItem.measure(1, 1); // 计算子项View 的宽高 
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
	        } 
	  
	        ViewGroup.LayoutParams params = lv_otherGroup.getLayoutParams(); 
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) +listView.getPaddingTop()+ listView.getPaddingBottom(); 
	        lv_otherGroup.setLayoutParams(params); 
	    } 
	 
	 /**
	  * Both queries and all the view updates share one try block, so an exception in either query
	  * leaves every view as it was.
	  */
	 public void updateList()
	{
		try {
			groupClassList = ContactsDBHelper.getInstance(mActivity).queryGroups(20);
			otherGroupList = ContactsDBHelper.getInstance(mActivity).queryGroups(21);
			// Example: 2 class groups give the header text 班级群(2个）and show the list.
			if(groupClassList!=null&&groupClassList.size()>0)
			{
				tv_classGroup_item.setVisibility(View.VISIBLE);
				tv_classGroup_item.setText("班级群("+groupClassList.size()+"个）");
				lv_classGroup.setVisibility(View.VISIBLE);
			}else
			{
				tv_classGroup_item.setVisibility(View.GONE);
				lv_classGroup.setVisibility(View.GONE);
			}
			if(otherGroupList!=null&&otherGroupList.size()>0)
			{
				tv_otherGroup_item.setVisibility(View.VISIBLE);
				tv_otherGroup_item.setText("其他群("+otherGroupList.size()+"个）");
				lv_otherGroup.setVisibility(View.VISIBLE);
			}else
			{
				tv_otherGroup_item.setVisibility(View.GONE);
				lv_otherGroup.setVisibility(View.GONE);
			}
			// Adapters are filled before they are attached, and heights are computed only
			// afterwards, because the measuring methods read the adapter from the list.
			groupClassAdapter.setContactGroupList(groupClassList);
			otherGroupAdapter.setContactGroupList(otherGroupList);
			lv_classGroup.setAdapter(groupClassAdapter);
			lv_otherGroup.setAdapter(otherGroupAdapter);
			
			setListViewHeightBasedOnChildren(lv_classGroup); 
			setListViewHeightBasedOnChildren2(lv_otherGroup.getRefreshableView());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
