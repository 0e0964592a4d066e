package cn.teltaren.xxt.ui.homework.check;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;
import app.common.storage.AppCacheDirUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import app.ui.UiUtil;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.DetailsGridViewAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.BaseBean;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.homework.HomeworkAccessBean;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.filedown.FileDownload;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.homework.report.HomeworkReportActivity;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.CopyPopupWindow;

import cn.teltaren.xxt.R;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 作业详情：显示作业内容及未查阅名单，可发送提醒
 */
public class HomeworkCheckActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private View headerView;
    private ListView listview;
    private PullToRefreshListView pulllistview;
    private TextView subject, className, dt, content, tv_check_count;
    private GridView gridview;
    private LinearLayout audioLayout, ll_audio;
    private TextView audioLength;
    private ImageView audioPlay;
    private DetailsGridViewAdapter gridviewadapter;
    private AudioUtility mAudioUtility;
    private ChatAudioStatusListener chatAudioStatusListener;
    private AnimationDrawable mAudioBtnAnimLeft;
    private RemindAdapter remindAdapter;
    private List<ContactsInformation> notReadInfos = new ArrayList<>();
    private Button mBtnRemind;
    private long homeworkId;

    @Override
    protected int getLayout() {
        return R.layout.homework_check_activity;
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected void getIntentData() {
        getBundle();
    }

    @Override
    protected void asyncForData() {
        getHomeWorkDetails();
    }

    @Override
    protected void initComponent() {
        rightTvTitleBar("作业详情", "作业报告");
    }

    @Override
    protected void initListener() {
        tv_right1.setOnClickListener(this);
        content.setOnLongClickListener(new View.OnLongClickListener() {
            private CopyPopupWindow copyPopupWindow;
            @Override
            public boolean onLongClick(View v) {

                if (null == copyPopupWindow) {
                    copyPopupWindow = new CopyPopupWindow(HomeworkCheckActivity.this, content.getText().toString());
                }
                copyPopupWindow.showPopupWindow(title, 1);
                return false;
            }
        });
    }

    private void getBundle() {
        homeworkId = this.getIntent().getLongExtra("id_java_bean", 0);
    }

    private void initView() {
        mBtnRemind = (Button) findViewById(R.id.btn_remind);
        pulllistview = (PullToRefreshListView) findViewById(R.id.homework_check_listview);
        pulllistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mBtnRemind.setOnClickListener(this);
        pulllistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                accessHomework();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });
        listview = pulllistview.getRefreshableView();
        setListHead();
    }

    private void getHomeWorkDetails() {
        ProgressDialogHelper.showProgress(mContext, "加载数据中，请稍候...");
        HomeWorkRequestApi.getInstance().getHomeDetail(this, homeworkId, this);
    }

    private void setListHead() {
        headerView = getLayoutInflater().inflate(R.layout.homework_check_top_activity, null);
        subject = (TextView) headerView.findViewById(R.id.check_subject);
        className = (TextView) headerView.findViewById(R.id.check_className);
        dt = (TextView) headerView.findViewById(R.id.check_dt);
        content = (TextView) headerView.findViewById(R.id.check_content);
        tv_check_count = (TextView) headerView.findViewById(R.id.tv_check_count);
        gridview = (GridView) headerView.findViewById(R.id.check_gridview);
        audioLayout = (LinearLayout) headerView.findViewById(R.id.details_audio_layout);
        audioLength = (TextView) headerView.findViewById(R.id.dtatils_audio_length);
        audioPlay = (ImageView) headerView.findViewById(R.id.dtatils_audio_play);
        ll_audio = (LinearLayout) headerView.findViewById(R.id.ll_audio);
        gridviewadapter = new DetailsGridViewAdapter((Activity) mContext);
        gridview.setAdapter(gridviewadapter);

    }

    private void setData(HomeworkListBean bean) {
        if (null != bean) {
            subject.setText(bean.getSubjectName() + "作业");
            className.setText("发给" + bean.getClassName());
            Date date = new Date(bean.getDt());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String datstring = formatter.format(date);
            dt.setText(datstring);
            content.setText(bean.getContent());

            if (null != bean.getImages() && bean.getImages().size() > 0) {
                gridview.setVisibility(View.VISIBLE);
            } else {
                gridview.setVisibility(View.GONE);
            }
            List<Audio> audios = bean.getAudios();

            if (audios != null && audios.size() > 0) {

                chatAudioStatusListener = new ChatAudioStatusListener(this);
                mAudioUtility = new AudioUtility(this, chatAudioStatusListener);
                chatAudioStatusListener.setAudioUtility(mAudioUtility);
                mAudioBtnAnimLeft = (AnimationDrawable) getResources().getDrawable(R.drawable.public_voice_playing_left_anim);

                showAudios(audios.get(0).getUrl(), ll_audio);
                audioLength.setText(audios.get(0).getDuration() / 1000 + "\"");
                audioLayout.setVisibility(View.VISIBLE);

            } else {
                audioLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (viewId == R.id.tv_common_right1) {
            Bundle bundle = new Bundle();
            bundle.putLong("id_java_bean", homeworkId);
            IntentHelper.startActivityWithBundle(HomeworkCheckActivity.this, HomeworkReportActivity.class,
                    bundle);
        } else if (viewId == R.id.btn_remind) {
            List<BaseBean> contactList = new ArrayList<>();
            for (ContactsInformation information : notReadInfos) {
                BaseBean bean = new BaseBean();
                bean.setUserId((int) information.getId());
                bean.setUserType(information.getType());
                contactList.add(bean);
            }
            remind(contactList);
        }

    }

    public void remind(List<BaseBean> contactList) {

        String content = TextUtils.isEmpty(BaseApplication.getRole().getUsername()) ? "【XXX学校】XXX家长：您的孩子今天的语文作业已布置，请及时登录客户端查阅。" : "【XXX学校】XXX家长：您的孩子今天的语文作业已布置，请及时登录客户端查阅。/" + role
                .getUsername();

        ProgressDialogHelper.showProgress(mContext, "正在执行提醒操作，请稍候...");
        HomeWorkRequestApi.getInstance().SendSMS(mContext, content, homeworkId, 1, contactList, new ResultCallback() {

            @Override
            public void onGetResult(String url, String cmd, JSONObject result, int status) {
                try {
                    ProgressDialogHelper.dismissProgress();
                    if (status == 0 && result != null) {
                        if (cmd.equals("100610")) {
                            ToastUtil.showToast(mContext, result.getString("msg"));
                        }
                    } else {
                        ToastUtil.showToast(mContext, "请求失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject result, int status) {
        ProgressDialogHelper.dismissProgress();
        pulllistview.onRefreshComplete();
        if (status == 0 && result != null) {
            if ("100625".equals(cmd)) {
                HomeworkListBean homeworkListBean = JsonParser.fromJson(result.toString(), HomeworkListBean.class);
                gridviewadapter.appendToList(homeworkListBean.getImages());
                gridviewadapter.notifyDataSetChanged();
                listview.addHeaderView(headerView);
                setData(homeworkListBean);
                accessHomework();
            } else if ("10063".equals(cmd)) {
                HomeworkAccessBean homeworkAccessBean = JsonParser.fromJson(result.toString(), HomeworkAccessBean.class);
                String notReadedItems = homeworkAccessBean.getNotReadedItems();
                String[] notReadIds = null;
                if (!TextUtils.isEmpty(notReadedItems)) {
                    notReadIds = notReadedItems.split(",");
                }
                try {
                    notReadInfos.clear();
                    if (notReadIds != null) {
                        ContactsDBHelper instence = ContactsDBHelper.getInstance(mContext);
                        for (String notRedId : notReadIds) {
                            ContactsInformation informationByStudentId = instence.queryInformationByStudentId(notRedId);
                            if (informationByStudentId != null) {
                                notReadInfos.add(informationByStudentId);
                            }
                        }
                    }

                    if (notReadInfos.size() == 0) {
                        mBtnRemind.setVisibility(View.GONE);
                    } else {
                        mBtnRemind.setVisibility(View.VISIBLE);
                    }
                    if (remindAdapter == null) {
                        remindAdapter = new RemindAdapter(mContext, notReadInfos);
                        listview.setAdapter(remindAdapter);
                    } else {
                        remindAdapter.notifyDataSetChanged();
                    }
                    tv_check_count.setText("未查阅（" + notReadInfos.size() + "）");
                } catch (SQLException e) {

                    e.printStackTrace();
                }
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.toast_msg_get_fail));
        }
    }

    public class RemindAdapter extends BaseAdapter {
        List<ContactsInformation> informationList;
        LayoutInflater layoutInflater;
        Context mcontext;

        public RemindAdapter(Context context, List<ContactsInformation> informationList) {
            this.mcontext = context;
            this.informationList = informationList;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (informationList == null || informationList.size() == 0) {
                isShowEmpty = true;
                return 1;
            }
            return informationList.size();
        }

        @Override
        public Object getItem(int position) {
            return informationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position < informationList.size() ? informationList.get(position).getId() : position;
        }

        private boolean isShowEmpty;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() == 1 && isShowEmpty) {
                View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_data_layout, null);
                ((TextView) emptyView.findViewById(R.id.empty_data_textview)).setText("您的学生都已查阅作业");
                return emptyView;
            }

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_remind_layout, parent, false);
                holder.iv_avater = (CircleImageView) convertView.findViewById(R.id.iv_avater);
                holder.tv_circle_name = (TextView) convertView.findViewById(R.id.tv_circle_name);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ContactsInformation information = informationList.get(position);
            holder.tv_name.setText(information.getName());
            UiUtil.loadAvatar(mcontext, information.getName(), information.getAvatarThumb(), holder.tv_circle_name, holder.iv_avater, true);
            holder.tv_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<BaseBean> contactList = new ArrayList<>();
                    BaseBean bean = new BaseBean();
                    bean.setUserId((int) information.getId());
                    bean.setUserType(information.getType());
                    contactList.add(bean);
                    remind(contactList);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView iv_avater;
            TextView tv_circle_name, tv_name, tv_remind;
        }
    }

    private void accessHomework() {
        ProgressDialogHelper.showProgress(mContext, "加载数据中，请稍候...");
        ProgressDialogHelper.setProgressCancelable(true);
        HomeWorkRequestApi.getInstance().HomeworkCheckList(mContext, homeworkId, this);
    }

    private void showAudios(final String filePath, final LinearLayout layout) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView audioPlay1 = audioPlay;
                String audioFileName = "";
                if (!TextHelper.isBlank(filePath)) {
                    audioFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    final String localPath = AppCacheDirUtil.getCacheDir(getApplicationContext()) + File.separator + audioFileName;
                    final String finalAudioFileName = audioFileName;
                    File file = new File(localPath);
                    if (file.exists()) {
                        playAudio(audioPlay1, mAudioBtnAnimLeft, finalAudioFileName);
                    } else {
                        FileDownload.downloadFileCallBack(filePath, localPath, new FileDownload.FileDownloadCallBack() {
                            @Override
                            public void downloadSuccess(File file) {
                                playAudio(audioPlay1, mAudioBtnAnimLeft, finalAudioFileName);
                            }

                            @Override
                            public void downloadFiled(Throwable e) {
                                Toast.makeText(getApplicationContext(), "语音下载失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
    }

    private void playAudio(ImageView audioPlay, AnimationDrawable mAudioBtnAnim, String fileName) {
        audioPlay.setTag("3");
        // 再次点击正在播放的语音则停止，否则切换播放
        if (mAudioUtility.getPlayingFileName() == null) {
            chatAudioStatusListener.init(audioPlay, mAudioBtnAnim);
            mAudioUtility.startPlay(fileName);
        } else {
            if (audioPlay == chatAudioStatusListener.getPlayView()) {
                mAudioUtility.stopPlay();
            } else {
                chatAudioStatusListener.init(audioPlay, mAudioBtnAnim);
                mAudioUtility.startPlay(fileName);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mAudioUtility != null) {
            mAudioUtility.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAudioUtility != null) {
            mAudioUtility.stopPlay();
        }
    }
}
