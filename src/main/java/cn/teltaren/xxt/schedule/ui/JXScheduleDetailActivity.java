/*
 * Shows a class timetable as a seven-column grid for teachers and other roles, with role-specific
 * controls. Loading is a chain of requests, each sorted by its API code in onGetResult. If Utils
 * holds no course catalog, the courses request (100304) runs first and caches it. After that,
 * teachers (userType 1) fetch their classes (100305) and other roles use their own role's class.
 * Every path ends in the schedule request (100303), which fills the grid or shows the empty state.
 * A teacher switches classes through a popup that posts a Handler message, and EventBus Intent
 * events also reload the schedule. classId, className, courseId and fromType are shared state that
 * these callbacks read and overwrite.
 */
package cn.teltaren.xxt.schedule.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text.time.DateFormatUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesList;
import cn.teltaren.xxt.bean.schedule.ScheduleCoursesListBean;
import cn.teltaren.xxt.bean.schedule.ScheduleList;
import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassList;
import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassListBean;
import cn.teltaren.xxt.http.schedule.ScheduleRequestApi;
import cn.teltaren.xxt.schedule.adapter.DetailScheduleRecyclerAdapter;
import cn.teltaren.xxt.schedule.adapter.DividerGridItemDecoration;
import cn.teltaren.xxt.schedule.adapter.TeacherSelectClassesAdapter;
import cn.teltaren.xxt.schedule.utils.Utils;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.HighlightImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 类描述: 课程表的内容界面,老师和学生使用相同的界面,只是某些功能上面有一些差异.
 * 
 */
public class JXScheduleDetailActivity extends BaseActivity implements ResultCallback, Handler.Callback {

    /**
     * Class whose timetable is requested; set from intent extras, the role, the teacher class
     * list, a popup choice or an EventBus event.
     */
    private String classId;
    private String className;
    private int userType;
    /**
     * Id of the class timetable, not of a course; sent as the "id" extra so the setup screen edits
     * an existing timetable.
     */
    private String courseId;
    private TextView custom_schedule_title, from_update_schedule;
    private LinearLayout empty_layout;
    private ScrollView content_layout;
    private CheckBox cb_classes_select;
    private TextView setting_schedule_text;
    private RelativeLayout top_layout;
    private RecyclerView jx_schedule_detail_recyclerview;
    private HighlightImageView highlightImageView;
    /**
     * Holds only the classes whose type is 1, which feed the teacher's class popup.
     */
    private ScheduleTeacherClassList classList;
    private DetailScheduleRecyclerAdapter adapter;
    private List<ScheduleCoursesListBean> listBeans;
    private PopupWindow popupWindow;
    /**
     * Screen size in pixels, measured in initView and used to size the grid in initListener.
     */
    private int height = 0;
    private int width = 0;
    private static final String TAG = "JXScheduleDetailActivit";

    private GridLayoutManager gridLayoutManager;

    private Handler mHandler; // 更新班级
    private static final int MSG_WHAT_UPDATE_CLASS = 0x303;
    /**
     * A value of 2 means the class came from the intent or an event, so the class-list result must
     * not override it with the first class; after one class-list result it becomes 1.
     */
    private int fromType = 0; // 0:正常进入，2:其他页面来的
    /**
     * Format with two %s slots, filled with the updater's name and then the formatted time.
     */
    private static final String updateScheduleTip = "\u8be5\u8bfe\u7a0b\u8868\u6765\u81ea\uff1a%s\u7684\u66f4\u65b0 %s";
    /**
     * Set by emptyData and haveData; decides where the add/edit button leads a teacher.
     */
    private boolean isEmpty = false;


    /**
     * 获取课程列表
     */
    private void getScheduleList(){
        ScheduleRequestApi.getInstance().requestScheduleCourses(this, this, classId);
    }

    /**
     * 获取老师班级信息列表
     */
    private void getTeacherClass(){
        ScheduleRequestApi.getInstance().requestTeacherClass(this, this);
    }

    /**
     * 获取课程表
     */
    private void getSchedule(){
        ScheduleRequestApi.getInstance().requestSchedule(this, this, classId);

    }

    private void hideScheduleTextView(){
        from_update_schedule.setVisibility(View.INVISIBLE);
    }

    /**
     * 更新课程表提示内容: 更新人 时间
     */
    private void updateScheduleTextView(String name, long time, int type){
        String timeText = DateFormatUtil.formatDateTime(time);

        // Types 1, 2 and 3 append a role suffix to the name; any other type leaves the name
        // unchanged.
        if(type == 1){
            name = name + "\u8001\u5e08";
        }else if(type == 2){
            name = name + "\u5bb6\u957f";
        }else if(type == 3){
            name = name + "\u5b66\u751f";
        }

        from_update_schedule.setVisibility(View.VISIBLE);
        String tipText = String.format(updateScheduleTip, name, timeText);
        from_update_schedule.setText(tipText);
    }

