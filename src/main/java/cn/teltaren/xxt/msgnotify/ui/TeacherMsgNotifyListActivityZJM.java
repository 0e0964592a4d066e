package cn.teltaren.xxt.msgnotify.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.api.signature.SignatureApi;
import cn.teltaren.xxt.constants.MsgNotifyConstants;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.msgnotify.ui.fragment.TeacherMsgNotifyFragmentZJM;
import cn.teltaren.xxt.ui.XXTBaseFragmentActivity;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.EventBusUtil.RefreshEvent;
import cn.teltaren.xxt.view.ArticleSwitchView;
import cn.teltaren.xxt.widget.DatePickerDialog;

import async.task.BackgroundTask;
import async.task.TaskExecutor;

import de.greenrobot.event.EventBus;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时通知第一页
 */
public class TeacherMsgNotifyListActivityZJM extends XXTBaseFragmentActivity implements View.OnClickListener, DatePickerDialog.OnDatePickerOperationListener {

    private Context context;
    private DatePickerDialog datePicker;
    private ImageView backBtn = null;
    private RelativeLayout createLayout = null;
    List<TeacherMsgNotifyFragmentZJM> fragments = new ArrayList<>();
    FragmentManager fragmentManager = null;
    private int containerId;
    int currentTab;//当前查看的页面
    private static final int TAB_RECEIVED = 0;// 收件箱
    private static final int TAB_SENT = 1;// 已发送
    TrackPointDBHelper msgDb = null;
    TextView iconView;
    private static final int TAB_SIGN_FIRST = 1;
    private static final int TAB_SIGN_SECOND = 2;
    private String selectedDate = "0";

    private PopupWindow popup;

    private TextView titleView;

    public ArticleSwitchView switchView = null;

    /**
     * Not read or written in the shown code.
     */
    private static long lastRefreshTime = 0;

    /**
     * 切换收件箱、发件箱
     */
    private ArticleSwitchView.OnArticleSwitchEventListener switchListener = new ContactsSearchWatcher(
            this);


    Handler handler = new ContactsGroupClickListener(this);

