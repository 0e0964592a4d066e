package cn.teltaren.xxt.msgnotify.ui;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.msgnotify.ui.fragment.TeacherMsgNotifyFragmentGD;
import cn.teltaren.xxt.util.EventBusUtil;
import cn.teltaren.xxt.view.ArticleSwitchView;
import cn.teltaren.xxt.widget.DatePickerDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级通知列表界面 - gd
 */
public class TeacherMsgNotifyListActivityGD extends FragmentActivity implements View.OnClickListener, ResultCallback, DatePickerDialog.OnDatePickerOperationListener {

    private static final int TAB_RECEIVED = 0;
    private static final int TAB_SENT = 1;
    private Context context;

    public ArticleSwitchView articleSwitchView = null;
    private RelativeLayout createNotifyLayout = null;
    private ImageView backButton = null;

    private int currentTab;                     // 记录当前Tab选项
    private List<TeacherMsgNotifyFragmentGD> fragments=new ArrayList<TeacherMsgNotifyFragmentGD>();
    private int contentViewId;
    FragmentManager fragmentManager=null;
    public final static String ICON_EMPTY_ACTION = "msg.notify.update.receiver.icon.empty";
    private TrackPointDBHelper dbHelper = null;
    TextView receiverMsgIcon;
    private TextView sendMsgIcon;
    private DatePickerDialog datePickerDialog;
    private String currentDate = "0";
    private static long lastUpdateTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle=getIntent().getExtras();
        if ((bundle!=null)&&bundle.containsKey("currentTab")) {
            currentTab = getIntent().getIntExtra("currentTab", 0);
        }
        try {
            dbHelper = TrackPointDBHelper.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.teacher_msg_notify_list);
        initViews();
        refreshUnreadBadge(true);
        registerIconReceiver();
        EventBus.getDefault().register(this);
        setupSwitcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterIconReceiver();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        context = this;
        articleSwitchView = (ArticleSwitchView) findViewById(R.id.teacher_msg_notify_list_switchview);
        receiverMsgIcon=(TextView)findViewById(R.id.recevier_msg_icon_id);
        sendMsgIcon = (TextView)findViewById(R.id.send_msg_icon_id);
        createNotifyLayout=(RelativeLayout)findViewById(R.id.teacher_creat_msg_notify_layout);
        createNotifyLayout.setOnClickListener(this);
        ImageView createNotifyImg = (ImageView)findViewById(R.id.tearcher_add_notify);
        createNotifyImg.setBackgroundResource(R.drawable.msgnotify_history);
        backButton = (ImageView) findViewById(R.id.teacher_msg_notify_list_back_btn);
        backButton.setOnClickListener(this);
    }

    private void setupSwitcher(){
        //绑定回调事件
        articleSwitchView.setOnArticleSwitchEventListener(switchListener);

        //显示当前Tab
        articleSwitchView.switchCategory(currentTab);
        initFragments();
        datePickerDialog = new DatePickerDialog(this, 2);
        datePickerDialog.setOperationListener(this);
    }

    private void initFragments(){
        contentViewId = R.id.teacher_msg_notify_list_content;
        fragments.add(new TeacherMsgNotifyFragmentGD(1));
        fragments.add(new TeacherMsgNotifyFragmentGD(2));
        fragmentManager= getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(contentViewId, fragments.get(currentTab));
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onGetResult(String tag, String cmd, JSONObject result, int code) {
        try {
            if (code == 1) {
                return;
            }
            if (result == null) {
                return;
            }
            if (result.getInt("cmd") == -1) {
                return;
            }
            if (code == 0) {
                result.getInt("cmd");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.teacher_msg_notify_list_back_btn) {
            finish();
        } else if (v.getId() == R.id.teacher_creat_msg_notify_layout) {
            datePickerDialog.show();
        }
    }

    /**
     * 显示Tab
     * @param tab
     */
    private void showTab(int tab) {
        FragmentTransaction ft = createTabTransaction(tab);
        Fragment targetTabFragment = fragments.get(tab);
        if (!targetTabFragment.isAdded()) {
            ft.add(contentViewId, targetTabFragment);
        }else{
            ft.show(targetTabFragment);
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (i != tab) {
                ft.hide(fragments.get(i));
            }
        }
        ft.commitAllowingStateLoss();
        currentTab = tab;
    }
    private FragmentTransaction createTabTransaction(int newTab){
        FragmentTransaction ft=fragmentManager.beginTransaction();
        if (newTab>currentTab) {
            ft.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out);
        }else{
            ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        }
        return ft;
    }
    /**
     * TAB点击事件
     */
    private ArticleSwitchView.OnArticleSwitchEventListener switchListener = new ArticleSwitchView.OnArticleSwitchEventListener() {
        @Override
        public boolean onArticleSwitchEvent(ArticleSwitchView view, int tab) {
            if (currentTab != tab) {
                switch (tab) {
                    case TAB_RECEIVED:
                        // 接收通知
                        showTab(TAB_RECEIVED);
                        break;
                    case TAB_SENT:
                        // 发送通知
                        showTab(TAB_SENT);
                        break;
                }
            }
            return true;
        }
    };

    private void refreshUnreadBadge(boolean flag) {
        if (dbHelper != null && receiverMsgIcon !=null) {
            if (flag) {
                try {
                    if (dbHelper.findUnreadMsgCount(6) != 0) {
                        //显示
                        receiverMsgIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //令角标消失，置零未读信息
                receiverMsgIcon.setVisibility(View.GONE);
                try {
                    dbHelper.setUnReadCountToZeroByType(4);
                    //更新icon背景场景状态
                    Intent intent = new Intent();
                    intent.setAction(ActionNames.UPDATE_ICON_EMPTY);
                    //发送广播，修改icon的背景情况
                    this.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void registerIconReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.RECEIVED_ACTION);
        filter.addAction(ICON_EMPTY_ACTION);
        context.registerReceiver(iconEmptyReceiver, filter);
    }

    private void unregisterIconReceiver() {
        context.unregisterReceiver(iconEmptyReceiver);
    }

    private BroadcastReceiver iconEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ICON_EMPTY_ACTION)) {
                //执行角标变化操作
                refreshUnreadBadge(false);
            } else if (intent.getAction().equals(ActionNames.RECEIVED_ACTION)) {
                //刷新角标数量
                if (System.currentTimeMillis() - lastUpdateTime > 500L) {
                    EventBus.getDefault().post(new EventBusUtil.RefreshEvent());
                    lastUpdateTime = System.currentTimeMillis();
                }
            }
        }
    };

    public void onEvent(EventBusUtil.RefreshEvent event) {}

    public void onEventMainThread(EventBusUtil.RefreshEvent event) {
        refreshUnreadBadge(true);
    }

    /**
     * 点击日期选择器取消按钮回调函数
     */
    @Override
    public void onDatePickerLeftClick() {
        datePickerDialog.dismiss();
    }

    /**
     * 点击日期选择器确定按钮回调函数
     */
    @Override
    public void onDatePickerRightClick() {
        datePickerDialog.dismiss();
        currentDate = datePickerDialog.getDatePickTime() + "";
        fragments.get(currentTab).refreshForDate(currentDate);
    }

}
