package cn.teltaren.xxt.msgnotify.ui.fragment;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.bean.NotifyMyHuiFuBean;
import cn.teltaren.xxt.db.MsgNoticeDBHelper;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.msgnotify.ui.TeacherMsgNotifyDetailActivity;
import cn.teltaren.xxt.msgnotify.ui.TeacherMsgNotifyListActivityGD;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师通知-员工圈列表fragment
 */
@SuppressLint("ValidFragment")
public class TeacherMsgNotifyFragmentGD extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ResultCallback {

    public static final String NEED_REFRESH_ACTION = "cn.teltaren.xxt.msgnotify.needRefreshMsgNotifyList";            // 刷新列表的广播

    private View rootView;
    private LayoutInflater inflater;
    private Context context;
    private PullToRefreshListView refreshListView;
    private ListView listView = null;
    private TeacherMsgNotifyListAdapter listAdapter;
    int loadState = -1;							//数据拉取状态
    private int msgType=1;
    private ArrayList<NotifyListBean> notifyList = new ArrayList<NotifyListBean>();
    private View emptyHeaderView;				// 列表为空时头部显示界面
    private View noDataView;				// 列表为空时显示的整个界面
    private ImageView noDataImage;			// 列表为空时显示图片
    private ImageView createButton;			// 列表为空时显示新建班级通知按钮
    private TextView noDataText;			// 列表为空时显示文字
    private String userId;                                              //记录当前用户Id
    Boolean needRefresh=false;
    private String date = "0";              //    时间 0(代表全部)
    private Boolean useCache=false;
    int longClickPosition = -1;


    public TeacherMsgNotifyFragmentGD() {
        this.msgType = 1;
    }


