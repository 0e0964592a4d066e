/*
 * Shows one notification to a teacher and, for important notifications the teacher sent, pages in
 * the list of recipients who have not confirmed it. getIntentData binds the views, then initPara
 * either takes a serialized bean or requests the notification by id. Both paths end in
 * initParamByNotifyListBean, which fills the text, images, audio or salary sheet and decides
 * whether the confirm button and the pull-up list appear. Every server reply, whatever request
 * made it, arrives in onGetResult and is told apart by apiCode. Rows in the unconfirmed list send
 * chat and call requests back through mhandler.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.text.time.DateFormatUtil;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.common.storage.AppCacheDirUtil;
import app.statistics.StatisticsUploader;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshScrollView;
import cn.teltaren.xxt.adapter.DetailsImageAdapter;
import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.baseadapter.DividerItemDecoration;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.bean.NotifyPersonBean;
import cn.teltaren.xxt.bean.NotifyPersonList;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.filedown.FileDownload;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;
import cn.teltaren.xxt.listener.ChatButtonOnClickListener;
import cn.teltaren.xxt.listener.PhoneButtonOnClickListener;
import cn.teltaren.xxt.msgnotify.adapter.SalarySheetAdapter;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyUnconfirmListAdapter;
import cn.teltaren.xxt.msgnotify.bean.SalarySheet;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.CopyPopupWindow;
import cn.teltaren.xxt.view.NoScrollListView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师端通知详情
 */
public class TeacherMsgNotifyDetailActivity extends BaseActivity implements ResultCallback, View.OnClickListener {


    /**
     * Message codes that the unconfirmed-list adapter posts to mhandler, with the tapped
     * NotifyPersonBean as msg.obj.
     */
    public static final int MSG_NOTIFY_SEND_MESSAGE = 1;
    public static final int MSG_NOTIFY_PHONE_CALL = 2;

    /**
     * Backing list shared with the unconfirmed-list adapter; onGetResult appends each fetched page
     * to this same instance and then notifies the adapter, so it must never be replaced.
     */
    private ArrayList<NotifyPersonBean> mNotifyPersonBeanlist = new ArrayList<NotifyPersonBean>();
    private NoScrollListView mListView;
    private Button mBtnConfirm;
    private TextView mTvHint;
    private TextView content, time, classTitle;
    private LinearLayout linearlayout, audioLayout, ll_audio;
    private TextView audioLength;
    private ImageView audioPlay;
    private GridView iamgeGridview;
    private RecyclerView rl_salary_sheet;

    private PullToRefreshScrollView mRefreshListView;
    private TeacherMsgNotifyUnconfirmListAdapter mTeacherMsgNotifyUnconfirmListAdapter;
    private NotifyListBean mNotifyListBean;
    private ContactsDBHelper mContactsDBHelper;

    private AudioUtility mAudioUtility;
    /**
     * Timestamp sent with every request about this notification: taken from the bean when one is
     * passed, else from the notiDt extra, then replaced by the fetched bean's value.
     */
    private long msgNotifyDt;
    /**
     * Read from the msgNotifyType extra; value 2 is the sent-notification case, which hides the
     * confirm button and may show the unconfirmed list.
     */
    private int msgNotifyType = 1;// 通知类型
    private int importantLevel = 1;// 消息等级，1：普通；2：重要
    private String notifyId = "";
    /**
     * Stays -1 until the first pull-up, then 2; getData uses it to choose between the first page
     * and the next one.
     */
    private int pullflag = -1;
    /**
     * Zero-based here but sent to the server plus one, so the first request asks for page 1.
     */
    private int pageIndex = 0;// 页码
    private static final int PAGE_SIZE = 10;

