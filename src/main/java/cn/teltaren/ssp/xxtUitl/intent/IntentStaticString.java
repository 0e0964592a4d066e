/*
 * Holds screen and component identifiers as plain strings, one public static field each, grouped
 * loosely by feature and region with a Chinese label above most of them. The fields are not final,
 * so any code in the process can reassign one, and every later read sees the new value. Code that
 * compares or passes these identifiers works with the string value, not the field name, and
 * several differ from their names: LoginActivityStr holds "NewsLoginActivity",
 * QTCallPhoneActivityStr holds "CallPhoneActivity" and GDCommunicationActivityStr holds
 * "CommunicationActivity". Others differ only in prefix, as GDCTDActivity holding "GdCTDActivity"
 * and JXJXParentAttendanceActivity holding "JXParentAttendanceActivity", so a string match must be
 * spelled from the value.
 */
package cn.teltaren.ssp.xxtUitl.intent;

/**
 * Has no constructor or methods, only static fields, so it is used through the class name and
 * never needs an instance. Values are not unique: ClassAlbumActivityStr and
 * GDAlbumTeacherCenterActivtiy both hold "ClassAlbumActivity", so a check against that string
 * matches either field and cannot tell which one was meant. A field without the Str suffix holds
 * the same kind of value as one with it, and the code gives the suffix no meaning.
 */
public class IntentStaticString {
	// 主界面（主页面Model）
	public static String HomeActivityStr = "HomeActivity";
	// 弹窗Model
	public static String DialogActivityStr = "DialogActivity";
	// 选择幼儿园（主页面登录）
	public static String BusinessExpandListActivityStr = "BusinessExpandListActivity";
	// 登录界面
	public static String LoginActivityStr = "NewsLoginActivity";
	// 主页面新消息列表缺省界面
	public static String HomeSchooleRingActivityStr = "HomeSchooleRingActivity";
	// 输入密码界面 登录Model
	public static String EnterPasswordActivityStr = "EnterPasswordActivity";
	// 作业列表消息界面
	public static String HomeworkListActivityStr = "HomeworkListActivity";
	// 创建群界面
	public static String GroupContactsActivityStr = "GroupContactsActivity";
	// 选择照片界面
	public static String PickPictureActivityStr = "PickPictureActivity";
	// 新建作业
	public static String HomeworkCreateActivity = "HomeworkCreateActivity";
	// 开学模块 （设置页面）
	public static String AuthActivityStr = "AuthActivity";
	// 欢迎界面
	public static String WelcomeToActivityStr = "WelcomeToActivity";
	// 开学 、广东通讯录
	public static String ContactsActivity = "ContactsActivity";
	// 聊天界面
	public static String ChatActivityStr = "ChatActivity";
	// 聊天界面 首页消息Model使用
	public static String NewsChatActivityStr = "NewsChatActivity";
	// 短信发送界面 设置页面Model使用
	public static String SendMsgAndSmsActivityStr = "SendMsgAndSmsActivity";

	// 查看图片大图 (通用界面)
	public static String ImagePagerActivityStr = "ImagePagerActivity";
	// 班级相册查看
	public static String ClassAlbumActivityStr = "ClassAlbumActivity";
	// 开学模块Fragment开启
	public static String FramgentActivityStr = "FramgentActivity";

	// 开学 ，通信录页面
	public static String CentsMainActivityJxStr = "CentsMainActivityJx";
	// 开学 转云网
	public static String CTDActivity = "CTDActivity";
	// 开学 教师考勤
	public static String JXTeacherAttendanceActivityStr = "JXTeacherAttendanceActivity";
	// 开学 考勤权限
	public static String JXAttendancePremissionActivityStr = "JXAttendancePremissionActivity";

