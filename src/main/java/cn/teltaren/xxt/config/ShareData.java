/*
 * Keeps process-wide state in one lazily created instance: contact-selection data shared between
 * screens, a teacher's class list and current class, a date string and time, and the configuration
 * reader. It also builds the common request map for a command code, taking device and channel info
 * from the application context and, when a role is logged in, the user's identity fields. Callers
 * obtain the instance through getInstance, then read or replace fields with the getters and
 * setters; apart from getInstance, none of these accessors is synchronized.
 */
package cn.teltaren.xxt.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

import com.example.zhouxiaohui.mymaterial.jni.JniKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ShareData 数据
 */
public class ShareData {

    /**
     * Created on the first getInstance call and never reset, so all state here lives until the
     * process ends.
     */
    private static ShareData shareData = null;

    /**
     * Selection state that callers keep through the setters; cleanGroup empties the lists but
     * leaves this count and the all-checked flag untouched.
     */
    private int checkedContactsCount;
    private List<ContactsGroups> checkedContactsGroups;
    private boolean isAllContactsChecked;
    /**
     * Starts as "0" and changes only through setDt.
     */
    private String dt = "0";
    private ContactsGroups contactsGroups;

    /**
     * When null, getConfigRead falls back to QtsppApplication.getConfig(), so setting a value here
     * overrides the application's config.
     */
    private ConfigRead configRead;

    public static final String HAHAHA = JniKit.getHAHAHA();
    /**
     * Created empty and only ever cleared here, by cleanGroup, which skips the call when the list
     * is already empty.
     */
    private List<String> check_groups = new ArrayList<>();
    public long datePickerTime;

    private ShareData() {
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and create separate
     * instances.
     */
    public static synchronized ShareData getInstance() {
        if (shareData == null) {
            shareData = new ShareData();
        }
        return shareData;
    }

    /**
     * Clears the shared lists in place instead of dropping them, so any screen that holds the same
     * list objects sees them empty; contactsGroups itself stays set, and null or empty lists are
     * skipped.
     */
    public void cleanGroup() {
        if (contactsGroups != null) {
            List<ContactsInformation> informationList = contactsGroups.getContactsGroupsList();
            if (informationList != null) {
                informationList.clear();
            }
        }
        if (check_groups != null && check_groups.size() > 0) {
            check_groups.clear();
        }

        if (checkedContactsGroups != null && checkedContactsGroups.size() > 0) {
            checkedContactsGroups.clear();
        }

    }

    /**
     * Builds a new map on every call; platform, cmd, apiVersion, channel and machineCode are
     * always present, and the user fields depend on the current role.
     */
    public Map<String, Object> getAppInfo(String cmd) {
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("platform", "android");
        content.put("cmd", cmd);
        content.put("apiVersion", getConfigRead().getProtocolVersion());
        content.put("channel", getChannelID());
        content.put("machineCode", AppVersionUtil.getMachineCode(BaseApplication.getAppContext()));
        Role role = BaseApplication.getRole();
        // A missing role, or one whose user id is 112, gets only joinId and accountId, both -1,
        // and no session.
        if (role != null && role.getUserId() != 112) {
            // When there is no session, the session key is left out rather than stored as null.
            if (BaseApplication.getSession() != null) {
                content.put("session", BaseApplication.getSession());
            }
            content.put("level", role.getLevel());
            content.put("userId", role.getUserId());
            content.put("schoolId", role.getSchoolId());
            content.put("area", role.getAreaAbb());
            content.put("userType", role.getUserType());
            content.put("classId", role.getClassId());
            content.put("className", role.getClassName());
            content.put("joinId", role.getJoinId());
            content.put("accountId", role.getAccountId());
        } else {
            content.put("joinId", -1);
            content.put("accountId", -1);
        }

        return content;
    }

    public int getCheckedContactsCount() {
        return checkedContactsCount;
    }

    public List<ContactsGroups> getCheckedContactsGroups() {
        return checkedContactsGroups;
    }

    public ConfigRead getConfigRead() {
        if (configRead != null)
            return configRead;
        return QtsppApplication.getConfig();
    }

    public ContactsGroups getContactsGroups() {
        return contactsGroups;
    }

    public boolean isAllContactsChecked() {
        return isAllContactsChecked;
    }

    public void setAllContactsChecked(boolean isChecked) {
        this.isAllContactsChecked = isChecked;
    }

    public void setCheckedContactsCount(int checkedContactsCount) {
        this.checkedContactsCount = checkedContactsCount;
    }

    public void setCheckedContactsGroups(List<ContactsGroups> checkedContactsGroups) {
        this.checkedContactsGroups = checkedContactsGroups;
    }

    public void setConfigRead(ConfigRead configRead) {
        this.configRead = configRead;
    }

    public void setContactsGroups(ContactsGroups contactsGroups) {
        this.contactsGroups = contactsGroups;
    }

    /**
     * Starts at 1 and keeps that value when the lookup throws or there is no metadata; when
     * metadata exists but has no CHANNEL_ID entry, Bundle.getInt returns 0, so the result is 0,
     * not 1.
     */
    private int getChannelID() {
        int channlID = 1;
        try {
            ApplicationInfo info = BaseApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(BaseApplication.getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                channlID = info.metaData.getInt("CHANNEL_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channlID;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    /** 老师的班级列表和当前选中的班级，考勤页面之间共用 */
    private List<ClassItem> classList;
    /**
     * Set by whichever screen picks a class; nothing here keeps it consistent with classList.
     */
    private ClassItem currentClass;

    public List<ClassItem> getClassList() {
        return classList;
    }

    public void setClassList(List<ClassItem> classList) {
        this.classList = classList;
    }

    public ClassItem getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(ClassItem currentClass) {
        this.currentClass = currentClass;
    }
}