    /**
     * 接收信息变更广播
     *
     */
    private BroadcastReceiver msgReceiver = new MsgNotifyReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            if (arguments.containsKey("currentTab")) {
                // currentTab indexes the fragments list, so only 0 or 1 is valid.
                currentTab = getIntent().getIntExtra("currentTab", TAB_RECEIVED);
            }
        }

        try {
            msgDb = TrackPointDBHelper.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.teacher_msg_notify_list);
        initViews();

        // refreshUnreadCount needs both msgDb and iconView, so it must run after the database
        // lookup and initViews; otherwise it does nothing.
        refreshUnreadCount(true);
        registerMsgReceiver();
        // Registration must be paired with the unregister in onDestroy, or the bus keeps a
        // reference to this activity.
        EventBus.getDefault().register(this);
        initPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMsgReceiver();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化界面布局
     */
    private void initViews() {
        switchView = (ArticleSwitchView) findViewById(R.id.teacher_msg_notify_list_switchview);
        iconView = (TextView) findViewById(R.id.recevier_msg_icon_id);
        createLayout = (RelativeLayout) findViewById(R.id.teacher_creat_msg_notify_layout);
        createLayout.setOnClickListener(this);
        ImageView add = (ImageView) findViewById(R.id.tearcher_add_notify);
        add.setBackgroundResource(R.drawable.msgnotify_history);
        backBtn = (ImageView) findViewById(R.id.teacher_msg_notify_list_back_btn);
        backBtn.setOnClickListener(this);

    }


    private void initPager() {
        switchView.setOnArticleSwitchEventListener(switchListener);
        switchView.switchCategory(currentTab);
        initFragments();
        datePicker = new DatePickerDialog(this, 2);
        datePicker.setOperationListener(this);
    }

    private void initFragments() {
        containerId = R.id.teacher_msg_notify_list_content;
        // The list holds the inbox at 0 and sent at 1, but the fragments are built with 1 and 2.
        // So list index = tab + 1 is the fragment's own sign value.
        fragments.add(new TeacherMsgNotifyFragmentZJM(TAB_SIGN_FIRST));
        fragments.add(new TeacherMsgNotifyFragmentZJM(TAB_SIGN_SECOND));
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Only the current tab is added at start; switchTab adds the other one the first time it
        // is shown.
        ft.add(containerId, fragments.get(currentTab));
        // Allowing state loss keeps the commit from throwing if the state is already saved; the
        // transaction may then be lost after a restore.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.teacher_msg_notify_list_back_btn) { //返回
            SignatureApi.getInstance().cancelRequest(this);
            DialogUtil.closeProgressDialog();
            this.finish();
        } else if (id == R.id.teacher_creat_msg_notify_layout) {
            datePicker.show();
        }
    }

    /**
     * 切换到目标界面
     *
     * @param targetTab
     */
    private void switchTab(int targetTab) {
        FragmentTransaction ft = createTransaction(targetTab);
        Fragment targetFragment = fragments.get(targetTab);
        // Fragments are shown and hidden, not replaced, so each keeps its loaded list when
        // switching tabs.
        if (!targetFragment.isAdded()) {
            ft.add(containerId, targetFragment);
        } else {
            ft.show(targetFragment);
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (i != targetTab) {
                ft.hide(fragments.get(i));
            }
        }
        ft.commitAllowingStateLoss();
        // Updated after the commit, because createTransaction compares the target with the old tab
        // to choose the slide direction.
        currentTab = targetTab;
    }

    /**
     * 设置动画效果
     *
     * @param targetTab
     * @return
     */
    private FragmentTransaction createTransaction(int targetTab) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A higher index slides in from the right edge (left animation); the same or a lower index
        // slides the other way.
        if (targetTab > currentTab) {//左动画
            ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        } else {//右动画
            ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        }
        return ft;
    }

    /**
     * 获取未读数量
     *
     */
    public void refreshUnreadCount(boolean isRequest) {
        if (msgDb != null && iconView != null) {
            // true queues a query for new messages; false hides the unread badge, marks messages
            // read in the background and tells local listeners to refresh their counts.
            if (isRequest) {
                TaskQueryNewShouYe task = new TaskQueryNewShouYe(this, "queryNewShouYeTask");
                TaskExecutor.getInstance().addTask(task);
            } else {
                iconView.setVisibility(View.GONE);
            	TaskUpdateUnRead updateTask = new TaskUpdateUnRead(this, "updateUnReadSumMsg3Task");
        		TaskExecutor.getInstance().addTask(updateTask);
        		Intent intent = new Intent();
            	intent.setAction(MsgNotifyConstants.ACTION_REFRESH_UNREAD);
            	ContextUtil.getLocalBroadcastManager(context.getApplicationContext()).sendBroadcast(intent);
            }
        }
    }


    public void refreshNewTask() {
    	if (msgDb != null && iconView != null) {
			TaskRefreshNewShouYe task = new TaskRefreshNewShouYe(this, "queryNewShouYeTask");
			TaskExecutor.getInstance().addTask(task);
		}
    }

    /**
     * 注册广播
     */
    private void registerMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MsgNotifyConstants.ACTION_MSG_NOTIFY);
        ContextUtil.getLocalBroadcastManager(context)
                .registerReceiver(msgReceiver, filter);
    }

    private void unregisterMsgReceiver() {
        ContextUtil.getLocalBroadcastManager(context)
                .unregisterReceiver(msgReceiver);
    }

    @Override
    public void onDatePickerLeftClick() {
        datePicker.dismiss();
    }

    @Override
    public void onDatePickerRightClick() {
        datePicker.dismiss();
        long datePickTime = datePicker.getDatePickTime();
        // The picked time is passed as a string, and only to the fragment that is currently
        // visible.
        selectedDate = "" + datePickTime;
        TeacherMsgNotifyFragmentZJM fragment = fragments.get(currentTab);
        fragment.setMonth(selectedDate);
    }


    /**
     *Receive RefreshEvent 
     */
    public void onEvent(RefreshEvent event) {
    }

    /***
     Receive RefreshEvent
     */
    public void onEventMainThread(RefreshEvent event) {
    	refreshUnreadCount(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Both request codes refresh whichever tab is visible, not necessarily the one the
                // request came from.
                case 1:// 收件箱
                case 2:// 已发送
                {
                    TeacherMsgNotifyFragmentZJM fragment = fragments.get(currentTab);
                    fragment.refresh();
                }

            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 acts on a single back press, not a held key; the
        // pending signature request is cancelled and the dialog closed before the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            SignatureApi.getInstance().cancelRequest(this);
            DialogUtil.closeProgressDialog();
        }
        return super.onKeyUp(keyCode, event);
    }


    /** 切换收件箱、发件箱 */
    static class ContactsSearchWatcher implements ArticleSwitchView.OnArticleSwitchEventListener {
        private final TeacherMsgNotifyListActivityZJM activity;

        ContactsSearchWatcher(TeacherMsgNotifyListActivityZJM activity) {
            this.activity = activity;
        }

        @Override
        public boolean onArticleSwitchEvent(ArticleSwitchView tabsView, int category) {
            if (category != activity.currentTab) {
                activity.switchTab(category);
            }
            return true;
        }
    }

    /** The unread count of the notices (arg1): the badge shows it; what 2 also refreshes the inbox. */
    static class ContactsGroupClickListener extends Handler {
        private final TeacherMsgNotifyListActivityZJM activity;

        ContactsGroupClickListener(TeacherMsgNotifyListActivityZJM activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 > 0) {
                activity.iconView.setText(String.valueOf(msg.arg1));
                activity.iconView.setVisibility(View.VISIBLE);
            } else {
                activity.iconView.setVisibility(View.GONE);
            }
            if (msg.what == 2 && activity.fragments.get(TAB_RECEIVED).isAdded()) {
                activity.fragments.get(TAB_RECEIVED).refresh();
            }
        }
    }

    /** 新通知到达 */
    static class MsgNotifyReceiver extends BroadcastReceiver {
        private final TeacherMsgNotifyListActivityZJM activity;

        MsgNotifyReceiver(TeacherMsgNotifyListActivityZJM activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.refreshNewTask();
        }
    }

    /** 查询通知未读数（类型 4） */
    static class TaskQueryNewShouYe extends BackgroundTask {
        final TeacherMsgNotifyListActivityZJM activity;

        TaskQueryNewShouYe(TeacherMsgNotifyListActivityZJM activity, String name) {
            super(name);
            this.activity = activity;
        }

        int what() {
            return 1;
        }

        @Override
        public void doTask(Object parameter) {
            int count = 0;
            try {
                count = activity.msgDb.findUnreadMsgCount(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.handler.obtainMessage(what(), count, 0).sendToTarget();
        }
    }

    /** 查询未读数并刷新收件箱 */
    static class TaskRefreshNewShouYe extends TaskQueryNewShouYe {

        TaskRefreshNewShouYe(TeacherMsgNotifyListActivityZJM activity, String name) {
            super(activity, name);
        }

        @Override
        int what() {
            return 2;
        }
    }

    /** 通知未读数清零 */
    static class TaskUpdateUnRead extends BackgroundTask {
        private final TeacherMsgNotifyListActivityZJM activity;

        TaskUpdateUnRead(TeacherMsgNotifyListActivityZJM activity, String name) {
            super(name);
            this.activity = activity;
        }

        @Override
        public void doTask(Object parameter) {
            try {
                activity.msgDb.setUnReadCountToZeroByType(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