	// 启动界面
	public static String OpenActivityStr = "OpenActivity";
	// 注册界面
	public static String RegistrationActivityStr = "RegistrationActivity";
	// 电话拨打界面
	public static String QTCallPhoneActivityStr = "CallPhoneActivity";
	// 成绩界面
	public static String ScoreListActivityStr = "ScoreListActivity";
	// 短信通知列表
	public static String TeacherMsgNotifyListActivityStr = "TeacherMsgNotifyListActivity";
	/**
	 * Shares the label above with the teacher list but holds its own value,
	 * "ParentMsgNotifyListActivity", so the teacher and parent notification lists can be told
	 * apart by string.
	 */
	public static String ParentMsgNotifyListActivityStr = "ParentMsgNotifyListActivity";
	// 广东新增短信
	public static String TeacherCreateMsgNotifyActivity = "TeacherCreateMsgNotifyActivity";
	// 活动
	public static String HuoDongListActivity = "HuoDongListActivity";
	// 广东选择身份
	public static String GDSettingSelectRoleActivityStr = "GDSettingSelectRoleActivity";
	// 家庭作业 老师进入
	public static String HomeWorkTeacherActivityStr = "HomeWorkTeacherActivity";
	// 家庭作业 家长进入
	public static String HomeWorkParentActivityStr = "HomeWorkParentActivity";
	// 作业审核界面
	public static String HomeWorkCheckActivityStr = "HomeworkCheckActivity";
	// 作业详情界面
	public static String HomeworkDetailActivityStr = "HomeworkDetailActivity";
	// 扫码界面
	public static String CaptureActivityStr = "CaptureActivity";
	// 广东发现跳转页面
	public static String FoundBrowserActivityStr = "FoundBrowserActivity";
	// 浙江发现跳转页面
	public static String ZheJiangFoundDetailActivityStr = "ZheJiangFoundDetailActivity";
	// 广东发现跳转页面
	public static String GuangdongFoundDetailActivityStr = "GuangdongFoundDetailActivity";
	// 广东、开学 通讯录详情
	public static String ContactsDetailsActivityStr = "ContactsDetailsActivity";
	// 广东、开学 发短信通讯录
	public static String ContactsActivityMsgnotifyStr = "ContactsActivityMsgnotify";
	// 开学 发短信通讯录
	public static String ContactsActivityMsgnotifyJXStr = "ContactsActivityMsgnotifyJX";
	// 浙江 公共的图片浏览
	public static String PicturePagerActivityStr = "PicturePagerActivity";
	/**
	 * Sits with the picture browsing entry above but holds a different value,
	 * "PicturePreviewPagerActivity", so it never matches PicturePagerActivityStr in a string
	 * comparison.
	 */
	public static String PicturePreviewPagerActivityStr = "PicturePreviewPagerActivity";
	// 广东 设置周次
	public static String TermWeekSettingActivityStr = "TermWeekSettingActivity";

	// 系统的分享
	public static String SharePopup = "SharePopup";
	// 广东 班级简介
	public static String ClassInformationActivityStr = "ClassInformationActivity";
	// 开学 自定义问卷列表
	public static String JXCustomQuestionListActivity = "JXCustomQuestionListActivity";
	// 广东 班级管理
	public static String ClassOrQrCodeActivityStr = "ClassOrQrCodeActivity";

	// 浙江加入亲友圈申请列表
	public static String VoteListActivityStr = "VoteListActivity";
	// 浙江 公用web
	public static String BrowserActivityStr = "BrowserActivity";
	// 首页 广告
	public static String AdvFlipDialogStr = "AdvFlipDialogActivity";
	/**
	 * Has no label of its own; its value "JoinClassMethodActivity" is the field name without the
	 * Str suffix, as with most fields here.
	 */
	public static String JoinClassMethodActivityStr = "JoinClassMethodActivity";

