/*
 * Binds a list of DymicBean entries to rows that each show a clickable image, a duration label and
 * a hidden delete mark. All rows share one AudioUtility to play their audio. getView reuses rows
 * through ViewHolder, hides the delete mark on every bind, and sets up a long press that shows the
 * mark and a tap on the mark that removes the entry. A tap on a row's image goes through
 * showAudios to playAudio, which checks the view held by the shared ChatAudioStatusListener to
 * decide whether to start, stop or switch playback.
 */
package cn.teltaren.xxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text2.TextHelper;

import cn.teltaren.ssp.xxtUitl.audio.AudioUtility;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.DymicBean;
import cn.teltaren.xxt.listener.ChatAudioStatusListener;

import java.util.List;

@SuppressLint("NewApi")
public class HomeworkVideoAdapter extends BaseAdapter
{
    private List<DymicBean> videoFileList;
    private LayoutInflater inflater;
    private Context mContext;
    private AudioUtility mAudioUtility;
    private AnimationDrawable mAudioBtnAnimLeft;
    private ChatAudioStatusListener chatAudioStatusListener;

    public HomeworkVideoAdapter(Context context, List<DymicBean> videoFileList)
    {
        this.videoFileList = videoFileList;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        // The listener and the AudioUtility refer to each other. The listener is created first,
        // handed to the utility, and then given the utility back; later calls to init, getPlayView
        // and startPlay depend on both links.
        this.chatAudioStatusListener = new ChatAudioStatusListener(this.mContext);
        this.mAudioUtility = new AudioUtility(this.mContext, this.chatAudioStatusListener);
        this.chatAudioStatusListener.setAudioUtility(this.mAudioUtility);
        // One animation drawable serves every row, and each play hands it to the listener together
        // with the tapped view.
        this.mAudioBtnAnimLeft = (AnimationDrawable) this.mContext.getResources().getDrawable(R.drawable.public_voice_playing_left_anim);
    }

    @Override
    public int getCount()
    {
        return videoFileList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, boxed as an Integer, not the DymicBean at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final DymicBean db = videoFileList.get(position);
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.dymic_video_adapter, null);
            holder = new ViewHolder();
            holder.deleteMark = (ImageView) convertView
                .findViewById(R.id.delete_markView);
            holder.video_image = (ImageView) convertView
                .findViewById(R.id.video_image);
            holder.video_text = (TextView) convertView
                .findViewById(R.id.video_text);
            holder.ll_audio = (LinearLayout) convertView
                .findViewById(R.id.ll_audio);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageView mark = holder.deleteMark;
        convertView.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                mark.setVisibility(View.VISIBLE);
                // Returning false reports the long press as not consumed after the mark is made
                // visible.
                return false;
            }
        });
        holder.deleteMark.setTag(position + "");
        holder.deleteMark.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Removes the position captured when this row was bound; notifyDataSetChanged then
                // rebinds the visible rows, so later rows get shifted positions and fresh
                // listeners.
                videoFileList.remove(position);
                notifyDataSetChanged();
            }
        });
        // Hidden on every bind, so a reused row never keeps a mark that was revealed for another
        // entry.
        holder.deleteMark.setVisibility(View.GONE);
        // Shows the duration divided by 1000, followed by a double-quote mark.
        holder.video_text.setText(db.getDuration() / 1000 + "\"");
        showAudios(db.getFilePaht().getPath(), holder.video_image);
        return convertView;
    }

    static class ViewHolder
    {
        ImageView video_image;
        TextView video_text;
        ImageView deleteMark;
        LinearLayout ll_audio;

    }

    private void playAudio(ImageView holderLeft, AnimationDrawable holdrbtnLeft, String path)
    {
        holderLeft.setTag("2");
        // A null playing file name counts as idle, so the listener is bound to this view and
        // animation and playback starts at once.
        if (mAudioUtility.getPlayingFileName() == null)
        {
            chatAudioStatusListener.init(holderLeft, holdrbtnLeft);
            mAudioUtility.startPlay(path);
        }
        else
        {
            // The comparison is by reference, so only the exact ImageView instance the listener
            // holds stops playback, whichever entry that view currently shows.
            if (holderLeft == chatAudioStatusListener.getPlayView()) // 再次点击正在播放的语音时停止播放
            {
                mAudioUtility.stopPlay();
                return;
            }
            else
            // 播放过程中切换数据
            {
                // Another view was tapped during playback, so the listener is rebound to it and
                // startPlay is called on the new name without a stopPlay first.
                chatAudioStatusListener.init(holderLeft, holdrbtnLeft);
                mAudioUtility.startPlay(path);
            }
        }
    }

    private void showAudios(final String filePath, final ImageView holderLeft)
    {
        final ImageView holdrbtnLeft = holderLeft;
        holdrbtnLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextHelper.isBlank(filePath))
                {
                    // Keeps only the part after the last slash, so "/x/y/clip.amr" gives
                    // "clip.amr"; with no slash, lastIndexOf returns -1 and the whole string is
                    // kept.
                    String remotefile = filePath.substring(filePath.lastIndexOf("/") + 1);
                    playAudio(holdrbtnLeft, mAudioBtnAnimLeft, remotefile);
                }
            }
        });
    }

    public void stopPlayAudio()
    {
        // Stops only when a playing file name is reported, so a call while idle does nothing.
        if (mAudioUtility.getPlayingFileName() != null)
        {
            mAudioUtility.stopPlay();
        }
    }
}
