/*
 * Shows a grid of tool entries taken from ToolsManager, ordered by MessageTimeComparator against
 * the chat message database, and lets the user pick which tools go to the home screen. The
 * settings button switches between two modes. In browse mode the grid holds all tools and taps go
 * to MoreToolsAdapter. In edit mode it holds the checked subset and taps toggle check marks.
 * Leaving edit mode needs at least four checked tools; it then submits the selected ids, logs the
 * event, returns RESULT_OK and finishes. onResume, an EventBus RefreshEvent and the
 * "com.gd.msg.tools.update" broadcast each re-sort the shared tools list and notify the adapter.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.xxt.adapter.ToolsGridAdapter;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.ui.tools.MoreToolsAdapter;
import cn.teltaren.xxt.util.EventBusUtil.RefreshEvent;
import cn.teltaren.xxt.utils.MessageTimeComparator;
import cn.teltaren.xxt.utils.ToolsManager;
import cn.teltaren.xxt.utils.UserActionLogger;
import cn.teltaren.xxt.view.HIndPopupWindow;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class ToolsActivity extends XXTBaseActivity implements OnClickListener,ResultCallback{

	/**
	 * Stays null if ChatMessageDao.getInstance throws in onCreate, because the exception is only
	 * printed; it is passed to every sortByTime call below.
	 */
	private ChatMessageDao dbHelper = null;
	/**
	 * The list the grid currently shows: all tools in browse mode, the checked subset in edit
	 * mode. refreshTools, onResume and both refresh paths reassign it.
	 */
	ArrayList<ToolsBean> tools;
	private GridView gridView;
	private TextView titleView,settingsButton;
	/**
	 * editMode is passed to each new adapter and decides what the settings button does.
	 * settingsChanged is set when edit mode is entered and never cleared.
	 */
	private boolean editMode,settingsChanged=false;
	ToolsGridAdapter adapter;
	private MoreToolsAdapter moreClickListener;
	private OnItemClickListener editClickListener;
	private String selectionKey="";
	private ImageView backImage;
	HIndPopupWindow popupWindow;
	View popupView;
	private TextView noticeView;
	private MyCenterReceiver toolsReceiver;
	private View emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guangdong_tools_activity_layout);
		try {
			dbHelper=ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventBus.getDefault().register(this);
		noticeView=(TextView) findViewById(R.id.txt_notice);
		backImage = (ImageView) findViewById(R.id.guangdong_tools_public_back_image);
		titleView=(TextView) findViewById(R.id.guangdong_tools_title);
		settingsButton=(TextView) findViewById(R.id.guangdong_tools_settings_id);
		emptyView=findViewById(R.id.empty_notice);
		gridView=(GridView) findViewById(R.id.guangdong_tools_gridview_id);
		// The views must be looked up before this point, because initListeners calls refreshTools,
		// which uses gridView and emptyView.
		bindClickListeners();
		initListeners();
		initPopup();
		registerToolsReceiver();
	}
	
	private void bindClickListeners(){
		backImage.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}
	
	private void initListeners(){
		moreClickListener = new MoreToolsAdapter(mContext,role);
		editClickListener = new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ToolsBean bean = (ToolsBean) parent.getItemAtPosition(position);
				toggleCheck(bean);
			}
			
		};
		refreshTools(false);
	}
	
	
	/**
	 * A new adapter is built on every call, so that it picks up the current editMode; callers set
	 * editMode before calling. Example: entering edit mode sets editMode true, then
	 * refreshTools(true) shows only checked tools and routes taps to toggleCheck.
	 */
	private void refreshTools(boolean settingMode){
		if(settingMode){
			tools=ToolsManager.getInstance().getCheckedTools();
			gridView.setOnItemClickListener(editClickListener);
		}else{
			tools=ToolsManager.getInstance().getAllTools();
			gridView.setOnItemClickListener(moreClickListener);
		}
		MessageTimeComparator.sortByTime(tools, dbHelper);
		adapter = new ToolsGridAdapter(this,tools,editMode);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// An empty list hides the grid and shows the empty notice instead.
		if(tools.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initPopup(){
		popupView=findViewById(R.id.popu_view);
		new Handler().post(new Runnable(){

			@Override
			public void run() {
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter always exists by now, because onCreate builds it through initListeners.
		tools=MessageTimeComparator.sortByTime(tools, dbHelper);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The new state is decided once, from the tapped bean, and then written to every entry of the
	 * same type, so duplicates end up equal. Example: if the tapped bean had ischeck 1, every bean
	 * of that type is set to 0.
	 */
	private void toggleCheck(ToolsBean bean){
		boolean wasChecked=bean.getIscheck()==1;
		for(int i=0;i<tools.size();i++){
			ToolsBean b = tools.get(i);
			if(b.getType()==bean.getType()){
				if(wasChecked){
					b.setIscheck(0);
				}else{
					b.setIscheck(1);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.guangdong_tools_public_back_image){
			this.finish();
		}else if(id==R.id.guangdong_tools_settings_id){
			// In edit mode this tap means "done". With fewer than four checked tools nothing
			// changes and the method returns before the submit block.
			if(editMode){
				if(checkMinSelection()){
					editMode=false;
					titleView.setText("更多功能");
					settingsButton.setText("设置");
					noticeView.setVisibility(View.GONE);
					selectionKey=ToolsManager.getInstance().getSelectionKey();
					refreshTools(false);
				}else{
					return;
				}
			}else{
				editMode=true;
				noticeView.setVisibility(View.VISIBLE);
				titleView.setText("首页设置");
				settingsButton.setText("完成");
				refreshTools(true);
				settingsChanged=true;
			}
			// This is true only right after a successful exit from edit mode: the button shows the
			// browse label again, and settingsChanged was set on entry. Entering edit mode sets
			// the other label, so that tap never gets here.
			if(settingsButton.getText().toString().trim().equals("设置")&&settingsChanged){
				if(pkName.equals("cn.teltaren.xxt.guangdong")){
					submitSelection("user_select_more_functions");
				}
				UserActionLogger.logEvent(this, "user_select_more_functions");
				setResult(Activity.RESULT_OK, getIntent());
				this.finish();
				
			}
		}
	}
	
	/**
	 * The two branches differ only in the second argument, which is true when no role is set. The
	 * other arguments are passed as they stand, together with ToolsManager's selected ids, and the
	 * reply goes to the empty onGetResult.
	 */
	protected void submitSelection(String functionSelection){
		if(this.role==null){
			MessageApi.getInstance().sendRequest(mContext, true, 103, 0, 2, functionSelection, 1, ToolsManager.getInstance().getSelectedIds(),"1", 
					BaseApplication.NETWORK_TYPE, this);
		}else{
			MessageApi.getInstance().sendRequest(mContext, false, 103, 0, 2, functionSelection, 1, ToolsManager.getInstance().getSelectedIds(),"1", 
					BaseApplication.NETWORK_TYPE, this);
		}
	}

	@Override
	public void onGetResult(String modelbox, final String action,JSONObject jsonObject, final int responseCode) {}
	
	/**
	 * Counts the checked entries in the current list, which in edit mode is the checked subset
	 * with any toggles applied. Example: three left checked gives a centred toast and false; four
	 * or more gives true.
	 */
	private boolean checkMinSelection(){
		boolean flag=false;
		int num=0;
		for(ToolsBean bean:tools){
			if(bean.getIscheck()==1){
				++num;
			}
		}
		if(num<4){
			Toast toast = Toast.makeText(context, "至少选择4个功能到首页", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			flag=true;
		}
		return flag;
	}
	
	public void onEvent(RefreshEvent event){
	}

	/**
	 * EventBus calls this on the main thread, so the adapter can be notified directly.
	 */
	public void onEventMainThread(RefreshEvent event){
		tools=MessageTimeComparator.sortByTime(tools, dbHelper);
		adapter.notifyDataSetChanged();
	}
	/**
	 * The Handler is created while the activity is constructed on the main thread, so messages
	 * from the receiver are handled there. It repeats the refresh done for RefreshEvent.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			tools=MessageTimeComparator.sortByTime(tools, dbHelper);
			adapter.notifyDataSetChanged();
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls undo registrations made in onCreate. Without them, broadcasts and events
		// could still reach this activity after it is destroyed.
		unregisterReceiver(toolsReceiver);
		EventBus.getDefault().unregister(this);
	}
	private void registerToolsReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gd.msg.tools.update");
		toolsReceiver=new MyCenterReceiver();
		registerReceiver(toolsReceiver, intentFilter);
	}
	public class MyCenterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored. The update is handed to handler rather than touching
			// the adapter here.
			if ("com.gd.msg.tools.update".equals(intent.getAction())) {
				handler.sendEmptyMessage(0);
			}
		}
	}
}
