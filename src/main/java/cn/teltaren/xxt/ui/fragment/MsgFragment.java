/*
 * Shows the stored chat conversations in a list below an auto-scrolling image gallery with dot
 * indicators. Messages are read from ChatMessageDao into messages, then copied into sortedMessages
 * and sorted by descending dt, and the list adapter is refreshed. The same reload runs after a
 * started activity returns and when either of two broadcast actions arrives. Receivers are
 * registered in onCreateView and unregistered in onDestroyView, so those calls must stay paired.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.adapter.ChatListAdapter;
import cn.teltaren.xxt.adapter.gallery.GalleryAdapter;
import app.common.AppConstants;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.ui.ChatActivity;
import cn.teltaren.xxt.ui.thepublic.PulbicListActivity;
import cn.teltaren.xxt.view.GuideGalleryView;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgFragment extends Fragment implements OnItemClickListener
{
	private NoScrollPullToRefreshSwipeListView messageListView;
	private Context context;
	private String pageTitle;
	Uri uri;
	Intent intent;
	List<ChatMessage> messages;

	/**
	 * 滑动屏幕的图片
	 */
	public GuideGalleryView imageGallery;
	public List<String> labels;

	LinearLayout pointLayout;
	private int lastIndex = -1;
	/**
	 * 界面跳转返回时使用的请求码
	 */
	private static int requestCode = 0;

	ChatListAdapter messageAdapter = null;

	private SmsReceiver dataChangeReceiver;
	private SmsReceiver refreshReceiver;

	/**
	 * Sorted copy that row clicks index into; it is created once and refilled in place by
	 * sortMessages.
	 */
	private List<ChatMessage> sortedMessages = new ArrayList<ChatMessage>();

	/**
	 * Starts at 0 to match the first dot, which initGallery draws as current.
	 */
	private int currentPoint = 0;//当前图片点位置

	int loadFlag = 0;

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.msg_fragment, null);
		// Kept for the DAO update in onItemClick.
		context = view.getContext();
		messageListView = (NoScrollPullToRefreshSwipeListView) view.findViewById(R.id.msg_listview);
		// Pull-to-refresh is off; in this class refreshes come only from broadcasts and returning
		// activities.
		messageListView.setMode(PullToRefreshBase.Mode.DISABLED);
		messageListView.setNextFocusLeftId(-1);
		messageListView.setOnItemClickListener(this);

		try 
		{
			// A failed query is only printed and leaves messages null, so no adapter is set here
			// and the list stays empty until a reload.
			messages = ChatMessageDao.getInstance(getActivity()).queryAll(); 	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if (messages != null) 
		{
			sortMessages();
			messageAdapter = new ChatListAdapter(getActivity());
			messageListView.setAdapter(messageAdapter);
			messageAdapter.notifyDataSetChanged();
		}
		// Runs on every view creation; onDestroyView undoes it for each one.
		registerReceivers();

		initGallery(view);
		return view;
	}
	
	//初始化图片滚动墙
	private void initGallery(View view)
	{
		imageGallery = (GuideGalleryView) view.findViewById(R.id.image_wall_gallery);
		//设置点的布局
		pointLayout = (LinearLayout) view.findViewById(R.id.gallery_point_linear);
		GalleryAdapter adapter = new GalleryAdapter(getActivity(), this);
		imageGallery.setAdapter(adapter);
		// Exactly four dots are added, the first drawn as current; the count is fixed here, not
		// read from the adapter.
		for (int i = 0; i < 4; i++)
		{
			ImageView point = new ImageView(getActivity());
			point .setPadding(10, 0, 10, 0);
			if (i == 0)
			{
				point.setImageResource(R.drawable.feature_point_cur);
			}
			else
			{
				point.setImageResource(R.drawable.feature_point);
			}
			pointLayout.addView(point);
		}
		//启动自动滚动并注册点击监听
		imageGallery.startTimer();
		imageGallery.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
					
			}
		});
	}

	//监听当前图片
	public void updatePointIndicator(int currentIndex) 
	{
		//改变实点.
		View currentView = pointLayout.getChildAt(currentPoint);
		// getChildAt returns null for an index outside the dots, so an out-of-range index changes
		// nothing. Example: with currentPoint 0 and currentIndex 2, dot 0 goes plain, dot 2 is
		// marked and currentPoint becomes 2.
		View view = pointLayout.getChildAt(currentIndex);
		if (currentView == null || view == null) 
		{
			return;
		}
		ImageView currentImage = (ImageView) currentView;
		ImageView image = (ImageView) view;
		currentImage.setImageResource(R.drawable.feature_point);
		image.setImageResource(R.drawable.feature_point_cur);
		currentPoint = currentIndex;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters the two instances stored by registerReceivers; unregistering one that is not
		// registered makes unregisterReceiver throw IllegalArgumentException.
		getActivity().unregisterReceiver(dataChangeReceiver);
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	public void sortMessages() 
	{
		// sortedMessages is set at declaration and never reassigned, so this check always passes;
		// clearing first stops a re-sort from duplicating rows.
		if (sortedMessages != null) 
		{
			sortedMessages.clear();
		}

		sortedMessages.addAll(messages);

		// Descending by getDt: dt values 5, 9, 7 come out as 9, 7, 5. Equal values compare as 0,
		// and Collections.sort is stable, so ties keep their query order.
		Collections.sort(sortedMessages, new Comparator<ChatMessage>() 
		{
			public int compare(ChatMessage first, ChatMessage second)
			{
				long valueTime1 =first.getDt();
				long valuTime2 =second.getDt();
				if (valueTime1 > valuTime2) 
				{
					return -1;
				}
				else if (valueTime1 == valuTime2) 
				{
					return 0;
				}
				else 
				{
					return 1;
				}
			}
		});
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		int readType = 1;
		// Row position 1 maps to sortedMessages index 0; position 0 would give index -1 and throw.
		ChatMessage message = sortedMessages.get(position - 1);
		Intent intent = null;
		//根据消息类型类型进行页面跳转
		if (message.getMessageType() == 0 || message.getMessageType() == 1 || message.getMessageType() == 3) 
		{
			// Types 0, 1 and 3 open the chat screen and are stored with read type 0; any other
			// type opens the public list with read type 1.
			intent = new Intent(getActivity(), ChatActivity.class);
			readType = 0;
		}
		else 
		{
			intent = new Intent(getActivity(), PulbicListActivity.class);
		}

		//把消息放入intent中
		intent.putExtra("chatMessage", message);
		// A failed state update is only printed, and the next screen is still opened.
		try 
		{
			//更新该消息在数据库中的状态
			ChatMessageDao.getInstance(context).updateMessageState(message,readType);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		//跳转到下一页面
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 接受短信回调接口
	 */
	public class SmsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			//聊天内容
			if (AppConstants.ACTION_DATA_CHANGE.equals(intent.getAction())) 
			{
				// Only a broadcast whose HasDateChange extra is true causes a re-read. This path
				// keeps the existing adapter, while a refresh broadcast builds a new one through
				// reloadMessages.
				if (intent.getBooleanExtra("HasDateChange", false)) 
				{
					try 
					{
						//重新获得ChatMessage信息
						messages = ChatMessageDao.getInstance(getActivity()).queryAll();
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					sortMessages();
					// Reuses the current adapter; there is none if the first read failed.
					if (messageAdapter != null)
					{
						messageAdapter.notifyDataSetChanged();
					}
				}
			}
			// Tested independently of the first action, but each instance is registered for only
			// one action, so one branch runs per receiver.
			if (ActionNames.MESSAGE_REFRESH_ACTION.equals(intent.getAction())) 
			{
				reloadMessages();
			}
		}
	}

	/**
	 * 注册广播接口(和短信会话组相关)
	 */
	private void registerReceivers() 
	{
		IntentFilter intentFilter = new IntentFilter(AppConstants.ACTION_DATA_CHANGE);
		SmsReceiver smsReceiver = new SmsReceiver();
		dataChangeReceiver = smsReceiver;
		// Two separate receivers, one per action, are registered on the activity and
		// unregistered in onDestroyView.
		getActivity().registerReceiver(smsReceiver, intentFilter);

		intentFilter = new IntentFilter(ActionNames.MESSAGE_REFRESH_ACTION);
		smsReceiver = new SmsReceiver();
		refreshReceiver = smsReceiver;
		getActivity().registerReceiver(smsReceiver, intentFilter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the request code used in onItemClick, which stays 0, triggers a reload
		// whatever resultCode is.
		if (requestCode == this.requestCode) 
		{
			reloadMessages();
		}
	}

	private void reloadMessages() 
	{
		// The worker thread only posts to the UI thread, so the DAO query and adapter swap run on
		// the main thread; it returns early if the fragment is no longer attached.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				android.app.Activity activity = getActivity();
				if (activity == null)
				{
					return;
				}
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						// A new adapter replaces the old one each time; if the query throws,
						// messages keeps its previous list and that list is sorted again.
						messageAdapter = new ChatListAdapter(getActivity());
						try
						{
							messages = ChatMessageDao.getInstance(getActivity()).queryAll(); 
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						if (messages != null)
						{
							sortMessages();
						}

						messageListView.setAdapter(messageAdapter);
						messageAdapter.notifyDataSetChanged();
					}
				});

			}
		}).start();
	}
}
