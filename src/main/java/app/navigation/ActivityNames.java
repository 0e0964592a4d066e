/*
 * Holds the names that ActivityNavigator appends to the app's package name and a dot to build the
 * action of an implicit intent. The value, not the field name, has to match an action declared in
 * the target activity's intent-filter. For example, with a package "a.b", homeActivity becomes the
 * action "a.b.HomeActivity". The fields are public, static and not final, so any code can reassign
 * one, and every later navigation through that field then uses the new value.
 */
package app.navigation;

/**
 * 通过ActivityNavigator启动activity传入的参数，请在此处声明
 *   如果修改activity的包名或者类名，记得来此处对应修改一下
 */
public class ActivityNames {

	/**
	 * The value drops the "Activity" suffix the field name carries, so the action built from it
	 * ends in "ShareClassQrCode".
	 */
	public static String shareClassQrCodeActivity = "ShareClassQrCode";
	
    public static String selectGradeActivity = "SelectGradeActivity";
    public static String mineActivity = "MineActivity";
    /**
     * The value ends in "JXStr", which the field name lacks, so the matching action is
     * packagePrefix plus "MyDetailsInfoActivityJXStr".
     */
    public static String myDetailsInfoActivityJx = "MyDetailsInfoActivityJXStr";
    public static String openBusinessSelectCityActivity = "OpenBusinessSelectCityActivity";
    public static String sendPicActivity = "SendPicActivity";
    public static String deleteGroupMembersActivity="DeleteGroupMembersActivity";
    public static String groupMembersActivity ="GroupMembersActivity";
    
    /**
     * The value is "EditGroupMaterial", with no "Activity" suffix, and the target's intent-filter
     * must use exactly that.
     */
    public static String editGroupMaterialActivity = "EditGroupMaterial";
    public static String requestJoinListActivity="RequestJoinListActivity";
    
    
   
    public static String joinClassActivity = "JoinClassActivity";
    public static String bindRoleActivity = "BindRoleActivity";
    public static String productDetailsActivityNew ="ProductDetailsActivityNew";

    public static String homeActivity = "HomeActivity";
    public static String dialogActivity = "DialogActivity";
    public static String newsLoginActivity = "NewsLoginActivity";
    public static String enterPasswordActivity = "EnterPasswordActivity";
    public static String pickPictureActivity = "PickPictureActivity";
    public static String homeworkCreateActivity = "HomeworkCreateActivity";
    public static String chooseHomeWorkTypeActivity = "ChooseHomeWorkTypeActivity";
    public static String welcomeToActivity = "WelcomeToActivity";
    public static String newsChatActivity = "NewsChatActivity";
    public static String imagePagerActivity = "ImagePagerActivity";
    public static String classAlbumActivity = "ClassAlbumActivity";
    public static String framgentActivity = "FramgentActivity";
    public static String giftListActivity = "GiftListActivity";
    public static String olympicSpecialActivity = "OlympicSpecialActivity";
    public static String olympicCampActivity = "OlympicCampActivity";
    public static String jxTeacherAttendanceActivity = "JXTeacherAttendanceActivity";
    public static String teacherCreateMsgNotifyActivity = "TeacherCreateMsgNotifyActivity";
    public static String homeworkCheckActivity = "HomeworkCheckActivity";
    public static String homeworkDetailActivity = "HomeworkDetailActivity";
    public static String homeworkListActivity = "HomeworkListActivity";
    public static String contactsDetailsActivity = "ContactsDetailsActivity";

    /**
     * The word order differs from the field name: the action ends in
     * "ContactsActivityMsgnotifyJX".
     */
    public static String contactsMsgnotifyJxActivity = "ContactsActivityMsgnotifyJX";
    public static String picturePagerActivity = "PicturePagerActivity";
    public static String jxCustomQuestionMainActivity="JXCustomQuestionMainActivity";

    public static String teacherMsgNotifyDetailActivity = "TeacherMsgNotifyDetailActivity";

    public static String jxScheduleDetailActivity = "JXScheduleDetailActivity";
    public static String openBusinessSelectDowntownActivity="OpenBusinessSelectDowntownActivity";
    
    public static String classCircleManagerActivity = "ClassCircleManagerActivity";

}
