/*
 * Shows business items in two tabs, pending and audited, each with its own ListView and
 * BusinessStatusAdapter. When the checked tab has no items, an empty-state layout replaces its
 * list. Each onResume calls loadData(1), which redraws the tabs from the current data and requests
 * the list. The reply arrives in onGetResult: code 10093 parses a GzBusynessList, fills both
 * adapters and re-applies visibility and tab counts. Code 10094 answers loadData(2), the query for
 * selectedId; it shows the returned messages as toasts and reloads the list. Both adapters share
 * one handler, created in initViews.
 */
package cn.teltaren.xxt.ui.setting.business;

import cn.teltaren.xxt.R;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.BusinessStatusAdapter;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.bean.BusynessPassItem;
import cn.teltaren.xxt.bean.GzBusynessList;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 业务列表广州版
 */
public class BusinessListActivityGz extends XXTBaseActivity implements ResultCallback{
	
	private  ImageView backButton;
	private RadioGroup tabGroup;
	RadioButton pendingTab;
	RadioButton auditedTab;
	private ListView pendingListView;
	private ListView auditedListView;
	private LinearLayout emptyLayout;
	private BusinessStatusAdapter pendingAdapter;
	private BusinessStatusAdapter auditedAdapter;
	private TextView emptyText;
	private GzBusynessList busynessList;
	private Handler handler;
	/**
	 * Item id sent by loadData(2); it is package-visible and never assigned within this class, so
	 * it stays 0 unless set from outside.
	 */
	int selectedId;
	
