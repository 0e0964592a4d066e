/*
 * Shows a pull-to-refresh list of expert topics fetched through TopicApi, plus a button that opens
 * the expert-online feature. Every request goes out from loadTopics and comes back in onGetResult.
 * The shared loadState field tells the callback how to merge each page: -1 is the first load
 * behind a progress dialog, 0 replaces the list with page one, and 1 appends what was fetched from
 * the last item's timestamp. Pull gestures and refresh() set loadState before they call
 * loadTopics, and the callback reads it back. Tapping a row opens ExportDetailActivity with that
 * topic.
 */
package cn.teltaren.xxt.ui.gz.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.gz.topic.GZExpertTopicAdapter;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.bean.gz.ExperTopicListBean;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.utils.ToolsManager;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.ui.gz.detail.ExportDetailActivity;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 达人主题
 */
public class GZExpertTopicFrgment extends XXTBaseFragment implements ResultCallback,AdapterView.OnItemClickListener {

	PullToRefreshListView pullRefreshList;
	private ListView listView;
	private GZExpertTopicAdapter expertAdapter;
	private LinearLayout emptyLayout;
	private TextView onlineButton;
    /**
     * Filled only in openExpertOnline, from ToolsManager for the current role.
     */
    private ArrayList<ToolsBean> toolsList;
	/**
	 * Number of topics asked for per request; every call asks for page number 1.
	 */
	private int pageSize=10;
	/**
	 * Only a successful first result moves this off -1, so a failed first request leaves it there
	 * and refresh() stays ignored.
	 */
	int loadState=-1;//初始化为正在加载状态
	/**
	 * Holds only the most recent page received, not the whole list: in append mode the adapter
	 * keeps its older rows while this list is replaced.
	 */
	LinkedList<ExpertTopic> topicList=new LinkedList<ExpertTopic>();
	private Gson gson=new Gson();
	/**
	 * Taken from the inflated view and used for toasts, adapters and launching the online tool.
	 */
	private Context context;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.gz_expert_topic_fragment, null);
		initViews(view);
		context=view.getContext();
		bindListeners();
		// loadState is still -1 here, so this first load shows the progress dialog.
		loadTopics(1);
		
		
		return view;
	}
	private void initViews(View view) {
		pullRefreshList=(PullToRefreshListView)view.findViewById(R.id.expert_topic_listview);
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_ll);
		listView=pullRefreshList.getRefreshableView();
		// The list shows emptyLayout while it has no rows.
		listView.setEmptyView(emptyLayout);
		onlineButton=(TextView)view.findViewById(R.id.gz_expert_online);
		onlineButton.setOnClickListener(new OnlineButtonClickListener());
	
		
	}
	private void bindListeners() {
		listView.setOnItemClickListener(this);//列表项点击事件监听
		pullRefreshList.setOnRefreshListener(new ExpertTopicRefreshListener(this));
	}
	
	/**
	 * Called by the tab host when this tab is selected; it reloads page one without a dialog.
	 */
	public void refresh(){

		if (loadState >-1) {
			loadState=0;
			loadTopics(1);
			
		}
	}

	/**
	 * Sends at most one request, chosen by loadState. Modes -1 and 0 send a time argument of "0",
	 * and mode 1 sends the last adapter item's getDt value. With no adapter, no last item, or a
	 * value of 0 or less, no request goes out and the pull indicator is closed here, because no
	 * callback will arrive to close it.
	 */
	private void loadTopics(int pageNum) {
		long dateTime=0;
		if (loadState==-1) {
			DialogUtil.showProgressDialog(getActivity(), "正在查询动态，请稍候...");
			DialogUtil.setDialogCancelable(true);
		 TopicApi.getInstance().requestExpertTopics(getActivity(), ""+0, pageSize, pageNum, 2, this);
			
	} else if (loadState==0) {
		TopicApi.getInstance().requestExpertTopics(getActivity(),""+0, pageSize, pageNum, 2, this);
		
	} else if (loadState==1) {
		// 获取列表最新的一条数据
		if (expertAdapter!=null&&expertAdapter.getLastItem()!=null) {
			dateTime = expertAdapter.getLastItem().getDt();
		}
	
		if (dateTime > 0) {
		
			TopicApi.getInstance().requestExpertTopics(getActivity(), ""+dateTime, pageSize, pageNum, 2, this);
			
		} else {
			pullRefreshList.onRefreshComplete();
		}
	}
	}
	
	/**
	 * Pull down sets append mode (1) and pull up sets reload mode (0) before loading page 1.
	 */
	class ExpertTopicRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{
		private GZExpertTopicFrgment sDialog;
		public ExpertTopicRefreshListener(GZExpertTopicFrgment sDialog) {
			this.sDialog = sDialog;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			sDialog.loadState = 1;
			sDialog.loadTopics(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			sDialog.loadState = 0;
			sDialog.loadTopics(1);
		}

	}
	class OnlineButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			openExpertOnline();
			
		}
		
	}
   /**
    * With a known role whose user id is not 112, the role's tools are searched for ones named 专家在线
    * and each match is launched; if none matches, nothing happens. A null role or user id 112 goes
    * to the EXPERT_ONLINE_ENTRY route instead.
    */
   private void openExpertOnline() {
	   Role role = BaseApplication.getRole();
	   if (role != null && role.getUserId() != 112) {
		   ToolsManager tm = ToolsManager.getInstance();
           BaseApplication base = (BaseApplication)getActivity().getApplication();
           this.toolsList = tm.getTools(BaseApplication.getRole());
           Iterator tools = this.toolsList.iterator();

           while(tools.hasNext()) {
        	   ToolsBean toolsBean = (ToolsBean)tools.next();
        	   if(toolsBean.getName().equals("专家在线")) {
        		   FoundCpBean bean = ToolsManager.getInstance().toFoundCpBean(toolsBean);
        		   new StudyCpListViewOnItemClickListener(this.context, bean, null).launchCp(bean, null);
        	   }
           }
       } else {
    	   RouteNavigator.navigate(getActivity(), RouteConstants.EXPERT_ONLINE_ENTRY);
       }
}
	/**
	 * Closes the progress dialog first on every outcome, then only merges results for cmd 100416;
	 * any other successful cmd just ends the pull indicator.
	 */
	@Override
	public void onGetResult(String url, String cmd,
			JSONObject jsonResult,int status) {
		DialogUtil.closeProgressDialog();
		// A status of 1 or a null result counts as a network error; the online button is hidden and
		// nothing in the list changes.
		if (status==1||jsonResult==null) {
			onlineButton.setVisibility(View.GONE);
			ToastUtil.showToast(context, "网络连接出错，请重试...");
		} else if(cmd.equals("100416")) {//获取专家动态
			
			ExperTopicListBean bean=gson.fromJson(jsonResult.toString(), ExperTopicListBean.class);
			// A missing body leaves the list as it is; the online button stays visible only if
			// earlier topics are held.
			if(bean==null||bean.getItems()==null){
				if (topicList!=null&&topicList.size()>0) {
					onlineButton.setVisibility(View.VISIBLE);
				} else {
					onlineButton.setVisibility(View.GONE);
				}
				pullRefreshList.onRefreshComplete();
				return;
			}
			Collection<ExpertTopic> list = bean.getItems();
			LogUtil.showLog("TopicDebug", "热门话题的大小=="+list.size());
			
			
			// The online button follows whether this page had any topics.
			if (list != null &&list.size()>0) {
				onlineButton.setVisibility(View.VISIBLE);
			} else {
				onlineButton.setVisibility(View.GONE);
			}
			// The first result builds the adapter and sets loadState to 0, so the reload block
			// right below also runs in the same call and clears and refills the adapter with the
			// same page.
			if (loadState==-1) {
				DialogUtil.closeProgressDialog();
				topicList.clear();
				topicList.addAll(list);
				expertAdapter = new GZExpertTopicAdapter(context);
				expertAdapter.addItems(topicList);
				listView.setAdapter(expertAdapter);
				loadState = 0;
			
			}
			if(loadState==0){
				topicList.clear();
				topicList.addAll(list);
				if (expertAdapter == null) {
					expertAdapter = new GZExpertTopicAdapter(context);
					listView.setAdapter(expertAdapter);
				}
				expertAdapter.clearItems();
				expertAdapter.addItems(topicList);
			}
			
			// Append mode keeps the adapter's rows and adds the new page at the end; loadState
			// stays 1 until a pull up or refresh() sets 0. An adapter exists here, because
			// loadTopics sends a mode-1 request only when it can read one's last item.
			if (loadState == 1) {
				topicList.clear();
				topicList.addAll(list);
				if (list.size() > 0) {
					expertAdapter.addItems((List<ExpertTopic>) list);
				}
			}
			// Makes sure an adapter is attached before the notify below.
			if (expertAdapter == null) {
				expertAdapter = new GZExpertTopicAdapter(context);
				expertAdapter.addItems(topicList);
				listView.setAdapter(expertAdapter);
			}
			expertAdapter.notifyDataSetChanged();
		}
		// Reached after the error path and after other cmds as well, so the pull indicator is
		// closed for those too.
		pullRefreshList.onRefreshComplete();
		
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indexes, so position 1 opens the first topic.
		ExpertTopic bean = expertAdapter.getItem(position-1);
		Bundle b = new Bundle();;
		b.putSerializable("bean", bean);
		IntentHelper.startActivityWithBundle(getActivity(), ExportDetailActivity.class, b);
	}

}
