/*
 * Shows a pull-to-refresh list of education news items under a FlashView ad banner, and fills both
 * from server replies. onCreate inflates and caches the root view, sets up the list, and sends a
 * news-page request and an ad request through ApiClient, with this fragment as the callback for
 * both. onGetResult routes each reply by its type and "cmd" field. News items are merged into
 * infoList and handed to the adapter according to pageState, while ads replace adList and feed the
 * banner. Tapping a row opens BrowserActivity with that item's link.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.EducationInfoAdapter2;
import cn.teltaren.xxt.api.home.ApiClient;
import cn.teltaren.xxt.bean.GuangGaoBean;
import cn.teltaren.xxt.bean.HomeBean;
import cn.teltaren.xxt.bean.HomeGuangGaoItem;
import cn.teltaren.xxt.bean.HomeZhiXunItem;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import com.gc.flashview.FlashView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育咨询资讯页面
 * */ 
public class EducationInfoFragment extends Fragment implements AdapterView.OnItemClickListener,ResultCallback {

	private Context context;
	private PullToRefreshListView refreshListView;
	private RelativeLayout headerView;
	private FlashView flashView;
    private ListView listView=null;
    /**
     * Every news item received so far, kept sorted newest first; it only grows, while the adapter
     * is given either this list or just the latest batch.
     */
    private List<HomeBean> infoList= new ArrayList<HomeBean>();
    ArrayList<String> titles;
    /**
     * Holds only the entries of the most recent ad reply, because each ad reply clears it and
     * refills it.
     */
    List<GuangGaoBean> adList= new ArrayList<GuangGaoBean>();
    EducationInfoAdapter2 infoAdapter;
	/**
	 * Built once in onCreate with no parent, then returned by every onCreateView call.
	 */
	private View rootView; //缓存Fragment view
	private String loginName;
	/**
	 * Read by loadData, loadPage and onGetResult: 0 is a normal load with a progress dialog, 1
	 * appends the next batch, and -1 replaces the list; onGetResult sets 1 and -1 back to 0 after
	 * use.
	 */
	int pageState;
	private int userId;
	private int userType;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		XXTBaseActivity.sAllActivitys.add(getActivity());
		
		 //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。。
        ViewGroup parent = (ViewGroup) rootView.getParent();

        // A cached view still attached to an earlier container would be rejected when added again;
        // removeAllViewsInLayout detaches it without requesting a layout pass.
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return rootView;
    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated without a parent so the view can be kept and handed out later by onCreateView.
        rootView =  inflater.inflate(R.layout.fragment_education_info,null);
        context=getActivity();
        prefs = context.getSharedPreferences("login.xml", Context.MODE_PRIVATE);
        loginName = BaseApplication.getLoginName();