    public TeacherMsgNotifyFragmentGD(int type) {
        this.msgType = type;
        Bundle args = new Bundle();
        args.putInt("msgType", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        XXTBaseActivity.sAllActivitys.add(this.getActivity());

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        LogUtil.d(this, "ocCreateView");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            msgType = getArguments().getInt("msgType");
        }
        LogUtil.d(this, "onCreate");
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.teacher_msg_notify_list_fragment,
                null);
        context = getActivity();
        initListView(rootView);
        bindListeners();
        if (!useCache) {
            loadNotifyList();
        } else {
            loadSampleData();
        }
        registerRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(this, "onResume");
        userId = BaseApplication.getRole().getUserId() + "";
        /**
         * 刷新：最上面列表
         */
        loadState = 1;
        if (needRefresh) {
            requestNotifyList();
            needRefresh=false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    private void loadSampleData() {
        List<Image> imgs = new ArrayList<Image>();
        for (int i = 0; i < 1; i++) {
            Image img = new Image();
            img.setOriginal("http://203.0.113.10:3005/mobile/pull/f/eQBfay");
            img.setThumb("http://203.0.113.10:3005/mobile/pull/f/2ymUnm");
            imgs.add(img);
        }
        for (int i = 0; i < 1; i++) {
            Image img = new Image();
            img.setOriginal("http://203.0.113.10:3005/mobile/pull/f/iIRjyu");
            img.setThumb("http://203.0.113.10:3005/mobile/pull/f/B3eEni");
            imgs.add(img);
        }
        for (int i = 0; i < 1; i++) {
            Image img = new Image();
            img.setOriginal("http://203.0.113.10:3005/mobile/pull/f/VRzuqa");
            img.setThumb("http://203.0.113.10:3005/mobile/pull/f/eaQVfa");
            imgs.add(img);
        }
        for (int i = 0; i < 1; i++) {
            Image img = new Image();
            img.setOriginal("http://203.0.113.10:3005/mobile/pull/f/FBvM3m");
            img.setThumb("http://203.0.113.10:3005/mobile/pull/f/JVv6Nj");
            imgs.add(img);
        }
        List<Audio> audios = new ArrayList<Audio>();
        for (int i = 0; i < 1; i++) {
            Audio audio = new Audio();
            audio.setDuration(1309);
            audio.setUrl("http://203.0.113.10:3005/mobile/pull/f/ARZJZj");
            audios.add(audio);
        }
        for (int i = 0; i < 1; i++) {
            Audio audio = new Audio();
            audio.setDuration(3058);
            audio.setUrl("http://203.0.113.10:3005/mobile/pull/f/bYr2Yz");
            audios.add(audio);
        }
        for (int i = 0; i < 20; i++) {
            NotifyListBean bean = new NotifyListBean();
            bean.setDt(System.currentTimeMillis());
            bean.setContent("    各位家长好，是发给谁发的规划是否嘎斯阿斯顿发展vasfgadfadfvsdfadfweinvs阿萨德路附近哦啊四大姐夫阿斯欧迪芬");
            bean.setImportant((i % 3) + 1);
            bean.setIsResponsed(i % 2);
            bean.setMsgId(String.valueOf(i + 100));
            bean.setNotResponsed(String.valueOf(i));
            bean.setSender("王小华老师");
            bean.setTitle("来自：王主任");
            bean.setReceiverCount(i);
            ArrayList<NotifyMyHuiFuBean> itemss = new ArrayList<NotifyMyHuiFuBean>();
            for (int j = 0; j < 1; j++) {
                NotifyMyHuiFuBean items = new NotifyMyHuiFuBean();
                items.setContent("我的回复：谢谢！已收到通知，会准时出席！");
                items.setId(j);
                items.setDt(String.valueOf(System.currentTimeMillis()));
                itemss.add(items);
            }
            bean.setResponseItems(itemss);
            bean.setAudios(audios);
            bean.setImages(imgs);
            notifyList.add(bean);
        }
        updateEmptyState();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void initListView(View rootView) {
        refreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.teacher_msg_notify_list_view);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    LogUtil.d(this, "refresh latest:");
                    loadState = 1;
                    if (notifyList != null) {
                        notifyList.clear();
                        updateEmptyState();
                    }
                    requestNotifyList();
                } else {
                    LogUtil.d(this, "refresh more:");
                    loadState = 2;
                    requestNotifyList();
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        listAdapter = new TeacherMsgNotifyListAdapter(getActivity(), notifyList, msgType);
        listView.setAdapter(listAdapter);
        emptyHeaderView = inflater.inflate(R.layout.teacher_msg_notify_no_list, null);
        noDataView = emptyHeaderView.findViewById(R.id.nodata_view);
        noDataImage = (ImageView) emptyHeaderView.findViewById(R.id.nodata_image);
        createButton = (ImageView) emptyHeaderView
                .findViewById(R.id.msgnotify_create_bt);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        noDataText = (TextView) emptyHeaderView.findViewById(R.id.nodata_text);

        if (msgType == 1) {
            String baseHint = getResources().getString(R.string.no_reiceved_msg_notify_hint_gd);
            String hint = String.format(baseHint, "最近");
            noDataText.setText(hint);
            noDataImage.setImageResource(R.drawable.nodata_teacher_icon);
            createButton.setVisibility(View.GONE);

        } else {
            String baseHint = getResources().getString(R.string.no_sended_msg_notify_hint_gd);
            String hint = String.format(baseHint, "最近");
            noDataText.setText(hint);
            noDataImage.setImageResource(R.drawable.notify_empty);
            createButton.setVisibility(View.VISIBLE);
            listView.addHeaderView(emptyHeaderView);
        }

    }

    private void loadNotifyList() {
        try {
            List<NotifyListBean> dbNotifyList = MsgNoticeDBHelper.getInstance().queryMsgNoticeListBean(msgType);
            if (dbNotifyList != null && dbNotifyList.size() > 0) {
                notifyList.addAll(dbNotifyList);
                LogUtil.d(this, "query data, list size = " + dbNotifyList.size());
            } else {
                DialogUtil.showProgressDialog(context,"正在加载...");
                DialogUtil.setDialogCancelable(true);
                LogUtil.d(this, "getMsgNoticeList");
            }
            updateEmptyState();
            loadState = 1;
            requestNotifyList();
        } catch (SQLException e) {
            LogUtil.d(this, "db err: " + e.toString());
            e.printStackTrace();
        }
    }

    final void requestNotifyList() {
        if (loadState == 2) {
            if (notifyList != null && notifyList.size() > 0) {
                MsgNotifyRequestApi.getInstance().GetMsgNotifyList(context, notifyList.get(notifyList.size() - 1)
                        .getDt(), 2, 10, msgType, userId, date, this);
                LogUtil.d(this, "getData more ");
            } else {
                refreshListView.onRefreshComplete();
            }

        } else {
            MsgNotifyRequestApi.getInstance().GetMsgNotifyList(context, 0, 1, 10, msgType, userId, date, this);
            LogUtil.d(this, "getData refresh ");
        }
    }

    private void saveToDb() {
        try {
            MsgNoticeDBHelper.getInstance().insertMsgNoticeListBean(notifyList, msgType);
            LogUtil.d(this, "insert db list size : " + notifyList.size());
        } catch (SQLException e) {
            LogUtil.d(this, "insert db err: " + e.toString());
            e.printStackTrace();
        }
    }

    private void clearDb() {
        try {
            MsgNoticeDBHelper.getInstance().delAllData(msgType);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyState() {
        if (msgType == 1) {
            if (notifyList == null || notifyList.size() == 0) {
                if ((listView.getHeaderViewsCount()) == 1) {
                    listView.addHeaderView(emptyHeaderView);
                    listView.setEnabled(false);
                }

            } else {
                if (listView.getHeaderViewsCount() > 1) {
                    listView.removeHeaderView(emptyHeaderView);
                    listView.setEnabled(true);
                }

            }
        } else {
            if (notifyList == null || notifyList.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                listView.setEnabled(false);
            } else {
                noDataView.setVisibility(View.GONE);
                listView.setEnabled(true);
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotifyListBean bean = null;
        if (msgType == 1) {
            bean = listAdapter.getItem(position - 1);
        } else {
            bean = listAdapter.getItem(position - 2);
        }
        if (bean != null)
        {
            Intent intent=new Intent();
            intent.setClass(context, TeacherMsgNotifyDetailActivity.class);
            intent.putExtra("java_bean", bean);
            intent.putExtra("msgNotifyType", msgType);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        showCopyMenu(msgType == 1 ? position : position - 1);

        return true;
    }

    private void showCopyMenu(int position) {
        longClickPosition = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyContent();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void copyContent() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if(currentApiVersion > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (notifyList.size() > (longClickPosition - 1) &&(longClickPosition - 1) >= 0) {
                clipboard.setText(notifyList.get(longClickPosition - 1).getContent());
                Toast.makeText(context, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        } else if (currentApiVersion <= Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (notifyList.size() > (longClickPosition - 1) && (longClickPosition - 1) >= 0) {
                clipboard.setText(notifyList.get(longClickPosition - 1).getContent());
                Toast.makeText(context, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGetResult(String tag, String cmd, JSONObject result,int code){
        refreshListView.onRefreshComplete();
        DialogUtil.closeProgressDialog();
        if (code == 0) {
            try {
                int status = result.getInt("state");
                switch (status) {
                    case 1:
                        if ("100105".equals(cmd)) {
                            //执行角标变化操作
                            Intent intent = new Intent();
                            //更新icon背景场景状态
                            intent.setAction(TeacherMsgNotifyListActivityGD.ICON_EMPTY_ACTION);
                            //发送广播，修改icon的背景情况
                            context.sendBroadcast(intent);
                            //接收主动通知
                            NotifyList nl = FastJsonUtil.parseObject(result.toString(),
                                    NotifyList.class);
                            List<NotifyListBean> items = nl.getItems();
                            if (items != null && items.size() != 0 ) {
                                Collections.sort(items,new DtComparator());
                                if (loadState == 1)
                                {
                                    notifyList.clear();
                                }
                                notifyList.addAll(items);
                                updateEmptyState();
                                clearDb();
                                saveToDb();
                            } else {
                                LogUtil.d(this, "No beans!");
                            }
                        }
                        break;
                    case 4:
                        break;
                    default:
                        ToastUtil.showToast(context, result.getString("msg"));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
            }
        } else {
            ToastUtil.showToast(context, R.string.toast_msg_get_fail);
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEED_REFRESH_ACTION);
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NEED_REFRESH_ACTION)) {
                // 列表为空时重新拉取
                if (notifyList.size() == 0) {
                    loadState = 1;
                    requestNotifyList();
                }
            }
        }
    };

    // 按时间倒序排列
    private class DtComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            return compareDt((NotifyListBean)o1, (NotifyListBean)o2);
        }

        public int compareDt(NotifyListBean o1,NotifyListBean o2){
            return o1.getDt() < o2.getDt() ? 1 : -1;
        }
    }


    public Boolean getNeedRefresh() {
        return needRefresh;
    }
    public void setNeedRefresh(Boolean refresh) {
        this.needRefresh = refresh;
    }

    public void refreshForDate(String date) {
        this.date = date;
        loadState = 1;
        notifyList.clear();
        String baseHint;
        if (msgType == 1) {
            baseHint = getResources().getString(R.string.no_reiceved_msg_notify_hint_gd);
        } else {
            baseHint = getResources().getString(R.string.no_sended_msg_notify_hint_gd);
        }
        String hint = String.format(baseHint, DateUtil.getMonth(Long
                .parseLong(date)));
        noDataText.setText(hint);
        updateEmptyState();
        DialogUtil.showProgressDialog(context, "正在加载...");
        requestNotifyList();
    }

}
