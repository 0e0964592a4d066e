/*
 * Lists group chat conversations read from ChatMessageDao inside an activity, despite the fragment
 * name. onCreate inflates the layout, picks a title from pkName and builds the adapter over the
 * shared data list. onResume, which follows onCreate, clears that list, reloads it from the DAO
 * and switches between the list and the no-data view. Each row is a map with the keys name, id,
 * context, time, image and unreadcount, handed to PublicAccountAdapter.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.adapter.PublicAccountAdapter;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.GroupNewChatListBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *  公众号  
 */
public class PublicAccountListFragment extends XXTBaseActivity implements OnClickListener  
{
	LinearLayout noDataLayout;
	Context context;
	//数据展示的列表
	private ListView listView;
	//适配器
	private PublicAccountAdapter adapter;
	//标题栏
	private TextView titleView;
	//返回键
	private ImageView backImage;

	/**
	 * Row maps shared with the adapter; loadGroupChats only appends, so a reload must clear this
	 * list first.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	//消息表中的消息数据
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	ChatMessage pendingMessage = null;
	//群聊对象
	private ArrayList<GroupNewChatListBean> groupChats;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hudong_publicaccount_list_layout);
		//获取上下文
		context = this;
		//初始化标题栏设置和事件响应
		//设置返回键并给监听事件
		backImage = (ImageView) findViewById(R.id.public_back_image);
		backImage.setOnClickListener(this);
		
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		listView = (ListView) findViewById(R.id.hudong_publicaccount_listview);
		titleView = (TextView) findViewById(R.id.title);
		
		//根据平台类别
		if (pkName.equals("cn.teltaren.xxt.guangdong")) 
		{
			//广东
			titleView.setText("每周精选");
		}
		else if (pkName.equals("cn.teltaren.xxt")) 
		{
			//通用
			titleView.setText("公众号");
		}
		else if (pkName.equals("cn.teltaren.xxt.zhejiang") || pkName.equals("cn.teltaren.xxt.android.teacher"))
		{
			//浙江
			//教师
			titleView.setText("公众号");
		}
		else if (pkName.equals("teltaren.xxt.gz")) 
		{
			//广州
			titleView.setText("资讯");
		}

		// Rows loaded here are shown only until onResume, which runs next, clears them and loads
		// them again.
		loadGroupChats();

		adapter = new PublicAccountAdapter(this,data);
		listView.setAdapter(adapter);
		// The listener body is empty, so tapping a row does nothing.
		listView.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
			}
		   
		});
		
	}

	 
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Cleared first because loadGroupChats appends to data; otherwise every resume would add
		// duplicate rows.
		data.clear();
		loadGroupChats();
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		
		// The no-data view is shown when empty and hidden again once rows appear.
		if (data == null || data.size() <= 0)
		{
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}


	//解析得到Group群组信息
	private void loadGroupChats() 
	{
		//获取群组数据
		try 
		{
			// If this call throws on a later load, groupChats keeps the earlier result and those
			// rows are added again.
			groupChats = ChatMessageDao.getInstance(context).getGroupChatList();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// If the DAO throws on the first load, groupChats is still null and no rows are added.
		if (groupChats != null && groupChats.size() > 0) 
		{
			for (int i = 0; i < groupChats.size(); i++) 
			{
				Map<String, String> map = new HashMap<String, String>();
				// One map per group, in the same order as the list the DAO returned.
				map.put("name", groupChats.get(i).getTitle());
				map.put("id", groupChats.get(i).getGroupId());
				map.put("context",groupChats.get(i).getNewcontent());
				// getDt must hold epoch milliseconds as a decimal string; anything else throws
				// NumberFormatException.
				map.put("time", DateUtil.getModularizationDate(DateUtil.getDate(Long.parseLong(groupChats.get(i).getDt()))));
				
				map.put("image", groupChats.get(i).getAlbum()); //头像
				//未读条目数
				map.put("unreadcount", groupChats.get(i).getCount()); 
				data.add(map);
			}
		}

	}

	 

	 
	/**
	 * Touch handling is left entirely to the base activity.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		return super.onTouchEvent(event);
	}

	
	protected void onDataChanged() 
	{

	}

	@Override
	//标题栏点击事件
	public void onClick(View v) 
	{
		// Only the back image uses this listener, and tapping it closes the activity.
		if(v.getId()==R.id.public_back_image)
		{
			finish();
		}
	}

	private void setupListeners() 
	{ 

	}

	private void loadData() 
	{

	}
}
