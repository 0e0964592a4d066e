/*
 * Shows a pull-to-refresh list of activity items from the server, saves each item locally, and
 * opens a tapped item in BrowserActivity. The field loadMode records which request is in flight:
 * -1 for the first load, 0 for pull-down and 1 for pull-up. onGetResult reads it to decide whether
 * to replace or append the adapter rows. On a connection failure (rspType 1) the rows stored for
 * the user are shown instead. Tapping an item that needs login first asks for a token. The cmd
 * 10084 reply then builds that item's URL from the token and the role fields, using the shared
 * huoDongBean field.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.HuoDongAdapter;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.huodong.ApiClient;
import cn.teltaren.xxt.bean.HuoDongBean;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.bean.huodong.HuoDongItem;
import cn.teltaren.xxt.db.ChatMessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 */
public class HuoDongListActivity extends XXTBaseActivity implements ResultCallback{

	private PullToRefreshListView listRefresh;
	private ListView listView;
	private LinearLayout noHuodongLayout;
	private HuoDongAdapter adapter;
	/**
	 * Set before each loadData call and read again in onGetResult; a pull-up resets it to -1 once
	 * its rows are appended.
	 */
	int loadMode = -1;
	/**
	 * Replaced by reference on the first load and on pull-down. Its size decides the empty-state
	 * layout at the end of onGetResult.
	 */
	private List<HuoDongBean> huoDongList = new ArrayList<HuoDongBean>();
	/**
	 * The last tapped item, kept so that the asynchronous token reply knows which item to open.
	 */
	HuoDongBean huoDongBean;
	long updateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_list_activity);
		initViews();
		initList();
	}

	private void initViews() {
		listRefresh = (PullToRefreshListView) findViewById(R.id.huodong_listview);
		noHuodongLayout = (LinearLayout) findViewById(R.id.linear_no_huodong);
	}

	private void initList() {

		// Every response path in onGetResult closes this dialog, including failures and token
		// replies.
		DialogUtil.showProgressDialog(mContext, "数据加载中……");
		loadData();

		// BOTH turns on the pull-down and pull-up callbacks below.
		listRefresh.setMode(Mode.BOTH);
		listRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					loadMode = 0;
					loadData();
               
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					loadMode = 1;
					loadData();

			}
		});
		// The first loadData call above does not touch the adapter, so it can run before the
		// adapter exists.
		listView =listRefresh .getRefreshableView();
		adapter = new HuoDongAdapter(mContext,huoDongList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// One is subtracted to skip the leading row that the refreshable view holds before
				// the adapter items.
				huoDongBean =  adapter.getItem(arg2-1);
				// Items with needLogin 1 are opened later from the token reply; all others open at
				// once with their stored URL.
				if(huoDongBean.getNeedLogin() == 1) {
					DialogUtil.showProgressDialog(mContext, "数据加载中……");
					requestToken();
				} else
					openBrowser(huoDongBean.getUrl(),huoDongBean.getImage(),huoDongBean.getId(),huoDongBean.getTitle());
			}
		});
		
	}
	
	/**
	 * The first load and pull-down both ask from "0" for 10 rows. A pull-up sends the last shown
	 * item's updateTime minus one as the cursor, so an item stamped 1500 asks from "1499". A
	 * pull-up therefore needs at least one row in the adapter.
	 */
	final void loadData(){
		if(loadMode == -1){
			ApiClient.getInstance(mContext).requestHuoDongList(HuoDongListActivity.this, "0",10);
		}else if(loadMode == 0){
			ApiClient.getInstance(mContext).requestHuoDongList(HuoDongListActivity.this, "0", 10);
		}else if(loadMode == 1){
			
			ApiClient.getInstance(mContext).requestHuoDongList(HuoDongListActivity.this, (adapter.getItem( adapter.getCount()-1)).getUpdateTime()-1+"", 10);
			
		}
	}

	/**
	 * The reply arrives in onGetResult as cmd 10084.
	 */
	final void requestToken() {
		FoundCpApi.getInstance(mContext).requestCpAppLogin("", HuoDongListActivity.this);
	}

	@Override
	public void onGetResult(String action, String url, JSONObject obj, int rspType) {
		// The refresh indicator and the dialog are cleared first, whatever kind of response
		// arrived.
		listRefresh.onRefreshComplete();
		DialogUtil.closeProgressDialog();
		if (rspType==1) {
			Toast.makeText(mContext, "连接失败！", Toast.LENGTH_SHORT).show();
			try {
				// The fallback reads the rows cached for the current user. Any exception here is
				// only printed, leaving the list unchanged.
				List<HuoDongBean> hbLists = ChatMessageDao.getInstance(getApplicationContext()).findHuoDongList(role.getUserId(), 0L);
				adapter.clearItems();
                huoDongList = hbLists;
				adapter.appendItems(huoDongList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			try {
				// Only rspType 0 with a cmd other than -1 is parsed. Other responses go straight
				// to the empty-state check.
				if (obj != null
						&& obj.getInt("cmd") != -1
						&& rspType == 0) {
					int cmd = obj.getInt("cmd");
					switch (cmd) {
					case 10076:
						try {
							HuoDongItem item = FastJsonUtil.parseObject(obj.toString(), HuoDongItem.class);
							// An empty payload returns here, which skips the empty-state check at
							// the end.
							if (item == null || item.getItems() == null) {
								return;
							}
							List<HuoDongBean> hb = item.getItems();
							List<HuoDongBean> hbList = new ArrayList<HuoDongBean>();
							// Each item is stamped with the user id, saved, then read back by user
							// id and item id. Only items found after saving are shown, so the list
							// holds the stored copies.
							for (HuoDongBean it : hb) {
								it.setUserId(role.getUserId());
								ChatMessageDao.getInstance(getApplicationContext()).saveHuoDong(it);
								HuoDongBean huodongs = ChatMessageDao.getInstance(getApplicationContext()).findHuoDong(role.getUserId(),it.getId());
								if(huodongs!=null)
								hbList.add(huodongs);
							}
							if(hbList!=null&&hbList.size()>0){
								// Sorts newest first. The comparator never returns 0, so equal
								// update times also give -1.
								Collections.sort(hbList, new Comparator<HuoDongBean>() {
									@Override
									public int compare(HuoDongBean arg0,
											HuoDongBean arg1) {
										int ret = 0;
										// 按更新时间从新到旧排序
										long hksl = arg1.getUpdateTime() -  arg0.getUpdateTime();
										ret = hksl > 0 ? 1 : -1;
										return ret;
									}
								});
							}
							// Modes -1 and 0 replace the rows, while mode 1 appends them. After a
							// pull-down, loadMode stays 0 until a pull-up changes it.
							if(loadMode == -1 ){
								adapter.clearItems();
								huoDongList = hbList;
								adapter.appendItems(huoDongList);
								loadMode = -1;
							}else if(loadMode == 0){
								adapter.clearItems();
								huoDongList = hbList;
								adapter.appendItems(huoDongList);
							}else if(loadMode == 1){
								adapter.appendItems(hbList);
								loadMode = -1;
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 10084:
						String token = FastJsonUtil.parseObject(obj.toString(), StudyCpAppLoginResponse.class).getToken();
						if (!TextUtils.isEmpty(token)) {

							if (huoDongBean.getNeedLogin() == 1) {
								// Keeps the URL up to its "{token}" placeholder, then appends the
								// token and the role and session query fields. For example,
								// "a?t={token}" becomes "a?t=" + token + "&CityId=…".
								openBrowser(huoDongBean.getUrl().substring(0,huoDongBean.getUrl().indexOf("{token}"))+token
											+ "&CityId=" + role.getAreaAbb()
											+ "&UserId=" + role.getUserId()
											+ "&RoleType=" + role.getUserType()
											+ "&Session=" + BaseApplication.getSession()+"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()+"&phone="+role.getPhone(), huoDongBean.getImage(), huoDongBean.getId(),huoDongBean.getTitle());

							} else {
								// Drops the last seven characters, the length of "{token}", before
								// appending the token.
								openBrowser(huoDongBean.getUrl().substring(0,huoDongBean.getUrl().length()-7)+token,huoDongBean.getImage(),huoDongBean.getId(),huoDongBean.getTitle());
							}
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A non-empty list hides the empty-state layout; an empty one shows it and hides the list.
		if(huoDongList!=null&&huoDongList.size()>0){
			noHuodongLayout.setVisibility(View.GONE);
		}else{
			noHuodongLayout.setVisibility(View.VISIBLE);
			listRefresh.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Passes url, imageUrl, title, type 1 and isOnly true to BrowserActivity in a Bundle, and
	 * starts it from mContext.
	 */
	protected void openBrowser(String url, String imageUrl, String id,String title) {
		Intent it = new Intent(mContext, BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("title", title);
        bundle.putInt("type", 1);
        bundle.putBoolean("isOnly", true);
        it.putExtras(bundle);
        mContext.startActivity(it);
	}

}