    /**
     * Empty state: hides the grid and the class selector and shows the add button, which for a
     * teacher then leads to the class chooser.
     */
    private void emptyData(){
        isEmpty = true;
        empty_layout.setVisibility(View.VISIBLE);
        content_layout.setVisibility(View.GONE);
        highlightImageView.setVisibility(View.VISIBLE);
        cb_classes_select.setVisibility(View.GONE);
        setting_schedule_text.setVisibility(View.GONE);
        custom_schedule_title.setVisibility(View.VISIBLE);
    }

    private void haveData(){
        isEmpty = false;
        empty_layout.setVisibility(View.GONE);
        content_layout.setVisibility(View.VISIBLE);
        highlightImageView.setVisibility(View.GONE);
        // Only teachers get the class-selector checkbox in place of the plain title.
        if(userType == 1){
            custom_schedule_title.setVisibility(View.GONE);
            cb_classes_select.setVisibility(View.VISIBLE);
        }else{
            custom_schedule_title.setVisibility(View.VISIBLE);
            cb_classes_select.setVisibility(View.GONE);
        }

    }

    /**
     * 内容初始化
     */
    private void initView() {
        highlightImageView = (HighlightImageView) findViewById(R.id.creat_custom_question_btn);
        content_layout = (ScrollView) findViewById(R.id.content_layout);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
        // Starts with an empty holder so the popup code can call getClasses() before any class
        // list has arrived.
        classList = new ScheduleTeacherClassList();
        custom_schedule_title = (TextView) findViewById(R.id.custom_schedule_title);
        cb_classes_select = (CheckBox) findViewById(R.id.cb_classes_select);
        setting_schedule_text = (TextView) findViewById(R.id.setting_schedule_text);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        jx_schedule_detail_recyclerview = (RecyclerView) findViewById(R.id.jx_schedule_detail_recyclerview);

        // Below API 13 the deprecated Display getters are used; newer versions fill a Point
        // through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) { //测量宽高
            getScreenSizeFROYO();
        } else {
            getScreenSize();
        }