	// 浙江云班通共享文档列表
	public static String ShareDocumentListActivityStr = "ShareDocumentListActivity";
	// 我的孩子考勤详情
	public static String GDParentAttendanceDetailActivityStr = "GDParentAttendanceDetailActivity";
	// 广东 教师考勤
	public static String GDTeacherAttendanceActivityStr = "GDTeacherAttendanceActivity";
	// 开学 通讯录
	public static String GDCommunicationActivityStr = "CommunicationActivity";
	// 广东 班级群列表
	public static String GuangdongClassGroupListActivityStr = "GuangdongClassGroupListActivity";
	// 广东 消息选择人员
	public static String MsgNotifyReceiverChoseActivityStr = "MsgNotifyReceiverChoseActivity";
	// 广东 转云网
	public static String GDCTDActivity = "GdCTDActivity";
	// 广东 自定义通话
	public static String GdCtdPhoneActivity = "GdCtdPhoneActivity";
	// 广东 确认cTD
	public static String ConfirmCTDCallActivity = "ConfirmCTDCallActivity";
	// 开学 自定义问卷主页面
	public static String JXCustomQuestionMainActivity = "JXCustomQuestionMainActivity";;
	// 开学 家长考勤列表
	public static String JXJXParentAttendanceActivity = "JXParentAttendanceActivity";
	// 开学 我的问卷列表
	public static String JXCustomQuestionMyQuestionActivity = "JXCustomQuestionMyQuestionActivity";
	// 开学 问卷详情
	public static String JXCustomQuestionDetailsActivity = "JXCustomQuestionDetailsActivity";
	// 课表详情
	public static String JXScheduleDetailActivity = "JXScheduleDetailActivity";
	// 开学 创建问卷和问卷反馈界面共用一个
	public static String JXCustomQuestionCreatOrBackActivity = "JXCustomQuestionCreatOrBackActivity";
	// 开学 问卷完成选择返回类型
	public static String JXChooseFeedBackTypeActivity = "ChooseFeedBackTypeActivity";
	// 开学版 通知消息 。详情查看
	public static String TeacherMsgNotifyDetailActivityStr = "TeacherMsgNotifyDetailActivity";
	// 开通业务选择行政区域
	public static String jxOpenBusinessSelectDowntownActivityStr = "OpenBusinessSelectDowntownActivity";
	// 开学 转云网，通信录页面
	public static String GDCentsMemberActivity = "GDCentsMemberActivity";
	// 福建 新增短信
	public static String TeacherCreateMsgNotifyActivityFJ = "TeacherCreateMsgNotifyActivityFJ";
	// 广东 班级相册
	public static String GDAlbumTeacherCenterActivtiy = "ClassAlbumActivity";
	// 广东 相册评论界面
	public static String GDAlbumCommentActivity = "AlbumCommentActivity";
	// 广东 图片详情
	public static String GDAlbumDetailsActivity = "AlbumDetailsActivity";
	// 广东 网校圈 社团 我的评论
	public static String MyCommentActivity = "MyCommentActivity";
	// 浙江 我的评论
	public static String MyArticleCommentActivity = "AttentionColumnCommentDetailActivity";
	// 网校圈 社团 我的关注列表数据
	public static String AttentionColumnDetailActivity = "AttentionColumnDetailActivity";
	// 网校圈 社团 管理圈子的 删除记录
	public static String UpdateRecordsActivityStr = "UpdateRecordsActivity";
	// 福建 网校圈 兴趣列表数据
	public static String FJCircleInterestTopicActivityStr = "FJCircleInterestTopicActivity";
	// 活动
	public static String ActiveActivityStr = "ActiveActivity";
	// 广东 班级管理
	public static String ClassManagementActivityStr = "ClassManagementActivity";

	//班级圈管理
	public static String ClassCircleManagerStr = "ClassCircleManagerActivity";
	
	/**
	 * Holds "SelectGradeActivity", the field name minus Str; it has no label and sits with the
	 * class circle entries only by position.
	 */
	public static String SelectGradeActivityStr = "SelectGradeActivity";
	
	//分享班级二维码
	public static String ShareClassQrCodeStr ="ShareClassQrCode";

}
