/*
 * Lists the members of a group passed in as the KEY_GROUPUSERS extra, split into type 2 members
 * (parents) and all others. Parents get a sort letter from their name's pinyin and are sorted by
 * it, while the others keep their incoming order. initView, run from findWidgets, creates the list
 * and side bar that initData, run from initComponent, then fills. Tapping the search field opens a
 * search screen over the full list, and tapping a member opens their local contact details.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import common.app.base.util.log.AppLogger;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.adapter.GroupMembersAdapter;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.view.CharacterParser;
import cn.teltaren.xxt.view.PinyinComparator;
import cn.teltaren.xxt.view.SideBar;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员
 */
public class GroupMembersActivity extends BaseActivity {
    private ListView groupMembersListView;
    private ArrayList<GroupUser> parentDataList;//家长
    private ArrayList<GroupUser> teacherDataList;//老师，校方，管理员
    /**
     * The full list from the intent, kept unsplit for the search screen.
     */
    private ArrayList<GroupUser> SourceDateList;
    private GroupMembersAdapter groupMembersAdapter;
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;

    /**
     * 为ListView填充数据
     */
    private ArrayList<GroupUser> filledData(ArrayList<GroupUser> dList) {
        // Tags members in place and returns the same list: pinyin starting with a Latin letter
        // gives that letter in upper case, so "w" gives "W"; pinyin starting with anything else,
        // or empty pinyin, gives "#". Members without a name keep whatever letter they had, and
        // characterParser must be set before this runs.
        if (dList != null && dList.size() > 0) {
            for (int i = 0; i < dList.size(); i++) {
                if (!TextUtils.isEmpty(dList.get(i).getName())) {
                    String pinyin = characterParser.getSelling(dList.get(i).getName());
                    AppLogger.log("pinyin", pinyin);
                    if (!TextUtils.isEmpty(pinyin)) {
                        String sortString = pinyin.substring(0, 1).toUpperCase();// 正则表达式，判断首字母是否是英文字母
                        if (sortString.matches("[A-Z]")) {// 将首字母保存为排序字母
                            dList.get(i).setSortLetters(sortString.toUpperCase());
                        } else {
                            dList.get(i).setSortLetters("#");
                        }
                    } else {
                        dList.get(i).setSortLetters("#");
                    }
                }
            }
        }

        return dList;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle=getIntent().getExtras();
        // With no list the method stops before the adapter is created, so the list view stays
        // empty.
        SourceDateList = bundle.getParcelableArrayList("KEY_GROUPUSERS");
        if (SourceDateList==null) {
            return;
        }
        // Order matters: the split creates parentDataList, and the parser must exist before
        // filledData uses it.
        categoryData(SourceDateList);
        characterParser = CharacterParser.getInstance();
        PinyinComparator comparator = new PinyinComparator();
        parentDataList = filledData(parentDataList);
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");// 解决报错Comparison
        // method violates its general contract!
        Collections.sort(parentDataList, comparator);
        groupMembersAdapter = new GroupMembersAdapter(this, teacherDataList, parentDataList);
        groupMembersListView.setAdapter(groupMembersAdapter);
        // Needs sideBar and the list view that initView set up.
        sideBar.setListView(groupMembersListView);
        sideBar.setTextDialog(dialog);
    }

    /**
     * 初始化view
     */
    private void initView() {
        EditText contacts_search_edit = (EditText) this.findViewById(R.id.contacts_search_edit);
        contacts_search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("KEY_GROUPUSERS", SourceDateList);
                bundle.putString("from_type", "GroupMembersActivity");
                IntentHelper.startActivityWithBundle(GroupMembersActivity.this, SearchContactsActivity.class, bundle);
            }
        });
        sideBar = (SideBar) this.findViewById(R.id.sidrbar);
        dialog = (TextView) this.findViewById(R.id.dialog);
        groupMembersListView = (ListView) this.findViewById(R.id.groupMember_listview);
        groupMembersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the position across both groups; the member is looked up by id
                // in the local contacts store and, if found, shown with the group's name and
                // avatar instead of the stored ones.
                GroupUser user = (GroupUser) groupMembersAdapter.getItem(position);
                long userId = user.getId();
                ContactsInformation information = null;
                try {
                    information = ContactsDBHelper.getInstance(GroupMembersActivity.this).queryInformationById(userId + "");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (information != null) {
                    information.setAvatarThumb(user.getAvatarThumb());
                    information.setName(user.getName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ContactsInformation", information);
                    if (!TextUtils.isEmpty(user.getSubject())) {
                        bundle.putString("selected_subject", user.getSubject());
                    }
                    // from_type 400 is always passed; the subject is added only when the member
                    // has one.
                    bundle.putInt("from_type", 400);
                    IntentHelper.startActivityWithBundle(GroupMembersActivity.this, ContactsDetailsActivity1.class, bundle);
                } else {
                    // A member with no name is called "此用户" in the not_read_userinfo message.
                    String name = TextUtils.isEmpty(user.getName()) ? "此用户" : user.getName();
                    String tip = String.format(mContext.getResources().getString(R.string.not_read_userinfo), name);
                    ToastUtil.showToast(mContext, tip);
                }
            }
        });
    }

    /**
     * Replaces both lists on each call: type 2 members go to parentDataList and every other type
     * to teacherDataList.
     */
    public void categoryData(List<GroupUser> contactsInformations) {
        parentDataList = new ArrayList<GroupUser>();
        teacherDataList = new ArrayList<GroupUser>();
        for(GroupUser user:contactsInformations){
            if(user.getType()==2){
                parentDataList.add(user);
            }else{
                teacherDataList.add(user);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.groupmembers_layout;
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected void initComponent() {
        normalTitleBar("群成员");
        initData();
    }
}