        from_update_schedule = (TextView) findViewById(R.id.from_update_schedule);
        // The update tip stays invisible until a schedule with a modifier name and time arrives.
        hideScheduleTextView();
    }

    @Override
    protected void asyncForData() {
        showDialog("\u6b63\u5728\u8bf7\u6c42\u8bfe\u7a0b\u6570\u636e...");
        // Registration here pairs with unregister in onDestroy and enables onEvent.
        EventBus.getDefault().register(this);
        if(userType == 1){ //老师

            // A cached course catalog skips the courses request; otherwise the 100304 handler
            // fetches it first and then continues the chain.
            if(Utils.getScheduleCoursesList() != null && Utils.getScheduleCoursesList().size()>0){
                getTeacherClass();
            }else{
                getScheduleList();
            }
        }else{
            // Non-teachers never choose a class; the role's own class is used.
            classId = String.valueOf(role.getClassId());
            className = role.getClassName();
            if(Utils.getScheduleCoursesList() != null && Utils.getScheduleCoursesList().size()>0){
                getSchedule(); //获取课程表
            }else{
                getScheduleList(); //请求课程列表
            }
        }
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected void getIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            fromType = b.getInt("from_type", 0);
            // Only fromType 2 reads class extras; otherwise classId and className stay unset until
            // the role or the class list provides them.
            if (fromType == 2) {
                classId = b.getString("classId", "");
                className = b.getString("className", "");
            }
        }

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_jxschedule_detail;
    }


    /**
     * Runs on the Handler's thread after a popup choice; any message, known or not, is reported as
     * handled.
     */
    public boolean handleMessage(Message message) {
        switch (message.what){
            case MSG_WHAT_UPDATE_CLASS: {
                classId = (String) message.obj;
                getSchedule(); //刷新课程表
                break;
            }
        }

        return true;
    }
    @Override
    protected void initComponent() {
        hideTitle();
        cb_classes_select.setText(className);
        mHandler = new Handler(this);
        userType=role.getUserType();

        // Role 2 gets a different label on the setting text, while teachers get the class selector
        // in place of the title.
        if(userType==2){
            setting_schedule_text.setText(getResources().getString(R.string.jx_modify_schedule));
        }else if(userType==1){
            custom_schedule_title.setVisibility(View.GONE);
            cb_classes_select.setVisibility(View.VISIBLE);
        }
        adapter = new DetailScheduleRecyclerAdapter(this, listBeans);
        // Seven columns, one cell per column.
        gridLayoutManager = new GridLayoutManager(this,7);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header positions take the whole row (all 7 spans); every other cell takes one
                // column.
                return adapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }


    @Override
    protected void initListener() {
        setting_schedule_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Teachers go to the class list screen; other roles go straight to setup with this
                // class.
                if(userType==1) {  //老师

                    Intent intent = new Intent(JXScheduleDetailActivity.this, JXScheduleListActivity.class); // 课程表班级选择界面
                    startActivity(intent);

                } else {  //家长
                    Intent intent = new Intent(JXScheduleDetailActivity.this, JXSetupScheduleActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("className", className);
                    // 这个courseId是班级课程表的ID
                    if(courseId != null && !courseId.equals("")){
                        intent.putExtra("id", courseId);
                        intent.putExtra("type", 1);
                    }else {
                        intent.putExtra("id", "0");
                        intent.putExtra("type", 0);
                    }
                    startActivity(intent);
                }
            }
        });

        // 点击班级选择按钮
        cb_classes_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box opens the popup below top_layout, or closes it if it is already
                // showing; unchecking closes it.
                if (isChecked) { //展开
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        initmPopupWindowView();
                        popupWindow.showAsDropDown(top_layout, 0, 5);
                    }
                } else {
                    if (popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                }
            }
        });

        // 新增按钮点击 编辑按钮点击
        highlightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A teacher with no data goes to the chooser for classes without a timetable; a
                // teacher with data goes to the class list.
                if (userType == 1) { // 老师
                    if (isEmpty) {
                        Intent intent = new Intent(JXScheduleDetailActivity.this, JXAddScheduleClassChoseActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(JXScheduleDetailActivity.this, JXScheduleListActivity.class); // 课程表班级选择界面
                        startActivity(intent);
                    }
                } else { // 家长
                    Intent intent = new Intent(JXScheduleDetailActivity.this, JXSetupScheduleActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("className", className);
                    // 这个courseId是班级课程表的ID
                    if (courseId != null && !courseId.equals("")) {
                        intent.putExtra("id", courseId);
                        intent.putExtra("type", 1);
                    } else {
                        intent.putExtra("id", "0");
                        intent.putExtra("type", 0);
                    }
                    startActivity(intent);
                }
            }
        });
        // Needs the adapter and grid manager from initComponent and the width from initView, so
        // those must run first.
        jx_schedule_detail_recyclerview.setAdapter(adapter);
        // 11行, 每行高度为每一列的平均宽度(width / 7)加2, 另加20
        int rowHeight = width / 7 + 2;
        int totalHeight = rowHeight * 11 + 20;
        jx_schedule_detail_recyclerview.getLayoutParams().height = totalHeight;
        jx_schedule_detail_recyclerview.setHasFixedSize(true);
        jx_schedule_detail_recyclerview.setLayoutManager(gridLayoutManager);
        jx_schedule_detail_recyclerview.addItemDecoration(new DividerGridItemDecoration(this));
    }

    public void initmPopupWindowView() {
        // 获取自定义布局文件
        View customView = getLayoutInflater().inflate(R.layout.jx_teacher_classes_pop_window, null, false);

        // 创建PopupWindow实例
        if (popupWindow == null) {
            // The window is created on the first call and reused afterwards.
            popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setOutsideTouchable(true);
        // 自定义view添加点击事件
        GridView gv_classes = (GridView) customView.findViewById(R.id.gv_classes);
        // The class grid gets an adapter only once class data exists.
        if (classList != null && classList.getClasses() != null) {
            TeacherSelectClassesAdapter classAdapter = new TeacherSelectClassesAdapter(this, classList.getClasses()) {
                @Override
                public void clickBt(int position) {
                    // A choice closes the popup, unchecks the selector, copies the chosen class's
                    // id, name and timetable id, and shows the name on the selector.
                    super.clickBt(position);
                    popupWindow.dismiss();
                    cb_classes_select.setChecked(false);
                    classId = classList.getClasses().get(position).getId();
                    className = classList.getClasses().get(position).getName();
                    courseId = classList.getClasses().get(position).getCourseId();
                    cb_classes_select.setTextSize(17);
                    cb_classes_select.setText(className);
                    // The reload goes through mHandler, so handleMessage sets classId again and
                    // requests the schedule.
                    Message msg = Message.obtain();
                    msg.what = MSG_WHAT_UPDATE_CLASS;
                    msg.obj = classId;
                    mHandler.sendMessage(msg);
                }
            };

            gv_classes.setAdapter(classAdapter);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops any queued class-switch message so it cannot request a schedule after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        closeDialog();
        EventBus.getDefault().unregister(this);
    }

    //设置课程表
    public void onEvent(Intent intent) {
        // An EventBus Intent event replaces the class and reloads its schedule; its from_type also
        // decides whether the next class-list result keeps this class.
        fromType = intent.getIntExtra("from_type", 0);
        classId = intent.getStringExtra("classId");
        className = intent.getStringExtra("className");
        getSchedule();
    }


    @Override
    public void onGetResult(String tag, String apiCode, JSONObject object, int resultCode) {
        // The dialog is closed before any branch, so both success and failure dismiss it.
        closeDialog();
        // Any non-zero code or a null body only shows a network-error toast.
        if (resultCode == 0 && (object != null)) {
            try {
                if ("100305".equals(apiCode)) {
                    ArrayList<ScheduleTeacherClassListBean> scheduleListBeen = new ArrayList<>();

                    ScheduleTeacherClassList list = JsonParser.parseObject(object.toString(), ScheduleTeacherClassList.class);
                    // A teacher with no classes at all sees the empty state and the chain stops.
                    if (list == null || list.getClasses() == null || list.getClasses().size() <= 0) {
                       emptyData();
                        return;
                    }
                    for (ScheduleTeacherClassListBean item : list.getClasses()) {
                        // Keeps classes of type 1. setClasses is called only when a class matches,
                        // so with no match classList keeps what it held before.
                        if (item.getType() == 1) { // 这里是已设置班级课程表的班级，便于老师选择
                            scheduleListBeen.add(item);
                            item.getId();//没有用
                            classList.setClasses(scheduleListBeen);
                        }
                    }

                    if (classList.getClasses() != null && classList.getClasses().size() > 0) {
                        // Unless the class came from the intent or an event, the first class
                        // becomes current, along with its name and timetable id.
                        if (fromType != 2) {//默认选中第一个班级
                            className = classList.getClasses().get(0).getName();
                            courseId = classList.getClasses().get(0).getCourseId();
                            classId = classList.getClasses().get(0).getId();
                        }

                        cb_classes_select.setText(className);
                        getSchedule(); // 获取课程表
                    } else {
                        emptyData();

                    }
                    // After the first class-list result, later ones fall back to choosing the
                    // first class.
                    fromType = 1;
                    // 获取课程
                } else if ("100304".equals(apiCode)) {
                    ScheduleCoursesList coursesList = JsonParser.parseObject(object.toString(), ScheduleCoursesList.class);
                    if (coursesList == null || coursesList.getCourses() == null || coursesList.getCourses().size() < 0) {
                        return;
                    }
                    AppLogger.debug("[app]",object.toString());
                   ArrayList<ScheduleCoursesListBean> list = coursesList.getCourses();
                   AppLogger.debug("[app]",list.toString());

                    // A non-empty catalog is cached in Utils, so later loads skip this request;
                    // the chain then continues by role.
                    if (list.size() > 0) {
                        Utils.setScheduleCoursesList(list);

                        Utils.initCourcesMap(list);

                        if(userType == 1){ //老师
                            getTeacherClass();
                        }else{
                            getSchedule();
                        }
                    }
                    else{
                        // An empty catalog ends the chain in the empty state with a toast.
                        emptyData();
                        ToastUtil.showToast(this,"\u83b7\u53d6\u8bfe\u7a0b\u6570\u636e\u5931\u8d25\uff01");
                    }
                    //获取课程表
                } else if ("100303".equals(apiCode)) {
                    ScheduleList scheduleList = JsonParser.parseObject(object.toString(), ScheduleList.class);
                    // A missing or empty timetable shows the empty state and leaves the grid
                    // unchanged.
                    if (scheduleList == null || scheduleList.getTimetable() == null || scheduleList.getTimetable().size() <= 0) {
                        emptyData();
                        return;
                    }
                    ArrayList<ScheduleListBean> list = scheduleList.getTimetable();

                    AppLogger.debug(TAG, list.toString());
                    haveData();
                    // The grid combines the timetable rows with the cached course catalog.
                    adapter.setList(list, Utils.getScheduleCoursesList());
                    adapter.notifyDataSetChanged();

                    // The tip needs both a modifier name and a positive time; otherwise it stays
                    // hidden.
                    if(scheduleList.getLastModifyName() != null && scheduleList.getLastModifyTime() > 0){
                        updateScheduleTextView(scheduleList.getLastModifyName(), scheduleList.getLastModifyTime(), scheduleList.getUserType());
                    }else{
                        hideScheduleTextView();
                    }
                    // Only a non-empty schedule id replaces courseId, so an earlier id survives a
                    // response without one.
                    if(scheduleList.getId() != null && !scheduleList.getId().equals(""))
                        courseId = scheduleList.getId();
                    cb_classes_select.setText(className);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeDialog();
        } else {
            ToastUtil.showToast(this, "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5...");
        }
    }

    /**
     * @description 获取屏幕宽高
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    @SuppressWarnings("deprecation")
    private void getScreenSizeFROYO() {
        // Both paths store the full display size in width and height.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
    }

    /**
     * @description 获取屏幕宽高
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        height = outSize.y;
        width = outSize.x;
    }

}