        // initViews must run first because bindItemClick uses listView, and loadData comes last
        // because its replies update the list, banner and adapter.
        initViews(rootView);
        bindItemClick();
        loadData();
	}
	
	
	public void setPageIndex( int pageIndex){
	}
	
	
	private boolean hasLoginName(){
        return !loginName.equals("");
    }
	
	
	/**
	 * 绑定ListItem点击事件
	 */
	private void bindItemClick(){
		listView.setOnItemClickListener(this);
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(View view){
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_education);
		// BOTH allows pulling from the top and from the bottom; RefreshListener is given this
		// fragment so it can call back into it.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		
		// 添加广告
		headerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.home_guanggao,
				null);
		
		flashView=(FlashView) headerView.findViewById(R.id.home_fujian_flashview);
		listView=refreshListView.getRefreshableView();
		// Added before setAdapter because older ListView versions throw if a header is added after
		// an adapter is set; the header also shifts list positions by one.
		listView.addHeaderView(headerView);
		infoAdapter=new EducationInfoAdapter2(getActivity(),R.layout.home_education_info_item);
		listView.setAdapter(infoAdapter);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		  // Without a role, userId and userType keep their earlier values, which start at 0.
		  if (BaseApplication.getRole() != null) {
				userId = BaseApplication.getRole().getUserId();
				userType = BaseApplication.getRole().getUserType();
		  }
		// The dialog can be cancelled, and onGetResult closes it only while pageState is still 0.
		if (pageState == 0) {
		   DialogUtil.showProgressDialog(context, "加载中，请稍候...");  
		   DialogUtil.setDialogCancelable(true);
		}
		
		// Both requests report to this fragment, so their replies arrive in onGetResult and are
		// told apart by type and cmd.
		ApiClient.getInstance(context).requestPage(1, 0L, 2, 10, this);
		ApiClient.getInstance(context).request(1, 0L, 1, this);
	}
	
	
	/**
	 * 下拉刷新监听更新
	 * 
	 * @param id
	 * @param size
	 */
	final void loadPage(long id,int size){
		  if (BaseApplication.getRole() != null) {
				userId = BaseApplication.getRole().getUserId();
				userType = BaseApplication.getRole().getUserType();
		  }
		if (pageState == 0) {
		   DialogUtil.showProgressDialog(context, "加载中，请稍候...");  
		   DialogUtil.setDialogCancelable(true);
		}
		
		// Unlike loadData, this requests only the news page and leaves the ad banner as it is; id
		// and size are passed on unchanged.
		ApiClient.getInstance(context).requestPage(1, id, size, 10, this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Views with a null tag are ignored, including the ad header, which gets no tag in this
		// code.
		EducationInfoAdapter2.ItemTag tag = (EducationInfoAdapter2.ItemTag)view.getTag();
		if (tag == null) {
			return;
		}
		
		openBrowser(tag.getUrl(), tag.getImagePath(),String.valueOf(tag.getMsg()), tag.getSubject());
	}

	@Override
	public void onGetResult(String uri, String data, JSONObject jsonObj, int type) {
		// Replies of type 1 are ignored. Any other type ends the refresh animation and, during a
		// normal load, closes the dialog before parsing.
		if(type!=1){
			refreshListView.onRefreshComplete();
			if(pageState==0){
				DialogUtil.closeProgressDialog();
			}
		
			try {
				// getInt throws JSONException when "cmd" is missing or not a number; the handler
				// below catches it and the reply is dropped. A cmd of -1 is skipped, and only type
				// 0 replies are parsed further.
				if(jsonObj.getInt("cmd")!=-1){
					if(type==0){
						int cmd=jsonObj.getInt("cmd");
				{
					switch (cmd) {
					case 10073: {
						// 解析咨询内容
						HomeZhiXunItem zixunitem = FastJsonUtil.parseObject(jsonObj.toString(),HomeZhiXunItem.class);
						if(zixunitem!=null &&zixunitem.getItems()!=null){
							// Each item goes into infoList and also into list, which holds only
							// this batch.
							Collection<HomeBean> items = zixunitem.getItems();
							List<HomeBean> list = new ArrayList<HomeBean>();
							Iterator<HomeBean> iterator = items.iterator();
							while(iterator.hasNext()){
								HomeBean next = iterator.next();
								infoList.add(next);
								list.add(next);
							}
							Collections.sort(infoList,new DateDescComparator());
							Collections.sort(list,new DateDescComparator());
							// Example with a batch of 10: pageState 1 appends the 10 after the
							// existing rows, and -1 empties the adapter first. With 0 the whole of
							// infoList is added, which on the first load is just those 10 items.
							if(pageState == 1){
								pageState = 0;
								infoAdapter.addItems(list);
							}
							else if(pageState==-1){
								pageState = 0;
								infoAdapter.clearItems();
								infoAdapter.addItems(list);
							}
							else{
								infoAdapter.addItems(infoList);
							}
							infoAdapter.notifyDataSetChanged();
						}
						break;
					}
					case 10071: {
						//解析广告消息
						HomeGuangGaoItem item = FastJsonUtil.parseObject(jsonObj.toString(),HomeGuangGaoItem.class);
						if(item!=null && item.getItems()!=null){
							// Clearing first means the banner reflects this reply only, not
							// earlier ones.
							adList.clear();
							// 设置FlashView数据及监听事件
							ArrayList<GuangGaoBean> listItems = item.getItems();
							List<GuangGaoBean> list = new ArrayList<GuangGaoBean>();
							
							Iterator<GuangGaoBean> ite = listItems.iterator();
							while(ite.hasNext()){
								GuangGaoBean bean = ite.next();
								adList.add(bean);
								list.add(bean);
							}
							List<String> imageUris = new ArrayList<String> ();
							List<String> titles = new ArrayList<String> ();//设置页面标题
							// One empty title is added per image so both lists stay the same
							// length and every banner page gets a blank title.
							for(int i=0;i<adList.size();i++){
								imageUris.add(adList.get(i).getAdImage());
								titles.add("");
							}
							
							flashView.setImageUrisAndTitle(imageUris,titles);
							flashView.setOnPageClickListener(new FlashPageClickListener(this));
							flashView.setVisibility(View.VISIBLE);
						}
						break;
					}
					
					}
			}
				}}} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * A raw Comparator that orders HomeBean items newest first by their numeric dt string.
	 */
	private class DateDescComparator implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareDate((HomeBean) lhs , (HomeBean) rhs);
		}
		public int compareDate(HomeBean homebean , HomeBean homebean2){
			// dt must hold a decimal number; otherwise Long.parseLong throws
			// NumberFormatException, which the JSONException handler in onGetResult does not
			// catch.
			long time = Long.parseLong(homebean.getDt());
			long time2 = Long.parseLong(homebean2.getDt());
			// Returns -1 when the first item is newer, so larger times sort first: a dt of "200"
			// against "100" gives -1, and 200 comes ahead.
			return time < time2 ?  1 : (time == time2 ? 0 : -1);
		}
	}
	/**
	 * Passes url, imageUrl and title to BrowserActivity, with type fixed at 2 and isOnly set to
	 * true.
	 */
	protected void openBrowser(String url,String imagePath,String msg,String subject) {
		Intent intent = new Intent(getActivity(),BrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("imageUrl", imagePath);
		bundle.putString("title", subject);
		bundle.putInt("type", 2);
		bundle.putBoolean("isOnly", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
