/*
 * Lets the user pick message recipients from a contact book and hands the choice back through
 * ContactsCache. onCreate reads the extras, builds the views and then loads: groups checked
 * earlier seed a ContactsSelection, the contact book is requested from the server, and a task
 * unpacks, groups, marks and sorts it before a handler message (what 1) binds it to the expandable
 * list. Which grouping, title, search bar, limit and role tabs apply is chosen by pkName together
 * with groupType and fromType. Taps on contacts and search results, and the check-all box, change
 * the selection and then run updateCheckAllState. Confirm, or back in one package, writes
 * groupList and the counts to ContactsCache.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AnimatedExpandableListView;
import cn.teltaren.xxt.adapter.ContactSearchAdapter;
import cn.teltaren.xxt.adapter.GroupContactsAdapterMsgnotify;
import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.api.callback.ContactsCallBack;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.ContactsGrouper;
import cn.teltaren.xxt.util.ContactsSelection;
import cn.teltaren.xxt.util.ContextUtil;
import app.contacts.sort.ContactsPinyinComparator;
import cn.teltaren.xxt.view.CharacterParser;
import cn.teltaren.xxt.R;

import async.task.BackgroundTask;
import async.task.TaskExecutor;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact picker for message notices: groups contacts by the installed package (pkName), tracks
 * checked contacts and groups in a ContactsSelection, and hands the result back through
 * ContactsCache.
 */