	/**
	 * Both lists start empty and are replaced by the parsed response lists, so a refreshTabs
	 * before any reply shows the empty placeholder.
	 */
	private ArrayList<BusynessPassItem> passedItems = new ArrayList<BusynessPassItem>();
	private ArrayList<BusynessPassItem> pendingItems = new ArrayList<BusynessPassItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_list_gz_activity);
		
		initViews();
		
	}
	
	/**
	 * 刷新标签
	 */
	private void refreshTabs(){
		
		// The underline is half the screen width and 5 px tall; for example, a 1080 px display
		// gives a 540x5 drawable.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int lineWidth = dm.widthPixels;
		
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.shape_app_theme_color_line);
		// Bounds must be set by hand because setCompoundDrawables draws with the drawable's own
		// bounds and does not use its intrinsic size.
		drawable.setBounds(0, 0, lineWidth / 2, 5);
		
		// If neither tab is checked, visibility, colours and underline are all left as they were.
		if(pendingTab.isChecked()){
			auditedListView.setVisibility(View.GONE);
			if((pendingItems != null) && (pendingItems.size() > 0)){
				pendingListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}else{
				pendingListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.business_pending_empty);
			}
			pendingTab.setTextColor(this.getResources().getColor(R.color.app_theme_color1));
			auditedTab.setTextColor(this.getResources().getColor(R.color.gray_txt_light_1));
			pendingTab.setCompoundDrawables(null, null, null, drawable);
			auditedTab.setCompoundDrawables(null, null, null, null);
		}else if(auditedTab.isChecked()){
			pendingListView.setVisibility(View.GONE);
			if((passedItems != null) && (passedItems.size() > 0)){
				auditedListView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}else{
				auditedListView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.business_audited_empty);
			}
			auditedTab.setTextColor(this.getResources().getColor(R.color.app_theme_color1));
			pendingTab.setTextColor(this.getResources().getColor(R.color.gray_txt_light_1));
			auditedTab.setCompoundDrawables(null, null, null, drawable);
			pendingTab.setCompoundDrawables(null, null, null, null);
		}
		
		// Counts come from busynessList and not from the adapters, so a label can update even when
		// onGetResult skipped the adapter update because the other list was null.
		if(busynessList != null){
			if(busynessList.getPassedItems() != null){
				auditedTab.setText("已审核("+busynessList.getPassedItems().size()+")");
			}
			if(busynessList.getNoPassItems() != null){
				pendingTab.setText("未审核("+busynessList.getNoPassItems().size()+")");
			}
		}
		
		// Both adapters are notified so whichever list becomes visible next already reflects its
		// data.
		pendingAdapter.notifyDataSetChanged();
		auditedAdapter.notifyDataSetChanged();
	}
	
	private void initViews(){
		// The handler must exist before the adapters are built, since both receive it.
		handler = new GzHandler(this);
		emptyLayout = (LinearLayout) findViewById(R.id.linear_no_business_list);
		backButton = (ImageView) findViewById(R.id.business_gz_btn_back);
		tabGroup = (RadioGroup) findViewById(R.id.business_gz_rg);
		tabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
		pendingTab = (RadioButton) findViewById(R.id.business_gz_pending);
		auditedTab = (RadioButton) findViewById(R.id.business_gz_audited);
		emptyText = (TextView) findViewById(R.id.business_empty);
		pendingListView = (ListView) findViewById(R.id.business_gz_pending_listview);
		auditedListView = (ListView) findViewById(R.id.business_gz_audited_listview);
		// The adapters differ only in the third argument: 1 for the pending list and 2 for the
		// audited one.
		pendingAdapter = new BusinessStatusAdapter(context, this, 1, role.getSubRoleType(), handler);
		auditedAdapter = new BusinessStatusAdapter(context, this, 2, role.getSubRoleType(), handler);
		pendingListView.setAdapter(pendingAdapter);
		auditedListView.setAdapter(auditedAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground; the progress dialog opened here
		// is closed at the start of onGetResult.
		loadData(1);
		DialogUtil.showProgressDialog(this, "正在加载...");
	}
	
	/**
	 * 加载数据
	 */
	final void loadData(int which){
		// Values other than 1 and 2 send no request.
		if(which == 1){
			refreshTabs();
			BusinessListApi.getInstance(mContext).requestBusinessList(this);
		}else if(which == 2){
			BusinessListApi.getInstance(mContext).queryBusinessItem(selectedId, 1, this);
		}
	}

	@Override
	public void onGetResult(String url, String code, JSONObject content, int error) {
		DialogUtil.closeProgressDialog();
		// Any error value other than 1 is handled as a response and branched on its code.
		if(error != 1){
			//success
			if(code.equals("10093")){
				//查询不同状态的业务
				busynessList = FastJsonUtil.parseObject(content.toString(), GzBusynessList.class);
				// Adapters are replaced only when both lists are present; otherwise the previous
				// items stay in place.
				if((busynessList != null) && (busynessList.getPassedItems() != null) && (busynessList.getNoPassItems() != null)){
					//不为空
					pendingItems = busynessList.getNoPassItems();
					passedItems = busynessList.getPassedItems();
					// Each adapter is cleared before setData so the old rows are not kept
					// alongside the new ones.
					pendingAdapter.clear();
					pendingAdapter.setData(pendingItems);
					auditedAdapter.clear();
					auditedAdapter.setData(passedItems);
				}
				
				// The same visibility choice as refreshTabs, but tab colours and the underline are
				// left untouched.
				if(pendingTab.isChecked()){
					auditedListView.setVisibility(View.GONE);
					if((pendingItems != null) && (pendingItems.size() > 0)){
						pendingListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}else{
						pendingListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText(R.string.business_pending_empty);
					}
				}else if(auditedTab.isChecked()){
					pendingListView.setVisibility(View.GONE);
					if((passedItems != null) && (passedItems.size() > 0)){
						auditedListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}else{
						auditedListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyText.setText(R.string.business_audited_empty);
					}
				}
				
				if(busynessList != null){
					if(busynessList.getPassedItems() != null){
						auditedTab.setText("已审核("+busynessList.getPassedItems().size()+")");
					}
					if(busynessList.getNoPassItems() != null){
						pendingTab.setText("未审核("+busynessList.getNoPassItems().size()+")");
					}
				}
				
				pendingAdapter.notifyDataSetChanged();
				auditedAdapter.notifyDataSetChanged();
			}else if(code.equals("10094")){
				// Both strings default to empty. If "contentMsg" is missing, getString throws
				// before "msg" is read, so no toast is shown for either.
				String contentMsg = "";
				String msg = "";
				try {
					JSONObject jb = new JSONObject(content.toString());
					contentMsg = jb.getString("contentMsg");
					msg = jb.getString("msg");
				} catch (Exception e) {
				}
				
				// The list is reloaded whatever the messages say. msg is then shown before
				// contentMsg, and each only if it is non-empty.
				loadData(1);
				if(msg != null && !msg.equals("")){
					ToastUtil.showToast(mContext, msg);
				}
				if(contentMsg != null && !contentMsg.equals("")){
					ToastUtil.showToast(mContext, contentMsg);
				}
			}
		}else{
			//error
			ToastUtil.showToast(mContext, "请求失败!");
		}
	}
}
