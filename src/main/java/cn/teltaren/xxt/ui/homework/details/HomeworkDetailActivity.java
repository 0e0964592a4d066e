/*
 * Loads one homework record by id, shows its dates, subject, text, images and optional voice clip,
 * and lets the user open the finished or unfinished feedback screens. asyncForData starts the
 * detail request; its callback parses the reply into bean and calls setData. Until that happens,
 * bean stays null and the buttons do nothing. A successful result from either feedback screen
 * (request codes 100 and 101) disables both buttons and clears isDeliverResult, so leaving
 * afterwards no longer returns selected_index. The first voice clip is cached under its URL's file
 * name, downloaded when missing, and stopped on pause and destroy.
 */
package cn.teltaren.xxt.ui.homework.details;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.app.base.util.json.JsonParser;
import app.text.time.DateFormatUtil;
import app.http.ResultCallback;
import app.common.storage.AppCacheDirUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.adapter.DetailsGridViewAdapter;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.http.filedown.FileDownload;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.CopyPopupWindow;

import cn.teltaren.xxt.R;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情
 */
public class HomeworkDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView content;
    private GridView gridview;
    private LinearLayout audioLayout;
    private LinearLayout linearlayout;
    private LinearLayout linearlayout_homework;
    private TextView completeDt;
    private TextView pulishDt;
    private TextView subject;
    private ImageView dtatils_audio_play;
    private TextView dtatils_audio_length;

    private DetailsGridViewAdapter gridviewadapter;
    private TextView homeworkfinished;
    private TextView homeworkunfinished;
    /**
     * Read from "id_java_bean", defaulting to 0 when the extra is absent; it is sent in the detail
     * request.
     */
    private long homeworkId;
    /**
     * This homework's index in the caller's list; it is echoed back in the result and passed to
     * the feedback screens.
     */
    private int position;

    private DateFormatUtil datautil;
    private AnimationDrawable mAudioBtnAnimLeft;   //播放语音的动画
    private LinearLayout ll_audio; //播放语音的布局
    /**
     * Null until the detail request succeeds; onClick checks it so taps before loading are
     * ignored.
     */
    private HomeworkListBean bean = null;
    private Intent intent;
    /**
     * This field and mAudioUtility are created only in setData when the homework has audio, which
     * is why onPause and onDestroy check for null.
     */
    private ChatAudioStatusListener chatAudioStatusListener;
    private AudioUtility mAudioUtility;

    /**
     * Called before the superclass back handling so the result is set before the activity
     * finishes; it does nothing once a feedback submission has succeeded.
     */
    private void deliverResult() {
        if (isDeliverResult) {
            Intent intent = new Intent();
            intent.putExtra("selected_index", position);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * 是否向上一个页面传递结果
     */
    private boolean isDeliverResult = true;

    @Override
    protected int getLayout() {
        return R.layout.detail_homework_activity;
    }

    @Override
    protected void initComponent() {
        normalTitleBar(getString(R.string.homework_datails));
    }

    private void initView() {
        intent = getIntent();
        homeworkId = intent.getLongExtra("id_java_bean", 0);
        position = intent.getIntExtra("selected_index", 0);
        datautil = new DateFormatUtil();
        content = (TextView) findViewById(R.id.homework_formal_content);//作业内容
        gridview = (GridView) findViewById(R.id.details_gridview);//图片
        audioLayout = (LinearLayout) findViewById(R.id.details_audio_layout);//音频布局
        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
        linearlayout_homework = (LinearLayout) findViewById(R.id.linearlayout_homework);
        completeDt = (TextView) findViewById(R.id.homework_finish_dt);//完成时间
        pulishDt = (TextView) findViewById(R.id.homework_publish_dt);//发布时间
        subject = (TextView) findViewById(R.id.homework_subject);//科目
        dtatils_audio_play = (ImageView) findViewById(R.id.dtatils_audio_play);//播放
        ll_audio = (LinearLayout) findViewById(R.id.ll_audio);//播放语音Layout
        dtatils_audio_length = (TextView) findViewById(R.id.dtatils_audio_length);//播放语音时长

        //已完成未完成作业
        homeworkfinished = (TextView) findViewById(R.id.homework_finished);
        homeworkunfinished = (TextView) findViewById(R.id.homework_un_finished);
        // 图片适配器
        gridviewadapter = new DetailsGridViewAdapter(this);
        gridview.setAdapter(gridviewadapter);
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected void initListener() {
        homeworkunfinished.setOnClickListener(this);
        homeworkfinished.setOnClickListener(this);
        //复制
        content.setOnLongClickListener(new View.OnLongClickListener() {
            private CopyPopupWindow copyPopupWindow;

            @Override
            public boolean onLongClick(View v) {
                // The popup is built once, with the text present at the first long press, and then
                // reused.
                if (copyPopupWindow == null) {
                    copyPopupWindow = new CopyPopupWindow(HomeworkDetailActivity.this, content.getText().toString());
                }
                // Anchored to the title view inherited from the base activity.
                copyPopupWindow.showPopupWindow(title, 1);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    protected void asyncForData() {
        initData();
    }

    private void initData() {
        getHomeWorkDetails();
    }

    /*获取作业详情*/
    private void getHomeWorkDetails() {
        // The dialog is shown before the request and dismissed first thing in the callback,
        // whatever the state.
        ProgressDialogHelper.showProgress(mContext, "加载数据中，请稍候...");
        HomeWorkRequestApi.getInstance().getHomeDetail(this, homeworkId, new ResultCallback() {
            @Override
            public void onGetResult(String url, String cmd, JSONObject result, int status) throws JSONException {
                ProgressDialogHelper.dismissProgress();
                try {
                    // Only state 1 is parsed. Any other state, or any exception from parsing or
                    // setData, leaves the screen unfilled, and the exception is swallowed here.
                    if (result.getInt("state") == 1) {
                        bean = JsonParser.parseObject(result.toString(), HomeworkListBean.class);
                        setData(bean);

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void setData(HomeworkListBean bean) {
        linearlayout.setVisibility(View.VISIBLE);
        linearlayout_homework.setVisibility(View.VISIBLE);
        // getDt is treated as epoch milliseconds for the publish date, while the deadline goes
        // through formatTimestamp.
        Date date = new Date(bean.getDt());
        pulishDt.setText(DateFormatUtil.formatDate(date));
        completeDt.setText("交作业时间：" + DateFormatUtil.formatTimestamp(bean.getEndDt()));
        subject.setText(bean.getSubjectName() + "作业");
        content.setText(bean.getContent());
        // The image grid is hidden when the list is null or empty.
        if (bean.getImages() != null && bean.getImages().size() > 0) {
            gridview.setVisibility(View.VISIBLE);
        } else {
            gridview.setVisibility(View.GONE);
        }
        gridviewadapter.appendToList(bean.getImages());
        gridviewadapter.notifyDataSetChanged();
        // The audio objects are wired both ways: the listener gets the utility and the utility
        // reports status to the listener.
        if (bean.getAudios() != null && bean.getAudios().size() > 0) {
            chatAudioStatusListener = new ChatAudioStatusListener(this);
            mAudioUtility = new AudioUtility(mContext, chatAudioStatusListener);
            chatAudioStatusListener.setAudioUtility(mAudioUtility);
            mAudioBtnAnimLeft = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.public_voice_playing_left_anim);
            audioLayout.setVisibility(View.VISIBLE);
            // Only the first clip is shown. Its duration in milliseconds is divided as an integer,
            // so 4500 displays as 4".
            showAudios(bean.getAudios().get(0).getUrl(), ll_audio);
            dtatils_audio_length.setText(bean.getAudios().get(0).getDuration() / 1000 + "\"");
        } else {
            audioLayout.setVisibility(View.GONE);
        }
        // Both buttons stay enabled only when the status is 1 or 2 and the deadline has not
        // passed. For example, status 3, or an endDt earlier than now, disables both.
        if ((bean.getFinishStatus() == 1 || bean.getFinishStatus() == 2) && bean.getEndDt() >= System.currentTimeMillis()) {
        } else {
            homeworkfinished.setEnabled(false);
            homeworkunfinished.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // 详情尚未加载成功时不处理
        if (bean == null) {
            return;
        }
        int id = v.getId();
        int status = bean.getFinishStatus();//找到作业的完成状态
        // Each button opens its screen only for status 1 or 2. Request codes 100 and 101 are the
        // ones onActivityResult checks.
        if (id == R.id.homework_finished){//已完成
            if (status == 1 || status == 2) {
                Bundle bundle = new Bundle();
                bundle.putLong("id_java_bean", bean.getId());
                bundle.putInt("selected_index",position);
                IntentHelper.startActivityForResultWithBundle(HomeworkDetailActivity.this,HomeworkFinishedActivity.class,100,bundle);
            }
        }else if (id == R.id.homework_un_finished){//未完成
            if (status == 1 || status == 2) {
                Bundle bundle = new Bundle();
                bundle.putLong("id_java_bean", bean.getId());
                bundle.putInt("selected_index", position);
                IntentHelper.startActivityForResultWithBundle(this,HomeworkUnFinishedActivity.class,101,bundle);
            }
        }
    }


    @Override
    public void back(View view) {
        deliverResult();
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        deliverResult();
        super.onBackPressed();
    }

    // 用户提交结果的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A submission from either feedback screen records a statistic, stops the back result, and
        // disables both buttons so they cannot be used again here.
        if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
            StatisticsUploader.recordStatistic("62002");
            isDeliverResult = false;
            homeworkfinished.setEnabled(false);
            homeworkunfinished.setEnabled(false);
        }
    }

    /**
     * filePath is the remote URL. The cache file name is the text after its last '/', for example
     * ".../a/voice.amr" gives "voice.amr".
     */
    private void showAudios(final String filePath, LinearLayout audio) {
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView imageView = dtatils_audio_play;
                String audioFileName = null;
                if (filePath != null) {
                    audioFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                } else {
                    return;
                }
                //本地缓存路径
                String savePath = AppCacheDirUtil.getAudioCacheDir(getApplicationContext()) + File.separator + audioFileName;
                File f = new File(savePath);
                final String fileName = audioFileName;
                // A cached file plays immediately; otherwise the clip is downloaded to savePath,
                // played on success, or a toast is shown on failure.
                if (f.exists()) {
                    // Only the bare file name is passed to the player, not savePath.
                    playAudio(imageView, mAudioBtnAnimLeft, fileName);
                } else {
                    //发送网络请求-下载
                    FileDownload.downloadFileCallBack(filePath, savePath, new FileDownload.FileDownloadCallBack() {
                        @Override
                        public void downloadSuccess(File file) {
                            playAudio(imageView, mAudioBtnAnimLeft, fileName);
                        }

                        @Override
                        public void downloadFiled(Throwable ex) {
                            Toast.makeText(getApplicationContext(), "语音下载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    private void playAudio(ImageView imageView, AnimationDrawable mAudioBtnAnimLeft, String fileName) {
        imageView.setTag("3");
        // Three cases: nothing playing starts playback; the same view playing stops it, acting as
        // a toggle; another view playing rebinds the listener to this view and starts this file.
        if (mAudioUtility.getPlayingFileName() == null) //如果没有声音在播放
        {
            chatAudioStatusListener.init(imageView, mAudioBtnAnimLeft);
            mAudioUtility.startPlay(fileName);
        } else {
            //如果有声音在播放,并且是当前的
            if (imageView == chatAudioStatusListener.getPlayView()) {
                mAudioUtility.stopPlay();
            } else {
                //正在播放其他的
                chatAudioStatusListener.init(imageView, mAudioBtnAnimLeft);
                mAudioUtility.startPlay(fileName);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The audio utility exists only when the homework had a clip, so the null check covers
        // homework without audio.
        if(mAudioUtility != null){
            mAudioUtility.stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAudioUtility != null){
            mAudioUtility.stopPlay();
        }
    }
}