    /**
     * Turns the person from a list row into a ContactsInformation before handing it to the chat or
     * phone button callback.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFY_SEND_MESSAGE:
                    NotifyPersonBean personMessage = (NotifyPersonBean) msg.obj;
                    ContactsInformation contactsInformationMessage = getContactsInformation(personMessage);
                    ChatButtonOnClickListener.chatBtOnClickCallBack(TeacherMsgNotifyDetailActivity.this, contactsInformationMessage);
                    break;
                case MSG_NOTIFY_PHONE_CALL:
                    NotifyPersonBean personPhone = (NotifyPersonBean) msg.obj;
                    ContactsInformation contactsInformationPhone = getContactsInformation(personPhone);
                    PhoneButtonOnClickListener.phoneBtOnClickCallBack(TeacherMsgNotifyDetailActivity.this, contactsInformationPhone);
                    break;
            }

        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected int getLayout() {
        return R.layout.teacher_send_msg_notify_details;
    }

    @Override
    protected void findWidgets() {
    }

    @Override
    protected void initComponent() {
        normalTitleBar("通知详情");
    }

    @Override
    protected void initListener() {
        // content is assigned in initView, which runs from getIntentData, so that must happen
        // before this listener is set.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            private CopyPopupWindow copyPopupWindow;

            @Override
            public boolean onLongClick(View v) {
                // The popup is built once, with the text present at the first long press; later
                // changes to the text do not reach it.
                if (copyPopupWindow == null) {
                    copyPopupWindow = new CopyPopupWindow(TeacherMsgNotifyDetailActivity.this, content.getText().toString());
                }
                copyPopupWindow.showPopupWindow(title, 1);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * 处理传递过来的参数
     *
     * @param bundle
     */
    @SuppressWarnings("deprecation")
    private void initPara(Bundle bundle) {
        // 如果以java_bean为参数引用，则查询内容在bean内读取
        if (bundle.containsKey("java_bean")) {
            // The caller already holds the whole bean, so no request is made on this path.
            mNotifyListBean = (NotifyListBean) bundle.getSerializable("java_bean");
            msgNotifyDt = mNotifyListBean.getDt();
            initParamByNotifyListBean(mNotifyListBean);
        } else {
            // 读取通知id
            notifyId = bundle.getString("notifyId");
            // With neither a bean nor an id, the screen stays unfilled and no request is sent.
            if (TextUtils.isEmpty(notifyId)) {
                return;
            }

            msgNotifyDt = bundle.getLong("notiDt");
            ProgressDialogHelper.showProgress(mContext, "正在查询");
            // The reply arrives in onGetResult under apiCode 1001011, which feeds its first item
            // into initParamByNotifyListBean.
            MsgNotifyRequestApi.getInstance().getMsgNotifyDetailById(mContext, notifyId, msgNotifyDt, this);
        }
    }