public class ContactsActivityMsgnotifyFJ extends XXTBaseActivity implements View.OnClickListener, ResultCallback,
        ResultZipCallback, ContactsCallBack {
    /** 通知类型：发送对象选择 */
    private static final int FROM_TYPE_SEND = 1;
    /** 通知类型：通知记录 */
    private static final int FROM_TYPE_RECORD = 2;
    /** 通知类型：其它情况 */
    private static final int FROM_TYPE_OTHER = 3;
    /**
     * Recipient limit that blocks confirm for the packages not named in the send branch of
     * onClick, counted with countSelectedContacts.
     */
    private static final int MAX_SELECT_COUNT = 300;
    /**
     * Chunk size in bytes used by AnalyzeContactsTask when reading the gzip stream; a read may
     * fill less than this, so only the returned count is copied.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Set in loadGroups; applyContacts uses it to turn each contact name into the pinyin that the
     * groups are sorted by.
     */
    private CharacterParser characterParser;

    /**
     * Set to this activity in initViews, which runs before loadGroups passes it to the request and
     * grouping calls.
     */
    Context context;
    /**
     * User id from the inherited role, sent with the contact book request.
     */
    int userId;

    List<ContactsInformation> contactsInformationList = null;

    ContactsBean contactsBean;

    /** grouped contacts listed in ExpandableListView. */
    private List<ContactsGroups> groupList;

    private ArrayList<ContactsGroups> tempGroups = new ArrayList<ContactsGroups>();

    /**
     * Groups produced by applyContacts; ContactsHandler makes them the live groupList. For the two
     * packages with role tabs it holds the parent groups followed by the teacher groups.
     */
    ArrayList<ContactsGroups> selectedGroups = new ArrayList<ContactsGroups>();

    /**
     * Filled only by applyContacts in send mode for the two packages with role tabs; otherwise
     * both stay empty, which also leaves the sort-header loops in applyContacts with nothing to
     * walk.
     */
    ArrayList<ContactsGroups> parentGroups = new ArrayList<ContactsGroups>();
    ArrayList<ContactsGroups> teacherGroups = new ArrayList<ContactsGroups>();

    /** 所有分组人数总和 */
    private int totalCount = 0;
    /**
     * 1 teacher, 2 parent, 20 class, as the extras note; -1 when no extra is given. For the two
     * tabbed packages it is forced to 2 and afterwards follows the selected tab.
     */
    int groupType = -1;
    /**
     * Defaults to send when the extra is missing; it chooses the title in initViews, the filter in
     * loadGroups and the grouping in applyContacts.
     */
    private int fromType = FROM_TYPE_SEND;

    /**
     * Holds which contacts and groups are checked and the running checked count; built in
     * loadGroups from the cached groups, so a reopened picker starts with the earlier choices.
     */
    ContactsSelection selection;
    private ContactsSelection savedSelection;
    private ContactsSelection tempSelection;

    private RelativeLayout addHorizonLayout;
    private TextView titleText, checkedCountText;
    RadioGroup roleRadioGroup;// 选择查看家长 教师的单选按钮
    RadioButton parentRadio, teacherRadio;
    LinearLayout checkedLine;
    View parentLine, teacherLine;

    /**
     * Looked up in ContactsHandler, together with its click listener, rather than in initViews.
     */
    CheckBox checkAllBox;

    AnimatedExpandableListView expandableListView;

    /**
     * Created in ContactsHandler and null until then, which the tab listener and ContactsRunnable
     * check before using it.
     */
    GroupContactsAdapterMsgnotify groupAdapter = null;

    /**
     * Created with the activity, so messages run on the thread that built the activity;
     * applyContacts posts what 1 to it from the task side.
     */
    Handler handler = new ContactsHandler(this);
    /**
     * Redraw step that can be posted to the handler; it does nothing while the adapter is still
     * null.
     */
    Runnable refreshRunnable = new ContactsRunnable(this);

    /**
     * Copied from allParentChecked on confirm in the teacher package and stored by saveSelection
     * as the all-checked flag.
     */
    boolean confirmedAllChecked = false;
    /**
     * Check-all state for parents (allParentChecked) and teachers (allSubChecked); the check-all
     * click flips them, and contact and group toggles recompute them.
     */
    boolean allParentChecked = false;
    boolean allSubChecked = false;

    private ListView searchListView;
    ContactSearchAdapter searchAdapter;
    private ImageButton backButton;
    private Button confirmButton;
    LinearLayout contactsLayout, searchResultLayout;
    SearchEditText searchEdit;
    TextView searchHintText;

    private View searchLayout;
    private TextView pointCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts_activity_msgnotify_fj);
        // Order matters: readArguments sets groupType, fromType and userId, initViews sets context
        // and the views those values shape, and only then does loadGroups start the request that
        // uses them.
        readArguments();
        initViews();
        loadGroups();
    }

    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("groupType")) {// 1教师 2家长 20 班级
                groupType = bundle.getInt("groupType");
            }
            if (bundle.containsKey("fromType")) {// 来自哪里
                fromType = bundle.getInt("fromType");
            }
        }
        // These two packages always start on parents whatever the extra said; the tab listener
        // changes groupType later.
        if ("cn.teltaren.xxt".equals(pkName) || "cn.teltaren.xxt.android.teacher".equals(pkName)) {
            groupType = 2;
        }
        contactsInformationList = new ArrayList<ContactsInformation>();
        // role and pkName come from the base activity.
        userId = role.getUserId();
    }

    private void loadGroups() {
        characterParser = CharacterParser.getInstance();
        groupList = new ArrayList<ContactsGroups>();
        // Starts from the groups stored by an earlier saveSelection, so the choice made last time
        // is checked again.
        groupList.addAll(ContactsCache.getInstance().getCheckedGroups());
        int size = groupList.size();
        if (fromType == FROM_TYPE_SEND) {
            // Walks backwards so removing an item does not shift the ones still to be visited.
            // Example: cached types [1, 2, 20] with groupType 2 in the guangdong package drop
            // index 2, then index 0, leaving [2].
            for (int i = size - 1; i >= 0; i--) {
                ContactsGroups group = groupList.get(i);
                if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
                    if (group.getType() != groupType) {
                        groupList.remove(group);
                    }
                } else if ("com.kuaike.app".equals(pkName) || "cn.teltaren.xxt.zhejiang".equals(pkName)) {
                    // In these two packages class mode (20) keeps parent groups, since 20 is
                    // compared as 2.
                    int type = groupType;
                    if (type == 20)
                        type = 2;
                    if (group.getType() != type) {
                        groupList.remove(group);
                    }
                } else {
                    // Every other package keeps teacher and parent groups and drops any other
                    // type.
                    if (group.getType() != 2 && group.getType() != 1) {
                        groupList.remove(group);
                    }
                }

            }
        } else if (fromType == FROM_TYPE_RECORD) {
        } else if (fromType == FROM_TYPE_OTHER) {
        }
        // The selection knows only the cached checked groups; markCheckedState later uses it to
        // flag the freshly downloaded contacts.
        selection = new ContactsSelection(groupList);
        // The task only hands requestContactsList back to the UI thread; the answer arrives in
        // onContactsResult or onGetResultZip.
        AssembleContactsTask assembleTask = new AssembleContactsTask(ContactsActivityMsgnotifyFJ.this, "assembleContactsTask");
        TaskExecutor.getInstance().execute(assembleTask);// 任务调度
        if (groupType == 1 && "cn.teltaren.xxt.guangdong".equals(pkName)) {// 广东发给教师时，查询短信点数
            // Both listener arguments are this activity, so the point counts come back through
            // onGetResult.
            ApiRequestManager.getInstance(this).requestSmsPointCount(this, this);
        }
    }

    /**
     * Guangdong downloads through ContactsCallBack and answers in onContactsResult; all
     * others answer in onGetResultZip through ResultZipCallback. The casts choose which overload is
     * used.
     */
    final void requestContactsList() {
        // The same command and type parameters go to both download calls.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", "10021");
        map.put("type", "1");
        if (pkName.equals("cn.teltaren.xxt.guangdong")) {
            ApiRequestManager.getInstance(this).fetchContacts((Map) map, userId, context, (ContactsCallBack) this);
        } else {
            ApiRequestManager.getInstance(this).fetchContactsZip((Map) map, userId, context, (ResultZipCallback) this);
        }
    }

    /**
     * Writes the checked groups, the selection's checked count and the all-checked flag into
     * ContactsCache, where loadGroups reads them next time. Without a groupList the cache is
     * cleared and every count is set to 0.
     */
    private void saveSelection() {
        if (groupList != null) {
            ContactsCache.getInstance().setCheckedGroups(groupList);
            ContactsCache.getInstance().setCheckedCount(selection.getCheckedCount());
            ContactsCache.getInstance().setAllChecked(confirmedAllChecked);
        } else {
            ContactsCache.getInstance().clear();
            selection.setCheckedCount(0);
            ContactsCache.getInstance().setCheckedCount(0);
            ContactsCache.getInstance().setAllChecked(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 初始化控件并显示通讯录加载进度
     * */
    private void initViews() {
        context = this;
        // The dialog stays open until ContactsHandler closes it while binding the grouped
        // contacts.
        DialogUtil.showProgressDialog(context, "正在加载通讯录...");
        backButton = (ImageButton) findViewById(R.id.contacts_chose_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.contacts_name);
        // In send mode the three package names below get a title per groupType (class, parent,
        // teacher) and all others a fixed text; record and other modes show the contact book
        // title.
        if (fromType == FROM_TYPE_SEND) {
            if ("cn.teltaren.xxt.guangdong".equals(pkName) || "cn.teltaren.xxt.zhejiang".equals(pkName) || "com.kuaike.app".equals(pkName)) {
                if (groupType == 20) {// 班级
                    titleText.setText(R.string.msg_notify_send_to_class);
                } else if (groupType == 2) {// 家长
                    titleText.setText(R.string.msg_notify_send_to_person);
                } else if (groupType == 1) {// 老师
                    titleText.setText(R.string.msg_notify_send_to_teacher);
                }
            } else {
                titleText.setText("选择接收对象");
            }
        } else if (fromType == FROM_TYPE_RECORD || fromType == FROM_TYPE_OTHER) {
            titleText.setText("通讯录");
        }

        confirmButton = (Button) findViewById(R.id.contacts_chose_confirm);
        confirmButton.setOnClickListener(this);
        searchListView = (ListView) findViewById(R.id.search_listview);
        searchAdapter = new ContactSearchAdapter(this, 1, handler);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new ContactsItemClickListener(this));// 列表的点击事件
        searchResultLayout = (LinearLayout) findViewById(R.id.search_layout);// 搜索框
        contactsLayout = (LinearLayout) findViewById(R.id.contacts_layout);// 通讯录
        searchLayout = findViewById(R.id.contacts_search_layout);// 搜索输入框
        pointCountText = (TextView) findViewById(R.id.msg_point_count_text_view);// 点数
        searchEdit = (SearchEditText) findViewById(R.id.contacts_search_edit);
        searchHintText = (TextView) findViewById(R.id.contacts_search_hint_text_view);
        // Class mode hides the search bar and the point count; teacher mode shows search, plus the
        // point count in the guangdong package; any other type shows search without points.
        if ("cn.teltaren.xxt.guangdong".equals(pkName) || "cn.teltaren.xxt.zhejiang".equals(pkName) || "com.kuaike.app".equals(pkName)) {
            if (groupType == 20) {// 班级
                searchLayout.setVisibility(View.GONE);// 文字输入框
                pointCountText.setVisibility(View.GONE);// 隐藏点数
            } else if (groupType == 1) {// 老师
                searchLayout.setVisibility(View.VISIBLE);// 显示搜索输入框
                if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
                    pointCountText.setVisibility(View.VISIBLE);// 显示点数
                    // Passing -1 as the second count makes showPointCount show only the first part
                    // until onGetResult supplies real values.
                    showPointCount(0, -1);// 点数默认值为0
                }
            } else {// 其它
                searchLayout.setVisibility(View.VISIBLE);
                pointCountText.setVisibility(View.GONE);// 隐藏点数
            }
        } else {
            searchEdit.setVisibility(View.VISIBLE);// 显示输入框
        }
        // Hides the soft keyboard so it does not open over the list when the screen starts.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.addTextChangedListener(new ContactsSearchWatcher(this));

        addHorizonLayout = (RelativeLayout) findViewById(R.id.add_horizon_layout);// 绑定下方小布局分类
        addHorizonLayout.setVisibility(View.VISIBLE);
        checkedCountText = (TextView) findViewById(R.id.check_contacts_countTv);// 已选择多少人
        expandableListView = (AnimatedExpandableListView) findViewById(R.id.contacts_expandaList_view);// 通讯录的列表
        expandableListView.setOnGroupClickListener(new ContactsGroupClickListener(this));// 绑定组点击事件
        expandableListView.setOnChildClickListener(new ContactsChildClickListener(this));// 绑定子项点击事件
        // Only these two packages get the parent and teacher tabs; shownGroups checks
        // roleRadioGroup to know whether they exist.
        if ("cn.teltaren.xxt".equals(pkName) || "cn.teltaren.xxt.android.teacher".equals(pkName)) {
            initRoleViews();
        }
    }

    private void initRoleViews() {
        roleRadioGroup = (RadioGroup) findViewById(R.id.rg_select_type);
        parentRadio = (RadioButton) findViewById(R.id.rb_parent);
        teacherRadio = (RadioButton) findViewById(R.id.rb_teacher);
        checkedLine = (LinearLayout) findViewById(R.id.ll_checked_line);
        parentLine = findViewById(R.id.view_parent_line);
        teacherLine = findViewById(R.id.view_teacher_line);
        // The group listener switches groupType and the shown groups; the parent button's own
        // listener moves the underline.
        roleRadioGroup.setOnCheckedChangeListener(new ParentTypeCheckListener(this));
        parentRadio.setOnCheckedChangeListener(new TeacherTypeCheckListener(this));
        // Checking parents here fires both listeners before any adapter exists, so at this point
        // only groupType (2) and the underline change.
        parentRadio.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Check-all acts on the role in groupType: parents for 2, teachers for 1. Any other value
        // changes no selection before the state refresh.
        if (id == R.id.check_all_check) {
            if (groupType == 2) {
                // Turning off: each parent group leaves the selection and the checked count is
                // recounted over groupList, or set to 0 when groupList is empty.
                if (allParentChecked) {
                    allParentChecked = false;
                    for (ContactsGroups group : parentGroups) {
                        selection.removeGroup(group);
                    }
                    if (groupList != null && groupList.size() > 0) {
                        selection.setCheckedCount(selection.countChecked(groupList));
                    } else {
                        selection.setCheckedCount(0);
                    }
                } else {
                    allParentChecked = true;
                    // Turning on: parent groups already in groupList are removed first, then every
                    // parent group is added, so each one is added from an unchecked state.
                    if (groupList != null && groupList.size() > 0) {
                        int size = groupList.size();
                        for (int i = size - 1; i > -1; i--) {
                            ContactsGroups group = groupList.get(i);
                            if (group.getType() == 2) {
                                selection.removeGroup(group);
                            }
                        }
                    }
                    for (ContactsGroups group : parentGroups) {
                        selection.addGroup(group);
                    }
                }
            } else if (groupType == 1) {
                // Same steps for teachers, driven by allSubChecked and teacherGroups.
                if (allSubChecked) {
                    allSubChecked = false;
                    for (ContactsGroups group : teacherGroups) {
                        selection.removeGroup(group);
                    }
                    if (groupList != null && groupList.size() > 0) {
                        selection.setCheckedCount(selection.countChecked(groupList));
                    } else {
                        selection.setCheckedCount(0);
                    }
                } else {
                    allSubChecked = true;
                    if (groupList != null && groupList.size() != 0) {
                        int size = groupList.size();
                        for (int i = size - 1; i > -1; i--) {
                            ContactsGroups group = groupList.get(i);
                            if (group.getType() == 1) {
                                selection.removeGroup(group);
                            }
                        }
                    }
                    for (ContactsGroups group : teacherGroups) {
                        selection.addGroup(group);
                    }
                }
            }
            updateCheckAllState();
        } else if (id == R.id.contacts_chose_back) {
            // Back stores the choice only in the teacher package and only when nothing is checked,
            // so an emptied selection replaces the cached one; in every other case the screen
            // closes without saving.
            if ("cn.teltaren.xxt.android.teacher".equals(pkName) && selection.getCheckedCount() <= 0) {
                setResult(RESULT_OK, null);
                saveSelection();
            }
            finish();
        } else if (id == R.id.contacts_chose_confirm) {

            if (fromType == FROM_TYPE_SEND) {
                if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
                    if (groupType == 2 || groupType == 1) {
                        if (selection.getCheckedCount() > MAX_SELECT_COUNT) {
                        }
                    }
                } else if ("cn.teltaren.xxt.zhejiang".equals(pkName)) {
                } else if ("cn.teltaren.xxt.android.teacher".equals(pkName)) {
                    // The teacher package refuses to confirm with nothing checked, and remembers
                    // whether check-all for parents was on.
                    if (selection.getCheckedCount() <= 0) {
                        Toast.makeText(getApplicationContext(), "您未选中任何联系人，请重新选择", Toast.LENGTH_LONG).show();
                        return;
                    }
                    confirmedAllChecked = allParentChecked;
                } else if (!"com.kuaike.app".equals(pkName)) {
                    // Packages not named above are held to MAX_SELECT_COUNT people. For example,
                    // 301 checked shows the toast and the screen stays open.
                    int sendTotalCount = countSelectedContacts();
                    if (sendTotalCount > MAX_SELECT_COUNT) {
                        Toast.makeText(context, "单选人数已超出限制", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else if (fromType == FROM_TYPE_RECORD) {

            } else if (fromType == FROM_TYPE_OTHER) {

            }
            // A confirm that passes its package's checks saves the selection to the cache and
            // closes.
            setResult(RESULT_OK, null);
            saveSelection();
            finish();
        }
    }

    /**
     * 计算选择了多少个人
     */
    private int countSelectedContacts() {
        int count = 0;
        for (ContactsGroups group : groupList) {
            // Groups whose whole-group flag is set are skipped, so only contacts checked one by
            // one add up. Example: a checked group of 30 plus another group with 4 checked
            // contacts gives 4.
            if (!group.isCheckGroup()) {
                count += group.getCheckedContactsCount();
            }
        }
        return count;
    }

    @Override
    public void onContactsResult(String url, ContactsBean contactsBean, int errorCode) {
        // Any errorCode other than 1 goes ahead: a broadcast asks for a member count update, the
        // stored group list is reloaded into BaseApplication, and the bean is grouped on a task.
        if (errorCode != 1) {
            GlobalState.updateMemberCount = 1;
            Intent updateIntent = new Intent();
            updateIntent.setAction("cn.teltaren.xxt.guangdong.updatemembercount");
            ContextUtil.getAppContext(context).sendBroadcast(updateIntent);
            try {
                // A database failure is only printed; grouping still goes on.
                BaseApplication.setMcontactsgrouplist(ContactsDBHelper.getInstance(ContactsActivityMsgnotifyFJ.this).querygroup3());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            ReassembleContactsTask assembledTask = new ReassembleContactsTask(ContactsActivityMsgnotifyFJ.this, "assembleContactsTask",
                    contactsBean);
            TaskExecutor.getInstance().execute(assembledTask);
        }
    }

    /**
     * 更新checkAll 按钮状态、标题等
     */
    final void updateCheckAllState() {
        // For parents the box is on when the checked parent-type count equals the count taken over
        // parentGroups, or when the total checked equals the sum built from teacherGroups;
        // teachers use the matching test on type 1.
        if (groupType == 2) {
            boolean parentChecked = selection.countCheckedOfType(2) == selection.countCheckedGroups(parentGroups)
                    || (selection.getCheckedCount() == selection.countChecked(teacherGroups) + selection.countChecked(teacherGroups)) ? true
                    : false;
            checkAllBox.setChecked(parentChecked);
        } else if (groupType == 1) {
            boolean teacherChecked = selection.countCheckedOfType(1) == selection.countCheckedGroups(teacherGroups)
                    || (selection.getCheckedCount() == selection.countChecked(teacherGroups) + selection.countChecked(teacherGroups)) ? true : false;
            checkAllBox.setChecked(teacherChecked);
        }
        // Also refreshes the count text and redraws the list, so callers do not have to.
        updateCountText();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Toggle the state of a contact.
     * 
     * @param parentGroup
     *            group containing the contact
     * @param contact
     *            selected contact
     */
    public void toggleContact(ContactsGroups parentGroup, ContactsInformation contact) {
        // Unchecking a contact always turns check-all off for the current role.
        if (contact.isCheck()) {
            selection.removeContact(parentGroup, contact);
            checkAllBox.setChecked(false);
            if (groupType == 2) {
                allParentChecked = false;
            } else if (groupType == 1) {
                allSubChecked = false;
            }
        } else {
            // After checking, the check-all box and the role's flag follow the same test that
            // updateCheckAllState applies.
            selection.addContact(parentGroup, contact);
            if (groupType == 2) {
                boolean parentChecked = selection.countCheckedOfType(2) == 
                             selection.countCheckedGroups(parentGroups) 
                        ||  (selection.getCheckedCount() == 
                               selection.countChecked(teacherGroups) + selection.countChecked(teacherGroups)) ? true : false;

                if (parentChecked) {
                    checkAllBox.setChecked(true);
                    allParentChecked = true;
                } else {
                    checkAllBox.setChecked(false);
                    allParentChecked = false;
                }
            } else if (groupType == 1) {
                boolean teacherChecked = selection.countCheckedOfType(1) == 
                            selection.countCheckedGroups(teacherGroups) ||
                            (selection.getCheckedCount() == selection.countCheckedGroups(teacherGroups) + selection.countCheckedGroups(teacherGroups)) ? true
                                : false;
                if (teacherChecked) {
                    checkAllBox.setChecked(true);
                    allSubChecked = true;
                } else {
                    checkAllBox.setChecked(false);
                    allSubChecked = false;
                }
            }
        }
        // Runs the box test again and refreshes the count text and the list.
        updateCheckAllState();// 联系人是否被勾选
    }

    /**
     * Use this method to check/uncheck a group.
     * 
     * @param group
     *            group to toggle
     */
    public void toggleGroup(ContactsGroups group) {
        // Works like toggleContact at group level: removing the group clears check-all for the
        // current role, and adding it re-runs the role test.
        if (group.isCheckGroup()) {
            selection.removeGroup(group);
            checkAllBox.setChecked(false);
            if (groupType == 2) {
                allParentChecked = false;
            } else if (groupType == 1) {
                allSubChecked = false;
            }
        } else {
            selection.addGroup(group);
            if (groupType == 2) {
                boolean parentChecked = selection.countCheckedOfType(2) == selection.countCheckedGroups(parentGroups)
                        || (selection.getCheckedCount() == selection.countChecked(teacherGroups) + selection.countChecked(teacherGroups)) ? true
                        : false;
                if (parentChecked) {
                    checkAllBox.setChecked(true);
                    allParentChecked = true;
                } else {
                    checkAllBox.setChecked(false);
                    allParentChecked = false;
                }
            } else if (groupType == 1) {
                boolean teacherChecked = selection.countCheckedOfType(1) == selection.countCheckedGroups(teacherGroups)
                        || (selection.getCheckedCount() == selection.countCheckedGroups(teacherGroups) + selection
                                .countCheckedGroups(teacherGroups)) ? true : false;
                if (teacherChecked) {
                    checkAllBox.setChecked(true);
                    allSubChecked = true;
                } else {
                    checkAllBox.setChecked(false);
                    allSubChecked = false;
                }
            }
        }
        updateCheckAllState();
    }

    /**
     * Turns a downloaded contact book into groups, marks what the selection already holds, sorts
     * the contacts and flags sort headers, then posts what 1 so the handler binds the result.
     * ReassembleContactsTask and AnalyzeContactsTask call it.
     */
    private void applyContacts(ContactsBean contactsBean) {
        int type = groupType;
        // Class mode is grouped as parents in the branches that use type; the guangdong send
        // branch passes groupType unchanged.
        if (type == 20) {// 班级按2处理
            type = 2;
        }
        if (fromType == FROM_TYPE_SEND) {
            if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByGroup(groupType));// 将通讯录设置进去
            } else if ("com.kuaike.app".equals(pkName)) {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(type));
            } else if ("cn.teltaren.xxt.zhejiang".equals(pkName)) {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByClass(type));
            } else if ("cn.teltaren.xxt.android.teacher".equals(pkName) || "cn.teltaren.xxt".equals(pkName)) {
                // Parents and teachers are kept apart for the tabs and are also appended to
                // selectedGroups, parents first.
                parentGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(2));
                teacherGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(1));
                selectedGroups.addAll(parentGroups);
                selectedGroups.addAll(teacherGroups);
            } else {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(2));
                selectedGroups.addAll(ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(1)));
            }
        } else if (fromType == FROM_TYPE_RECORD) {
            // Record mode groups by role; zhejiang adds the role-1 groups only when the user's own
            // type is 2. Packages not listed here keep selectedGroups as it was.
            if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByRole(2));
            } else if ("cn.teltaren.xxt.zhejiang".equals(pkName)) {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByRole(2));
                if (role.getUserType() == 2) {
                    selectedGroups.addAll(ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByRole(
                            1)));
                }
            } else if ("cn.teltaren.xxt.android.teacher".equals(pkName) || "cn.teltaren.xxt".equals(pkName)) {
                selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByRole(2));
                selectedGroups.addAll(ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByRole(1)));
            }
        } else if (fromType == FROM_TYPE_OTHER) {
            selectedGroups = ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(2));
            selectedGroups.addAll(ContactsGrouper.group(contactsBean, context, new ContactsGrouper.GrouperByType(1)));
        }
        // Must run before the loop below, because it sets each group's count and checked count and
        // adds to the selection's total.
        markCheckedState(selectedGroups, groupType, selection);
        for (ContactsGroups group : selectedGroups) {
            // totalCount sums getCount over every group, using the value markCheckedState has just
            // set.
            totalCount += group.getCount();
            List<ContactsInformation> cons = group.getContactsGroupsList();
            for (ContactsInformation con : cons) {                          // 为每个contact添加拼音
                // The pinyin of each name is stored first because ContactsPinyinComparator sorts
                // on it.
                con.setPinyin(characterParser.getSelling(con.getName()));
            }
            Collections.sort(cons, new ContactsPinyinComparator());          // 按拼音对contact进行排序
        }

        // Sort headers: in each group the first contact with a sort key shows it, and a later one
        // shows it only when its key differs from the last non-null key. Example: keys A, A, null,
        // B give true, false, untouched, true.
        for (ContactsGroups contactParent : parentGroups) {
            String content = "";
            for (Iterator<ContactsInformation> iter2 = contactParent.getContactsGroupsList().iterator(); iter2.hasNext();) {

                ContactsInformation contacts = iter2.next();
                if (content != null && contacts.getContactSort() != null) {
                    if (content.equals("")) {
                        contacts.setShowSort(true);
                    } else if (!content.equals(contacts.getContactSort())) {
                        contacts.setShowSort(true);
                    } else {
                        contacts.setShowSort(false);
                    }
                    content = contacts.getContactSort();
                }
            }
        }
        // Same header pass for the teacher groups.
        for (ContactsGroups contactGroup : teacherGroups) {
            String content = "";
            for (Iterator<ContactsInformation> iter = contactGroup.getContactsGroupsList().iterator(); iter.hasNext();) {

                ContactsInformation contacts = iter.next();
                if (content != null && contacts.getContactSort() != null) {
                    if (content.equals("")) {
                        contacts.setShowSort(true);
                    } else if (!content.equals(contacts.getContactSort())) {
                        contacts.setShowSort(true);
                    } else {
                        contacts.setShowSort(false);
                    }
                    content = contacts.getContactSort();
                }
            }
        }
        // what 1 is the only message ContactsHandler acts on.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Determine the checked state of each contact and group and update the
     * checked counts of the selection.
     */
    private void markCheckedState(ArrayList<ContactsGroups> selectedGroups, int type, ContactsSelection selection) {
        for (ContactsGroups group : selectedGroups) {
            int count = 0;
            List<ContactsInformation> list = group.getContactsGroupsList();
            // Each contact's check flag is reset from the selection, and count tallies how many
            // contacts are checked.
            for (ContactsInformation con : list) {
                if (selection.isContactChecked(con)) {
                    con.setCheck(true);
                    ++count;
                } else {
                    con.setCheck(false);
                }
            }
            if (selection.isGroupChecked(group)) {
                group.setCheckGroup(true);
            } else {
                group.setCheckGroup(false);
            }

            // In the guangdong package's class mode a checked group counts as all its members and
            // an unchecked one as none; for example, a checked class of 40 adds 40 to the
            // selection's total.
            if (type == 20 && "cn.teltaren.xxt.guangdong".equals(pkName)) {
                if (group.isCheckGroup()) {
                    group.setCheckedContactsCount(group.getCount());
                    int checkedCount = selection.getCheckedCount();
                    selection.setCheckedCount(checkedCount + group.getCount());
                } else {
                    group.setCheckedContactsCount(0);
                }
            } else {
                // Everywhere else the group size is reset to its list length and only the checked
                // contacts are added; a group of 25 with 3 checked adds 3.
                group.setCount(list.size());
                group.setCheckedContactsCount(count);
                selection.setCheckedCount(selection.getCheckedCount() + count);
            }
        }
    }

    @Override
    public void onGetResultZip(String url, String result, byte[] zipResult, int errorcode) {
        // Only an errorcode other than 1 with a body is unpacked; the plain result string is not
        // used here.
        if (errorcode != 1 && zipResult != null) {
            analyzeContacts(zipResult, errorcode);
        }
    }

    private void analyzeContacts(byte[] zipResult, int errorcode) {
        AnalyzeContactsTask analyzeTask = new AnalyzeContactsTask(this, "analyticalContactsTask", zipResult);
        TaskExecutor.getInstance().execute(analyzeTask);
    }

    /**
     * Parses the JSON text with Gson; any parse error is swallowed and null is returned, which
     * AnalyzeContactsTask treats as nothing to apply.
     */
    static ContactsBean parseContactsBean(String result) {
        Gson gsonResult = new Gson();
        ContactsBean contactsBean = null;
        try {
            contactsBean = gsonResult.fromJson(result, ContactsBean.class);
            LogUtil.showLog("ContactsActivityMsgnotify", "通讯录数据==" + result);
        } catch (Exception e) {
        }
        return contactsBean;
    }

    /**
     * 更新已选中人数
     */
    final void updateCountText() {
        // Class mode in these three package names counts checked groups, e.g. 已选择（3）个班; every
        // other case counts people.
        if (("cn.teltaren.xxt.guangdong".equals(pkName) || "cn.teltaren.xxt.zhejiang".equals(pkName) || "com.kuaike.app"
                .equals(pkName)) && groupType == 20) {
            checkedCountText.setText("已选择（" + selection.getCheckedGroupCount() + "）个班");
        } else {
            checkedCountText.setText("已选择（" + selection.getCheckedCount() + "）人");
        }

    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject object, int status) {
        // A status of 0 means the request succeeded; after that, a "state" of 1 means the server
        // accepted it.
        if (status == 0) {
            try {
                int ret = object.getInt("state");
                if (ret != 1) {
                    ToastUtil.showToast(context, cmd + " Error Code:" + ret + " " + object.getString("msg"));
                } else {
                    // Command 100212 carries the two point counts passed to showPointCount.
                    if ("100212".equals(cmd)) {
                        showPointCount(object.getInt("outsideSchoolSMS"), object.getInt("otherOperatorSMS"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or a wrong value type in the reply ends in the request-failed
                // toast.
                ToastUtil.showToast(context, R.string.toast_request_fail);
            }
        } else {
            ToastUtil.showToast(context, R.string.toast_msg_get_fail);
        }
    }

    /**
     * Shows the point counts with the numbers in red; a negative second count shows only the first
     * part. Each number is found with indexOf, so its span covers the first place its digits
     * occur, and the second search starts after the first number.
     */
    private void showPointCount(int count, int otherOperatorCount) {
        String countStr = count + "";
        String otherOperatorCountStr = otherOperatorCount + "";
        // Each resource string is a format template that takes the number as text.
        String outsideSchoolPointCount = String.format(getResources().getString(R.string.outside_school_point_count_string), countStr);
        String otherOperatorPointcount = String.format(getResources().getString(R.string.other_operator_point_count_string), otherOperatorCountStr);

        if (otherOperatorCount >= 0) {
            String totalPointCountStr = outsideSchoolPointCount + otherOperatorPointcount;
            int startNumberIndex = totalPointCountStr.indexOf(countStr);
            int endNumberIndex = startNumberIndex + countStr.length();
            int startTwoNumberIndex = totalPointCountStr.indexOf(otherOperatorCountStr, endNumberIndex);
            int endTwoNumberIndex = startTwoNumberIndex + otherOperatorCountStr.length();

            SpannableStringBuilder totalStyle1 = new SpannableStringBuilder(totalPointCountStr);
            totalStyle1.setSpan(new ForegroundColorSpan(Color.RED), startNumberIndex, endNumberIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            totalStyle1.setSpan(new ForegroundColorSpan(Color.RED), startTwoNumberIndex, endTwoNumberIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            pointCountText.setText(totalStyle1);
        } else {
            int startNumberIndex = outsideSchoolPointCount.indexOf(countStr);
            int endNumberIndex = startNumberIndex + countStr.length();

            SpannableStringBuilder totalStyle1 = new SpannableStringBuilder(outsideSchoolPointCount);
            totalStyle1.setSpan(new ForegroundColorSpan(Color.RED), startNumberIndex, endNumberIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            pointCountText.setText(totalStyle1);
        }
    }

    /** The groups shown: by role tab (parents or teachers) where the screen has the tabs, else all. */
    final List<ContactsGroups> shownGroups() {
        if (roleRadioGroup != null) {
            // Any groupType other than 1 shows the parent groups.
            return groupType == 1 ? teacherGroups : parentGroups;
        }
        return groupList;
    }

    /** what 1: the contacts are grouped; they are listed, checked as chosen before. */
    static class ContactsHandler extends Handler {
        private final ContactsActivityMsgnotifyFJ activity;

        ContactsHandler(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            ContactsActivityMsgnotifyFJ a = activity;
            // Ignores other codes and a closing screen, so a late result does not touch views of a
            // finished activity.
            if (msg.what != 1 || a.isFinishing()) {
                return;
            }
            DialogUtil.closeProgressDialog();
            // From here on groupList is the freshly grouped list, which search, click lookups and
            // saveSelection use.
            a.groupList = a.selectedGroups;
            a.checkAllBox = (CheckBox) a.findViewById(R.id.check_all_check);
            a.checkAllBox.setOnClickListener(a);
            a.groupAdapter = new GroupContactsAdapterMsgnotify(a, this, a.groupType);
            // The adapter gets the role's groups when tabs exist, otherwise all of groupList.
            a.groupAdapter.setData(a.shownGroups());
            a.expandableListView.setAdapter(a.groupAdapter);
            a.updateCheckAllState();
        }
    }

    /** Redraws the list and the count. */
    static class ContactsRunnable implements Runnable {
        private final ContactsActivityMsgnotifyFJ activity;

        ContactsRunnable(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The adapter exists only once the contacts are bound, so earlier runs do nothing.
            if (activity.groupAdapter != null) {
                activity.groupAdapter.notifyDataSetChanged();
                activity.updateCountText();
            }
        }
    }

    /** A found contact is checked or unchecked as in its group. */
    static class ContactsItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private final ContactsActivityMsgnotifyFJ activity;

        ContactsItemClickListener(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            ContactsInformation contact = activity.searchAdapter.getItem(position);
            // The first group whose list holds the contact is toggled; a contact found in no group
            // changes nothing.
            for (ContactsGroups group : activity.groupList) {
                if (group.getContactsGroupsList().contains(contact)) {
                    activity.toggleContact(group, contact);
                    activity.searchAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /** Search: the contacts of the listed groups whose name or phone holds the text. */
    static class ContactsSearchWatcher implements android.text.TextWatcher {
        private final ContactsActivityMsgnotifyFJ activity;

        ContactsSearchWatcher(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            ContactsActivityMsgnotifyFJ a = activity;
            // Trimmed text; an empty text yields an empty result and shows the contact list again.
            String text = s.toString().trim();
            boolean searching = text.length() > 0;
            List<ContactsInformation> found = new ArrayList<ContactsInformation>();
            for (ContactsGroups group : a.groupList) {
                for (ContactsInformation c : group.getContactsGroupsList()) {
                    // Matching is a plain substring test on name or phone; found.contains keeps
                    // the same contact from being added twice when it sits in two groups.
                    if (searching && !found.contains(c) && (c.getName() != null && c.getName().contains(text)
                            || c.getPhone() != null && c.getPhone().contains(text))) {
                        found.add(c);
                    }
                }
            }
            a.searchAdapter.setList(found);
            a.searchResultLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
            a.contactsLayout.setVisibility(searching ? View.GONE : View.VISIBLE);
        }
    }

    /** A group row opens or closes it. */
    static class ContactsGroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
        ContactsGroupClickListener(ContactsActivityMsgnotifyFJ activity) {
        }

        @Override
        public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning false leaves expand and collapse to the list itself.
            return false;
        }
    }

    /** A contact tapped is checked or unchecked. */
    static class ContactsChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
        private final ContactsActivityMsgnotifyFJ activity;

        ContactsChildClickListener(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // The positions index the adapter's data, which is the shown list and not always
            // groupList.
            ContactsGroups group = activity.groupAdapter.getGroup(groupPosition);
            activity.toggleContact(group, group.getContactsGroupsList().get(childPosition));
            // Returning true marks the tap as handled.
            return true;
        }
    }

    /** The parents and teachers tabs: the list shows the groups of the chosen role. */
    static class ParentTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
        private final ContactsActivityMsgnotifyFJ activity;

        ParentTypeCheckListener(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any id but the teacher button counts as parents.
            activity.groupType = checkedId == R.id.rb_teacher ? 1 : 2;
            // Before the contacts are bound only groupType changes; the handler later reads it.
            if (activity.groupAdapter != null) {
                activity.groupAdapter.setData(activity.shownGroups());
                activity.updateCheckAllState();
            }
        }
    }

    /** The line under the chosen tab. */
    static class TeacherTypeCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        private final ContactsActivityMsgnotifyFJ activity;

        TeacherTypeCheckListener(ContactsActivityMsgnotifyFJ activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton button, boolean parentChecked) {
            // Registered on the parent button, so the flag tells whether parents are chosen.
            activity.parentLine.setVisibility(parentChecked ? View.VISIBLE : View.INVISIBLE);
            activity.teacherLine.setVisibility(parentChecked ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** The contact book comes from the server (10021); the stored one keeps no member lists. */
    static class AssembleContactsTask extends BackgroundTask {
        private final ContactsActivityMsgnotifyFJ activity;

        AssembleContactsTask(ContactsActivityMsgnotifyFJ activity, String name) {
            super(name);
            this.activity = activity;
        }

        @Override
        public void doTask(Object parameter) {
            // The request itself is made on the UI thread through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.requestContactsList();
                }
            });
        }
    }

    /** Groups a contact book downloaded unzipped (Guangdong). */
    static class ReassembleContactsTask extends BackgroundTask {
        private final ContactsActivityMsgnotifyFJ activity;
        private final ContactsBean contactsBean;

        ReassembleContactsTask(ContactsActivityMsgnotifyFJ activity, String name, ContactsBean contactsBean) {
            super(name);
            this.activity = activity;
            this.contactsBean = contactsBean;
        }

        @Override
        public void doTask(Object parameter) {
            // Grouping runs inside the task; applyContacts then hands the result to the handler.
            activity.applyContacts(contactsBean);
        }
    }

    /** Unzips the contact book (gzip), reads it and groups it. */
    static class AnalyzeContactsTask extends BackgroundTask {
        private final ContactsActivityMsgnotifyFJ activity;
        private final byte[] zipResult;

        AnalyzeContactsTask(ContactsActivityMsgnotifyFJ activity, String name, byte[] zipResult) {
            super(name);
            this.activity = activity;
            this.zipResult = zipResult;
        }

        @Override
        public void doTask(Object parameter) {
            try {
                java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(zipResult));
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[BUFFER_SIZE];
                // Copies only n bytes each time, since a read can return fewer than asked; -1
                // marks the end of the stream.
                for (int n; (n = in.read(buf, 0, BUFFER_SIZE)) != -1;) {
                    out.write(buf, 0, n);
                }
                in.close();
                // The bytes are read as UTF-8 before parsing; a null bean leaves the screen
                // unchanged.
                ContactsBean bean = parseContactsBean(new String(out.toByteArray(), "UTF-8"));
                if (bean != null) {
                    activity.applyContacts(bean);
                }
            } catch (java.io.IOException e) {
                // Corrupt or truncated gzip data ends here: it is printed and nothing is applied.
                e.printStackTrace();
            }
        }
    }
}
