/*
 * Shows the user's score records as a list, newest first. Each onResume calls
 * FoundCpApi.getScoreList with this activity as the callback. onGetResult parses a cmd 10089
 * response into FoundCpScore, refills scoreItems, sorts it with DatetimeDescComparator and posts
 * to updateHandler. The handler then binds a new GuiJiListAdapter over scoreItems. onCreate runs
 * initViews before the first onResume, so listView is already set when results arrive.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.adapter.found.GuiJiListAdapter;
import cn.teltaren.xxt.bean.FoundCpScore;
import cn.teltaren.xxt.bean.FoundCpScoreBean;
import cn.teltaren.xxt.api.found.FoundCpApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广东轨迹列表，积分记录按时间倒序排列
 */
public class GuangdongFoundGuiJiActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback{

    private ImageView backButton;
    ListView listView;
    GuiJiListAdapter adapter;
    Context context;

    /**
     * The callback fills this list and the handler builds each new adapter from this same list
     * object.
     */
    List<FoundCpScoreBean> scoreItems = new ArrayList<FoundCpScoreBean>();
    List<FoundCpScoreBean> pendingItems = new ArrayList<FoundCpScoreBean>();
    
    /**
     * Holds the most recently parsed response and is replaced on every cmd 10089 result.
     */
    private FoundCpScore cpScore = null;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.guangdong_guiji_activity);
         context=this;
         initViews();
         
    }
    /**
     * 积分列表加载完成后的通知Handler
     */
    private Handler updateHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	// A new adapter is set on each message rather than notifying an old one. The Handler
        	// is built while the activity is constructed, so messages run on that thread's looper.
        	listView.setAdapter(adapter = new GuiJiListAdapter(context, scoreItems));
        };
    };
	private void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        listView=(ListView) findViewById(R.id.found_guiji_list_id);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Loading here rather than in onCreate reloads the list each time the activity returns to
    	// the foreground.
    	loadData();
    }
    
    private void loadData() {
    	FoundCpApi.getInstance(context).getScoreList(0L, 1, 200, this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			this.finish();
		}
	}
	
	private class DatetimeDescComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByDatetimeDesc( (FoundCpScoreBean) o1, (FoundCpScoreBean) o2);
		}
		public int compareByDatetimeDesc(FoundCpScoreBean item1, FoundCpScoreBean item2) {
			// The arguments are swapped to give descending order. For datetimes 100 (item1) and
			// 200 (item2), Long.compare(200, 100) returns 1, so the older item1 sorts after item2.
			return Long.compare(item2.getDatetime(), item1.getDatetime());
		}
	}
	
	
	@Override
	public void onGetResult(String url, String cmd, JSONObject json, int status) {
		try {
			// Status 1 or cmd -1 stops handling here, and the next check drops any other non-zero
			// status, so only status 0 reaches the switch. A missing "cmd" key throws
			// JSONException, which the catch below prints.
			if (status == 1 || json.getInt("cmd") == -1) {
				return;
			}
			if (status != 0) {
				return;
			}
			switch (json.getInt("cmd")) {

			case 10089:
				// The whole response JSON is parsed, so the items are taken from its own fields.
				cpScore = FastJsonUtil.parseObject(json.toString(), FoundCpScore.class);
				if (cpScore != null) {
					if (cpScore.getItems() != null) {
						// Items from earlier loads are discarded before the new items are added.
						scoreItems.clear();
						for (FoundCpScoreBean foundCpScoreBean : cpScore.getItems()) {
							scoreItems.add(foundCpScoreBean);
						}
						if (scoreItems.size() > 0) {
							// Sorted newest first. Two items with equal datetimes are reported
							// as equal, because the comparator returns 0 for them.
							Collections.sort(scoreItems, new DatetimeDescComparator());
						}
						// The list is rebound through updateHandler rather than directly from this
						// callback.
						updateHandler.sendEmptyMessage(1);
					}
				}
				
				
				
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
