/*
 * Shows a teacher's notification rows in a ListView, each with a title, an importance marker, a
 * date line, body text, an image grid and a tappable first voice clip. The constructor's type
 * picks the footer: for 2 a count of recipients who have not replied, otherwise a confirm badge
 * reflecting getIsResponsed. getView fills a recycled ViewHolder, then calls setFormalContent for
 * images, audio and text, and setDateTime for the date line. All audio rows share one AudioUtility
 * and ChatAudioStatusListener, created on the first bind that has audio. A tap downloads the clip
 * into the app audio cache if absent, then playAudio starts or stops it.
 */
package cn.teltaren.xxt.msgnotify.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.text.time.DateFormatUtil;
import app.text2.TextHelper;
import app.common.storage.AppCacheDirUtil;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.adapter.DetailsImageAdapter;
import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.http.filedown.FileDownload;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

public class TeacherMsgNotifyListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, not a copy, so later changes to that list show after a
     * refresh; setList swaps the reference.
     */
    private List<NotifyListBean> list = new ArrayList<NotifyListBean>();
    /**
     * Fixed per adapter; only the value 2 selects the reply-count footer, and every other value
     * selects the confirm badge.
     */
    private int type;
    private Activity activity;
    /**
     * Stays null until a row with audio is bound; one instance then serves every row.
     */
    public AudioUtility mAudioUtility;
    private ChatAudioStatusListener mListener;

    public TeacherMsgNotifyListAdapter(Activity activity, List<NotifyListBean> list, int type) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // A null list becomes an empty one so getCount returns 0 instead of the adapter holding
        // null.
        if (list == null) {
            this.list = new ArrayList<NotifyListBean>();
        } else {
            this.list = list;
        }
        this.type = type;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        NotifyListBean bean = getItem(position);
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse them, so every visibility below is set in both directions to clear the previous
        // item's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_msg_notify_item, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.msgnotify_dt);
            holder.from = (TextView) convertView.findViewById(R.id.msgnotify_from_name);
            holder.level = (ImageView) convertView.findViewById(R.id.msgnotify_level);
            holder.report = (TextView) convertView.findViewById(R.id.msgnotify_report);
            holder.content = (TextView) convertView.findViewById(R.id.msgnotify_formal_content);
            holder.summaryLayout = (LinearLayout) convertView.findViewById(R.id.msgnotify_ll_summary);
            holder.summary = (TextView) convertView.findViewById(R.id.msgnotify_summary);
            holder.iamgeGridview = (GridView) convertView.findViewById(R.id.check_gridview);
            holder.audioLayout = (LinearLayout) convertView.findViewById(R.id.details_audio_layout);
            holder.audioLength = (TextView) convertView.findViewById(R.id.dtatils_audio_length);
            holder.audioPlay = (ImageView) convertView.findViewById(R.id.dtatils_audio_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.from.setText(bean.getTitle());
        int importance = bean.getImportant();
        // Only importance 1 hides the marker; 0, 2 or any other value shows it.
        if (importance != 1){
            holder.level.setVisibility(View.VISIBLE);
        }else {
            holder.level.setVisibility(View.GONE);
        }
        setFormalContent(holder,bean);
        setDateTime(position,holder,bean);
        // Type 2 never shows the confirm badge; the summary row appears only for items whose
        // importance is not 1.
        if (type == 2) {
            if (importance == 1){
                holder.summaryLayout.setVisibility(View.GONE);
            }else {
                holder.summary.setText(getNoReplyCountString(bean.getNotResponsed()));
                holder.summaryLayout.setVisibility(View.VISIBLE);
            }
            holder.report.setVisibility(View.GONE);
        } else {
            // The summary text is made invisible but still takes space, and the summary layout
            // shows only the report badge.
            holder.summary.setVisibility(View.INVISIBLE);
            if (importance == 1) {
                holder.summaryLayout.setVisibility(View.GONE);
            } else {
                holder.summaryLayout.setVisibility(View.VISIBLE);
                  holder.report.setVisibility(View.VISIBLE);
                // 1 gives the outlined "已确认" style with theme-colored text; any other value gives
                // the filled "确认" button with white text.
                if (bean.getIsResponsed() == 1) {
                    holder.report.setText("已确认");
                    holder.report.setBackgroundResource(R.drawable.theme_color_public_stroke_corner);
                    holder.report.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color1));
                } else {
                    holder.report.setText("确认");
                    holder.report.setBackgroundResource(R.drawable.theme_color_public_btn_corner);
                    holder.report.setTextColor(ContextCompat.getColor(activity, R.color.white));
                }
            }
        }
        return convertView;
    }

    /**
     * The string "0" yields the all-replied text; any other value, such as "3", is inserted into
     * the format resource as given.
     */
    private  String  getNoReplyCountString(String noReplyAccount){
         if("0".equals(noReplyAccount)){
             return  "全部已回复";
         }else {
            return  String.format(activity.getResources().getString(R.string.notict_no_reply_account_string),noReplyAccount);
         }
    }

    private void  setFormalContent(final ViewHolder holder,NotifyListBean bean){
        //通知中附带的图片
        List<Image> imageList = bean.getImages();
        // A new DetailsImageAdapter is built on every bind, and the grid is made non-clickable and
        // disabled so it does not respond to taps itself.
        if (imageList != null && bean.getImages().size() > 0){
            holder.iamgeGridview.setClickable(false);
            holder.iamgeGridview.setPressed(false);
            holder.iamgeGridview.setEnabled(false);
            holder.iamgeGridview.setVisibility(View.VISIBLE);
            XXTWrapBaseAdapter<Image> adapter = new DetailsImageAdapter(activity);
            adapter.appendToList(imageList);
            holder.iamgeGridview.setAdapter(adapter);
        }else {
            holder.iamgeGridview.setVisibility(View.GONE);
        }

        List<Audio> audioList = bean.getAudios();
        if (audioList != null && audioList.size() > 0){
            // One player and listener are made on the first bind that has audio and are shared by
            // all rows. Only the first audio of the item is shown.
            if (mAudioUtility == null) {
                mListener = new ChatAudioStatusListener(
                        activity);
                mAudioUtility= new AudioUtility(activity, mListener);
                mListener.setAudioUtility(mAudioUtility);
            }
            // The animation drawable is fetched on each bind and captured by the click listener,
            // which hands it to the status listener when playback starts.
            AnimationDrawable mAudioBtnAnimLeft = (AnimationDrawable) activity
                    .getResources().getDrawable(
                            R.drawable.public_voice_playing_left_anim);

            showAudios(audioList.get(0).getUrl(),holder.audioPlay,mAudioBtnAnimLeft,mListener,mAudioUtility);
            // Duration is in milliseconds and integer division drops the remainder, so 15300 shows
            // as 15".
            holder.audioLength.setText(audioList.get(0).getDuration()/1000+"\"");
            holder.audioLayout.setVisibility(View.VISIBLE);
        }else {
            holder.audioLayout.setVisibility(View.GONE);
        }
        //正文内容
        holder.content.setText(bean.getContent());
    }

    //显示语音
    private void showAudios(final String filePath, final ImageView audioViews, final AnimationDrawable mAudioBtnAnimLeft, final ChatAudioStatusListener chatAudioStatusListener, final AudioUtility mAudioUtility){
        // The listener is replaced on each bind, so a recycled row's button always carries the
        // current item's URL.
        audioViews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ImageView audioView = (ImageView) v;
                // A blank URL makes the tap do nothing.
                if(!TextHelper.isBlank(filePath)){
                    String url = filePath;
                    // The cache name is the text after the last "/", so ".../voice/a1.amr" is
                    // stored as a1.amr in the audio dir; a URL with no "/" uses the whole string.
                    final String auidoFileName = url.substring(url.lastIndexOf("/")+1);
                    final String audioLocalPath = AppCacheDirUtil.getAudioDir(activity.getApplicationContext()) + File.separator + auidoFileName;
                    File destFile = new File(audioLocalPath);
                    // A cached file plays at once; otherwise it downloads to that same path, plays
                    // on success, and on failure shows a long toast saying the voice download
                    // failed.
                    if (destFile.exists()) {
                        playAudio(audioView, mAudioBtnAnimLeft, auidoFileName,chatAudioStatusListener,mAudioUtility);
                    } else {
                        FileDownload.downloadFileCallBack(url, audioLocalPath, new FileDownload.FileDownloadCallBack() {

                            @Override
                            public void downloadSuccess(File file) {

                                playAudio(audioView, mAudioBtnAnimLeft,auidoFileName,chatAudioStatusListener,mAudioUtility);
                            }

                            @Override
                            public void downloadFiled(Throwable paramThrowable) {

                                Toast.makeText(activity.getApplicationContext(), "语音下载失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });

    }


    /**
     * Taps act as a toggle. With nothing playing, the listener is bound to this view and playback
     * starts. If this same view is the one playing, playback stops. If another view is playing,
     * the listener is rebound and the new clip starts. startPlay gets only the file name, not the
     * full cache path.
     */
    private void playAudio(ImageView audioView, AnimationDrawable mAudioBtnAnimLeft, String auidoFileName,ChatAudioStatusListener chatAudioStatusListener,AudioUtility audioUtility) {
        audioView.setTag("3");
        if(audioUtility.getPlayingFileName() == null ){
            chatAudioStatusListener.init(audioView, mAudioBtnAnimLeft);
            audioUtility.startPlay(auidoFileName);
        }else if(audioView == chatAudioStatusListener.getPlayView()){
            audioUtility.stopPlay();
        }else{
            chatAudioStatusListener.init(audioView, mAudioBtnAnimLeft);
            audioUtility.startPlay(auidoFileName);
        }
    }

    /**
     * showTime actually means this item has the same date key as the previous one, and then the
     * date is hidden. For example, two items on the same day show the date on the first only, and
     * position 0 always tries to show it.
     */
    private void setDateTime(int position, ViewHolder holder, NotifyListBean bean) {
        boolean showTime = false;
        if (position > 0) {
            NotifyListBean last = getItem(position - 1);
            showTime = DateFormatUtil.getDateKey(bean.getDt()).equals(
                    DateFormatUtil.getDateKey(last.getDt()));
        }
        if (showTime) {
            holder.time.setVisibility(View.GONE);
        } else {
            String date = DateFormatUtil.formatDateTime(bean.getDt());
            // A date that formats to empty text is hidden rather than shown blank.
            if (TextUtils.isEmpty(date)) {
                holder.time.setVisibility(View.GONE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(date);
            }
        }
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public NotifyListBean getItem(int position) {
        // An empty list returns null, but an out-of-range position on a non-empty list still
        // throws from list.get.
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds one on-screen row without a full refresh, using position in ListView terms. The
     * child at position minus the first visible position is rebound with item position - 1. For
     * example, first visible 4 and position 6 rebind child 2 with item 5. Off-screen positions are
     * ignored.
     */
    public void notifyDataSetChanged(ListView listView, int position) {
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (position >= visiblePosition && position <= lastPosition) {
            final View view = listView.getChildAt(position - visiblePosition);
            getView(position - 1, view, listView);
        }
    }

    /**
     * Null becomes an empty list; the caller's list is kept by reference and a full refresh
     * follows.
     */
    public void setList(List<NotifyListBean> list) {
        this.list = null;
        if (list == null) {
            this.list = new ArrayList<NotifyListBean>();
        } else {
            this.list = list;
            for (int i = 0; i < this.list.size(); i++) {
            }
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView time;
        TextView from;
        ImageView level;
        TextView report;
        TextView content;
        TextView summary;
        LinearLayout summaryLayout;
        GridView iamgeGridview;
        LinearLayout audioLayout;
        TextView audioLength;
        ImageView audioPlay;
    }
}
