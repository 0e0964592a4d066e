/*
 * Shows a pull-to-refresh list of NotifyListBean notices of one message-notify type, requested
 * through GetMsgNotifyList and filled in by onGetResult. Pulling down, refreshData and the handler
 * message all reload from the start. Pulling up pages on from the time of the last row held.
 * mNotifyListBeanlist is shared with the adapter and changed in place. pullflag, set before each
 * request, decides when the answer arrives whether rows are replaced or appended. Rows open
 * TeacherMsgNotifyDetailActivity, which for type 1 reports back to mark the row as responded. A
 * copy dialog can put a row's content on the clipboard.
 */
package cn.teltaren.xxt.msgnotify.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.xxt.msgnotify.ui.TeacherMsgNotifyDetailActivity;
import cn.teltaren.xxt.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because of the one-argument constructor. Its value is also stored
 * in the arguments so onCreate can restore it after the fragment is re-created through the
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class TeacherMsgNotifyFragment extends BaseFragment implements AdapterView.OnItemClickListener, ResultCallback{
	
	private static final String TAG="TeacherMsgNotifyFragment";
    private static final int UPDATE_LIST_VIEW = 1;

    private PullToRefreshListView mRefreshListView;
    private ListView pullListView = null;
    private TeacherMsgNotifyListAdapter mMsgNotifyListAdapter;
    private LayoutInflater inflater;
    /**
     * -1 until the first pull. The initial getData takes the refresh path, but since the value is
     * not 1 the answer appends rather than clears, which is harmless only while the list is still
     * empty.
     */
    private int pullflag = -1;
    private int msgNotifyType = 1;
    /**
     * Set by CopyDialog and read by copyContent. It is treated as a ListView position, one ahead
     * of the list index.
     */
    private int onSelectPos = -1;
    private String  teacherId;
    
    private ArrayList<NotifyListBean> mNotifyListBeanlist = new ArrayList<NotifyListBean>();
    
    public TeacherMsgNotifyFragment() {
		// Default type 1. onCreate overwrites it when arguments carry a value.
		this.msgNotifyType = 1;
	}
    
    public TeacherMsgNotifyFragment(int msgNotifyType) {
		super();
		this.msgNotifyType = msgNotifyType;
		Bundle args = new Bundle();
		args.putInt("msgNotifyType", msgNotifyType);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// getInt returns 0 if the key is missing from non-null arguments.
			msgNotifyType = getArguments().getInt("msgNotifyType");
		}
	}

    
	@Override
    protected int getLayoutId() {
        return R.layout.teacher_msg_notify_list_fragment;
    }

    @Override
    protected void findWidgets() {
    	inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(mView);
    }

    @Override
    protected void initComponent() {
    	getData();
    }

    @Override
    protected void initListener() {
    	pullListView.setOnItemClickListener(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message carrying UPDATE_LIST_VIEW appends the list in msg.obj, a null or empty
            // list adding nothing. It then redraws and calls refreshData, which starts a fresh
            // refresh whose answer clears and replaces the rows just appended.
            if (msg.what == UPDATE_LIST_VIEW) {
            	List<NotifyListBean> bean = (List<NotifyListBean>) msg.obj;
                if(bean!=null&&bean.size()>0){
                	mNotifyListBeanlist.addAll(bean);
                	AppLogger.debug(TAG,"query data, list size = "+bean.size());
                }
                mMsgNotifyListAdapter.notifyDataSetChanged();
                refreshData();
            }
        }
    };
    
    /**
     * Remembers pos before showing the dialog, because the button callback reads onSelectPos
     * rather than pos.
     */
    private void CopyDialog(final int pos) {
    	onSelectPos = pos;
    	AlertDialog.Builder AlertDialog;
    	AlertDialog = new AlertDialog.Builder(mContext);    	
    	AlertDialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int i) {
    			copyContent();
			}								
		});
		AlertDialog.create().show();
	}
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyContent(){
    	// Above HONEYCOMB the android.content clipboard is used, otherwise the older android.text
    	// one; both branches copy the same text.
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
    		android.content.ClipboardManager c = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    		// Index onSelectPos - 1 is read only when it is a valid list index: with 5 rows,
    		// positions 1 to 5 copy rows 0 to 4, and position 0 or 6 copies nothing and shows no
    		// toast.
    		if(mNotifyListBeanlist.size()>onSelectPos-1&&onSelectPos>=1){
    			c.setText(mNotifyListBeanlist.get(onSelectPos-1).getContent());
    			Toast.makeText(mContext, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT).show();
    		}
    	}else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    		if(mNotifyListBeanlist.size()>onSelectPos-1&&onSelectPos>=1){
    			c.setText(mNotifyListBeanlist.get(onSelectPos-1).getContent());
    			Toast.makeText(mContext, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT).show();
    		}
    	}
    }    	
    
    // pullflag: 2 加载更多（从最后一条的时间往后取），其他为刷新
    private void getData() {
		// Load more sends the dt of the last row, for example 300 when rows run 500, 400, 300.
		// Argument 2 mirrors pullflag, and refresh sends 0L with 1.
		if (pullflag == 2 ) {
			if (mNotifyListBeanlist != null && mNotifyListBeanlist.size() > 0) {
				MsgNotifyRequestApi.getInstance().GetMsgNotifyList(mContext,  mNotifyListBeanlist.get(mNotifyListBeanlist.size() - 1).getDt(),2,10,msgNotifyType,teacherId,"0",this); 
				AppLogger.debug(TAG, "getData more ");
			} else {
				// With no rows there is nothing to page from, so only the indicator is stopped.
				mRefreshListView.onRefreshComplete();
			}
		} else {
			MsgNotifyRequestApi.getInstance().GetMsgNotifyList(mContext,  0L,1,10,msgNotifyType,teacherId,"0",this); 
			AppLogger.debug(TAG, "getData refresh ");
		}
	}
    
    private void initView(View rootview) {

		 mRefreshListView = (PullToRefreshListView) rootview.findViewById(R.id.teacher_msg_notify_list_view);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullflag = 2;
                getData();
            }
        });
        pullListView = mRefreshListView.getRefreshableView();
        mMsgNotifyListAdapter = new TeacherMsgNotifyListAdapter(mActivity, mNotifyListBeanlist, msgNotifyType);
        pullListView.setAdapter(mMsgNotifyListAdapter);
        // Type 1 shows the no_reiceved hint and any other type the no_sended hint while the list
        // is empty.
        int res = msgNotifyType == 1 ? R.string.no_reiceved_msg_notify_hint : R.string.no_sended_msg_notify_hint;
        
		pullListView.setEmptyView(UiUtil.createEmptyView(mActivity, R.drawable.tongzhi, mActivity.getString(res)));
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	public void onGetResult(String api, String apiCode, JSONObject response,
			int status) {
		// Closed before any checks, so failures and error states also end the spinner and progress
		// dialog.
		mRefreshListView.onRefreshComplete();
    	ProgressDialogHelper.dismissProgress();
        if (status == 0) {
            try {
                int state = response.getInt("state");
                // Any state other than 1 shows apiCode, state and msg. If msg is missing, the
                // JSONException is caught below and the parse toast appears instead.
                if (state != 1) {
                    ToastUtil.showToast(mContext, apiCode + " Error Code:" + state + " "
                    		+ response.getString("msg"));
                    return;
                }
                // Only answers for apiCode 100105 touch the list.
                if ("100105".equals(apiCode)) {
                	List<NotifyListBean> JavaBean = JsonParser.fromJson(response.toString(), NotifyList.class).getItems();
                	// An empty page returns before clearing, so a refresh that finds nothing keeps
                	// the rows already shown.
                	if (JavaBean == null || JavaBean.size() == 0) {
                		AppLogger.debugAll(new Object[]{TAG, "No beans!"});
                		return;
                	}
                    // Each page is sorted newest first on its own. Load more appends it after the
                    // current rows, so the list is ordered only as far as the pages arrive in time
                    // order.
                    Collections.sort(JavaBean, new DateComparator());
                    if (pullflag == 1) {
                    	mNotifyListBeanlist.clear();
                    }
                    mNotifyListBeanlist.addAll(JavaBean);
                    mMsgNotifyListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToastRes(mContext, R.string.toast_parsing_data_exception);
            }
        } else {
            ToastUtil.showToastRes(mContext, R.string.toast_msg_get_fail);
        }
	}
	
	// 按时间倒序排列
	private class DateComparator implements Comparator<NotifyListBean> {

        @Override
        public int compare(NotifyListBean lhs, NotifyListBean rhs) {
            // Never returns 0: lhs dt 100 against rhs 200 gives 1, placing 200 first, and equal dt
            // gives -1 in either order.
            if (lhs.getDt() < rhs.getDt()) {
                return 1;
            } else {
                return -1;
            }
        }
    }
	
	
	/**
	 * The adapter index of the last tapped row. onActivityResult reads it, so it must still point
	 * at that row when the detail screen returns.
	 */
	private int position = 0;
	
	public static final int REQUEST_CODE_MSG_NOTIFY_DETAIL = 100;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The ListView position is one ahead of the adapter index, so position 4 becomes index 3.
		position = position -1;
		
    	this.position = position;
    	NotifyListBean bean = mMsgNotifyListAdapter.getItem(position);
    	if (bean != null ) {
			Intent intent = new Intent(); 
    		intent.setClass(mContext,TeacherMsgNotifyDetailActivity.class);
    		// The whole bean goes to the detail screen under java_bean, along with the type.
    		intent.putExtra("java_bean", bean);
			intent.putExtra("msgNotifyType",msgNotifyType);
			// Only type 1 waits for a result, under REQUEST_CODE_MSG_NOTIFY_DETAIL.
			if (msgNotifyType == 1) {
				startActivityForResult(intent, REQUEST_CODE_MSG_NOTIFY_DETAIL);
			} else {
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Forces refresh mode, so the answer clears and replaces the list.
	 */
	public void refreshData(){
		pullflag=1;
		getData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_MSG_NOTIFY_DETAIL:
				// Marks the remembered row as responded, then passes position + 1, the ListView
				// position, so the adapter can redraw that row.
				mMsgNotifyListAdapter.getItem(position).setIsResponsed(1);
				mMsgNotifyListAdapter.notifyDataSetChanged(pullListView,position + 1);
				break;

			default:
				break;
			}
		}
	}
	
	
}