    private void initParamByNotifyListBean(NotifyListBean mNotifyListBean) {
        this.mNotifyListBean = mNotifyListBean;
        importantLevel = mNotifyListBean.getImportant();
        notifyId = this.mNotifyListBean.getMsgId();
        try {
            // If opening the contacts database throws, the error is only printed; onGetResult
            // later uses this helper to fill in names and phones.
            mContactsDBHelper = ContactsDBHelper.getInstance(mContext);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // getNotResponsed is compared as a string, so only a count other than "0" enables the
        // list.
        if (msgNotifyType == 2 && importantLevel != 1 && !this.mNotifyListBean.getNotResponsed().equals("0")) {//已发的重要通知且有人未确认时，显示可上拉加载的未确认列表
            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            // The first page is requested before the adapter exists; the reply's 100107 branch
            // refreshes the adapter created on the next line.
            getData();
            initMsgNotifyUnconfirmedView();
            mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Marks the request as a next-page load so getData advances pageIndex.
                    pullflag = 2;
                    getData();
                }
            });
        } else {
            mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        classTitle.setText(this.mNotifyListBean.getTitle());
        initContentLinearLayout();

    }

    private void getData() {
        // First call: pullflag is -1, so pageIndex becomes 0 and page 1 is requested; each pull-up
        // then adds one, asking for pages 2, 3 and so on of PAGE_SIZE rows. notifyId must be a
        // numeric string or Integer.parseInt throws.
        if (pullflag == 2) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        MsgNotifyRequestApi.getInstance().GetMsgNotifyParentList(this, Integer.parseInt(notifyId), 2, msgNotifyDt, pageIndex + 1, PAGE_SIZE, this);
    }

    @Override
    protected void getIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Read before initView and initPara because initParamByNotifyListBean and
            // initContentLinearLayout branch on it.
            msgNotifyType = bundle.getInt("msgNotifyType", 1);
        }
        initView();
        // initView must come first, since initPara may go straight into code that uses the views.
        initPara(bundle);
    }

    private void initContentLinearLayout() {
        linearlayout.setVisibility(View.VISIBLE);
        // 隐藏确认按钮
        if (msgNotifyType == 2) {
            mBtnConfirm.setVisibility(View.GONE);
        } else {
            // 不是重要通知不显示确认按钮
            if (importantLevel == 1) {
                mBtnConfirm.setVisibility(View.GONE);
            } else {
                // 显示确认按钮
                mBtnConfirm.setVisibility(View.VISIBLE);
                // 已确认和未确认显示
                if (mNotifyListBean.getIsResponsed() == 1) {
                    mBtnConfirm.setClickable(false);
                    mBtnConfirm.setEnabled(false);
                    mBtnConfirm.setText("已确认");
                } else {
                    mBtnConfirm.setClickable(true);
                    mBtnConfirm.setEnabled(true);
                    mBtnConfirm.setText("确认收到");
                }
            }
        }
        setFormalContent(mNotifyListBean);
    }

    private void initMsgNotifyUnconfirmedView() {
        // The adapter gets the shared list and mhandler, through which its rows request chat or a
        // call.
        mTeacherMsgNotifyUnconfirmListAdapter = new TeacherMsgNotifyUnconfirmListAdapter(mContext, mNotifyPersonBeanlist, mhandler);
        mListView.setAdapter(mTeacherMsgNotifyUnconfirmListAdapter);
    }

    private void initView() {
        mRefreshListView = (PullToRefreshScrollView) findViewById(R.id.msg_notify_detail_refresh_view);
        mBtnConfirm = (Button) findViewById(R.id.btn_commit);
        mBtnConfirm.setOnClickListener(this);
        time = (TextView) findViewById(R.id.msgnotify_dt);
        linearlayout = (LinearLayout) this.findViewById(R.id.linearlayout);
        content = (TextView) this.findViewById(R.id.msgnotify_formal_content);
        iamgeGridview = (GridView) this.findViewById(R.id.check_gridview);
        audioLayout = (LinearLayout) this.findViewById(R.id.details_audio_layout);
        audioLength = (TextView) this.findViewById(R.id.dtatils_audio_length);
        audioPlay = (ImageView) this.findViewById(R.id.dtatils_audio_play);
        ll_audio = (LinearLayout) findViewById(R.id.ll_audio);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mListView = (NoScrollListView) findViewById(R.id.listview);
        classTitle = (TextView) this.findView(R.id.msgnotify_title);
        rl_salary_sheet = (RecyclerView) findView(R.id.rl_salary_sheet);
    }

    private void setFormalContent(NotifyListBean bean) {
        List<Image> images = bean.getImages();
        // A null or empty image list hides the grid.
        if (images != null && bean.getImages().size() > 0) {
            iamgeGridview.setVisibility(View.VISIBLE);
            XXTWrapBaseAdapter<Image> imgAdapter = new DetailsImageAdapter(this);
            imgAdapter.appendToList(images);
            iamgeGridview.setAdapter(imgAdapter);

        } else {
            iamgeGridview.setVisibility(View.GONE);
        }

        List<Audio> audios = bean.getAudios();
        // Only the first audio is shown and played, even if several are attached.
        if (audios != null && audios.size() > 0) {
            ChatAudioStatusListener chatAudioStatusListener = new ChatAudioStatusListener(mContext);
            mAudioUtility = new AudioUtility(mContext, chatAudioStatusListener);
            chatAudioStatusListener.setAudioUtility(mAudioUtility);
            AnimationDrawable mAudioBtnAnimLeft = (AnimationDrawable) mContext.getResources().getDrawable(
                    R.drawable.public_voice_playing_left_anim);
            showAudios(audios.get(0).getUrl(), ll_audio, mAudioBtnAnimLeft, chatAudioStatusListener, mAudioUtility);
            // Duration is divided by 1000 with integer division, so 4500 shows as 4".
            audioLength.setText(audios.get(0).getDuration() / 1000 + "\"");
            audioLayout.setVisibility(View.VISIBLE);
        } else {
            audioLayout.setVisibility(View.GONE);
        }

        // A non-empty content2 is shown as a salary table instead of the plain content, which is
        // then left unset.
        String sheetContent = bean.getContent2();
        if (!TextUtils.isEmpty(sheetContent)) {
            rl_salary_sheet.setVisibility(View.VISIBLE);
            parseContent(sheetContent);
        } else {
            rl_salary_sheet.setVisibility(View.GONE);
            content.setText(bean.getContent());
        }
        String dateText = DateFormatUtil.format(bean.getDt());
        time.setText(dateText);
    }

    private void parseContent(String sheetContent) {
        // Rows are split on ## and each row's two cells on $$, escaped because split takes a regex
        // in which $ is an anchor; "Base$$3000##Bonus$$500" gives two rows. Each row needs a $$,
        // or arr2[1] is out of bounds.
        String[] arr1 = sheetContent.split("##");
        ArrayList<SalarySheet> list = new ArrayList<>(arr1.length);
        for (String s : arr1) {
            String[] arr2 = s.split("\\$\\$");
            list.add(new SalarySheet(arr2[0], arr2[1]));
        }
        rl_salary_sheet.setLayoutManager(new LinearLayoutManager(mContext));
        rl_salary_sheet.addItemDecoration(new DividerItemDecoration(mContext, cn.teltaren.xxt.R.drawable.list_divider));
        SalarySheetAdapter adapter = new SalarySheetAdapter(this);
        // Inflating against the RecyclerView with attachToRoot false gives the header the parent's
        // layout params while the adapter decides where it is placed.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.headerview_detail,rl_salary_sheet,false);
        adapter.setHeaderView(headerView);
        adapter.setDataList(list);
        rl_salary_sheet.setAdapter(adapter);
    }

    private void showAudios(final String filePath, LinearLayout ll_audios, final AnimationDrawable mAudioBtnAnimLeft,
                            final ChatAudioStatusListener chatAudioStatusListener, final AudioUtility mAudioUtility) {
        ll_audios.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ImageView imageView = audioPlay;

                // A blank URL makes the tap do nothing.
                if (TextHelper.isBlank(filePath)) {
                    return;
                }

                // The cached file is named after the URL's last path segment, so two URLs ending
                // in the same name share one cached file.
                final String audioFileName = filePath.substring(filePath.lastIndexOf("/") + 1);


                String filePath2 = AppCacheDirUtil.getCacheDir(mContext.getApplicationContext()) + File.separator + audioFileName;
                File f = new File(filePath2);
                // A cached file plays at once; otherwise it is downloaded to that same path and
                // played on success, with a toast on failure.
                if (f.exists()) {
                    playAudio(imageView, mAudioBtnAnimLeft, audioFileName, chatAudioStatusListener, mAudioUtility);
                } else {
                    FileDownload.downloadFileCallBack(filePath, filePath2, new FileDownload.FileDownloadCallBack() {

                        @Override
                        public void downloadFiled(Throwable t) {
                            Toast.makeText(mContext.getApplicationContext(), "语音下载失败", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void downloadSuccess(File file) {
                            playAudio(imageView, mAudioBtnAnimLeft, audioFileName, chatAudioStatusListener, mAudioUtility);
                        }
                    });
                }
            }
        });
    }

    /**
     * 音频点击事件处理
     */
    private void playAudio(ImageView mIv, AnimationDrawable mAnimationDrawable, String filePath,
                           ChatAudioStatusListener chatAudioStatusListener, AudioUtility mAudioUtility) {

        // Receives the bare file name from showAudios, not the cache path.
        mIv.setTag("3");

        // Toggle: with nothing playing it starts this file; tapping the view that is playing stops
        // it; tapping another view moves the listener to it and starts this file.
        if (mAudioUtility.getPlayingFileName() == null) {
            chatAudioStatusListener.init(mIv, mAnimationDrawable);
            mAudioUtility.startPlay(filePath);
        } else {
            // 如果再次点击当前播放的，关闭当前
            if (mIv == chatAudioStatusListener.getPlayView()) {
                mAudioUtility.stopPlay();
            } else {
                // 从一个播放切换到另一个时切换图片和动画
                chatAudioStatusListener.init(mIv, mAnimationDrawable);
                // 启动新的播放
                mAudioUtility.startPlay(filePath);
            }
        }
    }

    private ContactsInformation getContactsInformation(NotifyPersonBean person) {
        ContactsInformation contactsInformation = new ContactsInformation();

        // Both parses share one try, so a non-numeric id also skips the type and both keep their
        // defaults; name, avatar and phone are copied regardless.
        try {
            contactsInformation.setId(Long.parseLong(person.getUserId()));
            contactsInformation.setType(Integer.parseInt(person.getUserType()));
        } catch (Exception e) {
        }

        contactsInformation.setName(person.getUser());
        contactsInformation.setAvatarThumb(person.getUserThumb());
        contactsInformation.setPhone(person.getPhone());
        return contactsInformation;
    }

    @Override
    public void onGetResult(String apiName, String apiCode, JSONObject result, int resultCode) {
        // Runs for every reply, so the pull-up spinner and progress dialog close before any
        // branch, failures included.
        mRefreshListView.onRefreshComplete();
        ProgressDialogHelper.dismissProgress();
        if (resultCode != 0 || result == null) {
            ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
            return;
        }

        try {
            // State 1 is success and is dispatched by apiCode; 102 and unknown states show the
            // server's msg, and 4 returns silently.
            int state = result.getInt("state");
            switch (state) {
                case 1:
                    if ("100107".equals(apiCode)) {
                        NotifyPersonList notifyList = null;
                        notifyList = JsonParser.fromJson(result.toString(), NotifyPersonList.class);
                        List<NotifyPersonBean> notifyMessages = notifyList.getItems();

                        // An empty page leaves the list untouched, but pageIndex has already
                        // advanced, so the next pull asks for the page after it.
                        if (notifyMessages == null || notifyMessages.isEmpty()) {

                            return;
                        }
                        if (pullflag == 1) {
                            mNotifyPersonBeanlist.clear();
                        }
                        // 设置头像、名字、telphone、
                        for (int i = 0; i < notifyMessages.size(); i++) {
                            NotifyPersonBean personBean = notifyMessages.get(i);

                            // When the user id is found in local contacts, its phone, name and
                            // avatar replace the server's values.
                            ContactsInformation mContactsInformation = mContactsDBHelper.queryInformationById(personBean
                                    .getUserId());
                            if (mContactsInformation != null) {
                                personBean.setPhone(mContactsInformation.getPhone());
                                personBean.setUser(mContactsInformation.getName());
                                personBean.setUserThumb(mContactsInformation.getAvatarThumb());
                            }
                        }

                        mNotifyPersonBeanlist.addAll(notifyMessages);

                        // The hint and list appear once anything has loaded and are not hidden
                        // again here.
                        if (mNotifyPersonBeanlist.size() > 0) {
                            mTvHint.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        updateNotifyUnconfirmList();
                    } else if ("100109".equals(apiCode)) {
                        // 提示确认成功，并变成已确认
                        ToastUtil.showMessage(mContext, R.string.msg_notify_confirm_sucess);
                        mBtnConfirm.setClickable(false);
                        mBtnConfirm.setText("已确认");
                        // 统计
                        StatisticsUploader.recordStatistic("70002");
                        // Confirming closes the screen and reports RESULT_OK to the caller.
                        setResult(RESULT_OK);
                        finish();
                    } else if ("1001011".equals(apiCode)) {
                        NotifyList notifyList;
                        notifyList = JsonParser.fromJson(result.toString(), NotifyList.class);
                        List<NotifyListBean> items = notifyList.getItems();
                        if (items != null && items.size() > 0) {
                            // Only the first item is used; an empty list leaves the screen
                            // unfilled.
                            mNotifyListBean = items.get(0);
                            msgNotifyDt = mNotifyListBean.getDt();
                            initParamByNotifyListBean(mNotifyListBean);
                        }
                    }
                    break;
                case 102:
                    ToastUtil.showToast(mContext, result.getString("msg"));
                    return;
                case 4:
                    return;
                default:
                    ToastUtil.showToast(mContext, result.getString("msg"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.toast_parsing_data_exception);
        }
    }

    private void updateNotifyUnconfirmList() {
        mTeacherMsgNotifyUnconfirmListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so the confirm request is not sent twice.
        if (ClickThrottle.isRapidClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_commit) {
            ProgressDialogHelper.showProgress(mContext, "正在操作...");
            MsgNotifyRequestApi.getInstance().ConfirmMsgNotifyList(mContext, Integer.parseInt(notifyId), msgNotifyDt, this);
        }
    }


    @Override
    public void back(View view) {
        // Pending notification requests for this context are cancelled before leaving.
        MsgNotifyRequestApi.getInstance().CancelRequest(mContext);
        super.back(view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground; mAudioUtility is null when the
        // notification had no audio.
        if (null != mAudioUtility) {
            mAudioUtility.stopPlay();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mAudioUtility) {
            mAudioUtility.stopPlay();
        }
    }
}
