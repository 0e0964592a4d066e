/*
 * Shows a fixed four-row entry list (circle, study, focus, activity) and routes taps by row
 * position. The first three rows navigate through RouteNavigator. The activity row opens
 * BrowserActivity with tipMsg's H5 URL plus the user's identity parameters, or shows a toast
 * instead. tipMsg comes from the launching intent's "activity" extra or, when that is absent, from
 * an asynchronous AdLoader request that fills it later. Until that request returns, the activity
 * row shows 本次活动已结束.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.FoundEntranceAdapter;
import cn.teltaren.xxt.bean.BaseAdvertise;
import cn.teltaren.xxt.bean.SwitchBean.TipMsgObject;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.net.tips.AdLoader;
import cn.teltaren.xxt.ui.study.FoundEntryItem;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class JxFoundEntranceActivity extends XXTBaseActivity implements AdapterView.OnItemClickListener {


    /**
     * onItemClick compares these constants with the tapped row position, not with the value stored
     * in each FoundEntryItem.
     */
    public static final int ITEM_CIRCLE = 0;
    public static final int ITEM_STUDY = 1;
    public static final int ITEM_FOCUS = 2;
    public static final int ITEM_ACTIVITY = 3;

    private NoScrollListView entranceList;
    private FoundEntranceAdapter entranceAdapter;
    TipMsgObject tipMsg;
    private List<FoundEntryItem> entries = new ArrayList<FoundEntryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.found_entrance_layout);

        readTipFromIntent();
        initEntries();
    }
    
    private void readTipFromIntent(){
    	tipMsg = getIntent().getParcelableExtra("activity");
        if (tipMsg==null){
        	requestTipMessage();
        }
    }

    /**
     * Rows are added in a fixed order, so positions 0 to 3 line up with ITEM_CIRCLE through
     * ITEM_ACTIVITY.
     */
    private void initEntries(){

        entries.add(new FoundEntryItem(R.drawable.found_circle_logo,
                "圈子",
                ITEM_CIRCLE));

        entries.add(new FoundEntryItem(R.drawable.found_study_logo,
                "学习",
                ITEM_CIRCLE));

        entries.add(new FoundEntryItem(R.drawable.found_focus_logo,
                "关注",
                ITEM_CIRCLE));
        
        entries.add(new FoundEntryItem(R.drawable.activity_icon,
                "活动",
                1));
        
        entranceAdapter = new FoundEntranceAdapter(this,entries);

        entranceList = (NoScrollListView)findViewById(R.id.found_entrance_list_view);
        entranceList.setAdapter(entranceAdapter);
        entranceList.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case ITEM_CIRCLE:
            	RouteNavigator.navigate(this, RouteConstants.CIRCLE_PAGE , new Bundle());
                break;
            case ITEM_STUDY:
            	RouteNavigator.navigate(this, RouteConstants.STUDY_PAGE , new Bundle());
                break;
            case ITEM_FOCUS:
            	RouteNavigator.navigate(this, RouteConstants.FOCUS_PAGE , new Bundle());
                break;
            case ITEM_ACTIVITY:
                // Only a non-zero msgState opens the page. Otherwise the tip's content is shown,
                // or the default ended message when there is no content.
                if (tipMsg!=null && tipMsg.getMsgState()!=0) {
                	Intent intent = new Intent(this, BrowserActivity.class);         
                    Bundle bundle = new Bundle();
                    // 加上标识
                    String h5Url = tipMsg.getH5Url();
                    // A "?" is added only when missing. For example, ".../a" becomes
                    // ".../a?&accountId=...", while ".../a?x=1" becomes ".../a?x=1&accountId=...".
                    if (!h5Url.contains("?")) {
                    	h5Url +="?";
    				}
                    String url = h5Url + "&accountId=" + role.getAccountId()
        					+ "&userType=" + role.getUserType() + "&userId="
        					+ role.getUserId() + "&areaAbb=" + role.getAreaAbb();
                    bundle.putString("url", url);
                    bundle.putString("title", tipMsg.getTitle());
                    // The share text embeds the address from ContactsCache's config.
                    bundle.putString("desc", "我参加晨光学堂\"最美教师\"评选活动啦(点击http://" + ContactsCache.getInstance().getConfig().getAddress() + "/mobile3/introduction/download.html下载客户端");
                    bundle.putInt("type", 2);
                    bundle.putBoolean("isOnly", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
    			}else if(tipMsg!=null&&!TextUtils.isEmpty(tipMsg.getContent())){
    				ToastUtil.showToast(mContext, tipMsg.getContent());
    			}else{
                    ToastUtil.showToast(mContext, "本次活动已结束");
                }
                break;

        }
    }
    
    public void requestTipMessage() {
		AdLoader.getInstance().requestTipMessage(mContext, new AdLoader.AdCallBack() {
			@Override
			public void onGetAdResult(int adType, BaseAdvertise advertise) {
			}

			@Override
			public void onGetTipMsg(TipMsgObject tipObj) {
				// A null result is ignored, so a tip already read from the intent is never
				// cleared. The callback may arrive after the list is already on screen.
				if (tipObj != null) {
					tipMsg = tipObj;
				}
			}
		});
	}
    
}
