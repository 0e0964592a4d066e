package cn.teltaren.xxt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.text.EmojiTextHelper;
import app.text.time.DateFormatUtil;
import cn.teltaren.ssp.xxtUitl.AppConstants;
import app.ui.UiUtil;
import common.app.base.util.json.JsonParser;

import cn.teltaren.widget.pulltorefresh.SwipeListView;
import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.bean.SessionBean;
import cn.teltaren.xxt.bean.xmpp.NativeBean;
import cn.teltaren.xxt.bean.xmpp.NoticeParamsBean;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;

import java.sql.SQLException;
import java.util.List;

import cn.teltaren.xxt.R;

/**
 * Shows one row per chat session. A row's opt_ly button deletes that session and its stored
 * message records.
 */
public class JXHudongMsgAdapter extends BaseAdapter
{
    private List<SessionBean> chatTemp;
    private Context mContext;
    private SwipeListView msgListView;

    private Handler mhandler;

    public JXHudongMsgAdapter(Context mContext, List<SessionBean> chatTemp, Handler mhandler,
        SwipeListView msgListView)
    {
        this.mContext = mContext;
        this.chatTemp = chatTemp;
        this.mhandler = mhandler;
        this.msgListView = msgListView;
    }

    @Override
    public int getCount()
    {
        return chatTemp.size();
    }

    @Override
    public SessionBean getItem(int position)
    {
        return chatTemp.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_list_item_layout1,
                    null);
            holder = new ViewHolder();
            holder.senderthumb = (ImageView) convertView.findViewById(R.id.msg_list_image_senderthumb);
            holder.title = (TextView) convertView.findViewById(R.id.msg_list_textview_title);
            holder.content = (TextView) convertView.findViewById(R.id.msg_list_textview_content);
            holder.time = (TextView) convertView.findViewById(R.id.msg_list_textview_time);
            holder.unread_count = (TextView) convertView.findViewById(R.id.msg_list_textview_newmsg_number);
            holder.optLy = (TextView) convertView.findViewById(R.id.opt_ly);
            holder.ivFail = (ImageView) convertView.findViewById(R.id.iv_fail);
            holder.tv_circle_name = (TextView) convertView.findViewById(R.id.tv_circle_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final SessionBean recent = chatTemp.get(position);
        holder.setSendGroupsMsgBean(recent);
        holder.optLy.setTag(position + "");
        holder.optLy.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    // The session row and its message records are deleted separately. The list
                    // changes only when both deletes return true.
                    boolean sessionDeleted =
                        SessionDBHelper.getInstance(mContext).deleteSessionById(recent.getSessionId());
                    boolean recordsDeleted =
                        MessageRecordDBHelper.getInstance(mContext).deleteMsgRecordBySessionId(
                            recent.getSessionType(), recent.getSessionId());
                    if (sessionDeleted && recordsDeleted)
                    {
                        // The loop only confirms that the session is still in the list. The entry
                        // removed is the one at the position captured at bind time.
                        for (SessionBean item : chatTemp)
                        {
                            if (recent.getSessionId().equals(item.getSessionId()))
                            {
                                chatTemp.remove(position);
                                msgListView.hiddenRight(msgListView.getMView());
                                notifyDataSetInvalidated();
                                Message msg = new Message();
                                // what = 1 tells the owning handler that a session was removed.
                                msg.what = 1;
                                mhandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
        });
        final GroupBean gb;
        MessageRecordBean hudongBoxBean;

        // Each session type sets its own title, icon and preview text. For an unknown type, the
        // row shows whatever text the SessionBean already holds.
        switch (recent.getSessionType())
        {
            case "gChat":
                gb = JsonParser.fromJson(recent.getGroupJson(), GroupBean.class);
                if (gb != null)
                {
                    holder.title.setText(gb.getGroupName());
                }
                // A record that fails to parse shows an empty preview instead of breaking the row.
                try
                {
                    processSessionText(recent, JsonParser.fromJson(recent.getMsgRescordJson(), MessageRecordBean.class));
                }
                catch (Exception e)
                {
                    recent.setText("");
                }
                holder.senderthumb.setImageResource(R.drawable.banqun);
                break;
            case "chat":
                hudongBoxBean =
                    JsonParser.fromJson(recent.getMsgRescordJson(), MessageRecordBean.class);
                // The avatar logo stays empty unless the session has a stored message record.
                String groupLogo = "";
                if (!TextUtils.isEmpty(recent.getMsgRescordJson()))
                {
                    holder.title.setText(recent.getSessionName());
                    groupLogo = recent.getSessionIcon();
                }
                processSessionText(recent, hudongBoxBean);
                UiUtil.loadAvatar(mContext, recent.getSessionName(), groupLogo, holder.tv_circle_name, holder.senderthumb, true);
                break;
            case "system-icon_notice":
                try
                {
                    // If the record JSON is unparseable or missing, the getContent call can throw,
                    // and the catch leaves an empty preview.
                    hudongBoxBean = JsonParser.fromJson(recent.getMsgRescordJson(), MessageRecordBean.class);
                    if (!TextUtils.isEmpty(recent.getMsgRescordJson()))
                    {
                        holder.title.setText(recent.getSessionName());
                    }
                    holder.senderthumb.setImageResource(R.drawable.system_icon);
                    recent.setText(hudongBoxBean.getContent());
                }
                catch (Exception e)
                {
                    recent.setText("");
                }
                break;
            case "classAttendance":
                try
                {
                    hudongBoxBean = JsonParser.fromJson(recent.getMsgRescordJson(), MessageRecordBean.class);
                    if (!TextUtils.isEmpty(recent.getMsgRescordJson()))
                    {
                        holder.title.setText(recent.getSessionName());
                    }
                    holder.senderthumb.setImageResource(R.drawable.im_attendance_icon);
                    recent.setText(hudongBoxBean.getContent());
                }
                catch (Exception e)
                {
                    recent.setText("");
                }
                break;
            case "attendanceNotice":
                try
                {
                    hudongBoxBean = JsonParser.fromJson(recent.getMsgRescordJson(), MessageRecordBean.class);
                    if (!TextUtils.isEmpty(recent.getMsgRescordJson()))
                    {
                        holder.title.setText(recent.getSessionName());
                    }
                    holder.senderthumb.setImageResource(R.drawable.im_attendance_notice_icon);
                    recent.setText(hudongBoxBean.getContent());
                }
                catch (Exception e)
                {
                    recent.setText("");
                }
                break;
            case "ework_gChat" :
                hudongBoxBean =
                    JsonParser.fromJson(recent.getMsgRescordJson(), MessageRecordBean.class);
                holder.title.setText("电子作业");
                holder.senderthumb.setImageResource(R.drawable.jx_send_homework);
                recent.setText(hudongBoxBean.getContent());
                break;
            default :
                break;
        }
        EmojiTextHelper.getInstance().setEmojiText(holder.content, recent.getText());
        // The update time goes through a String and back to a long before formatting.
        String updateTimeString = String.valueOf(recent.getLastUpdateTime());
        holder.time.setText(DateFormatUtil.formatRelative(DateFormatUtil.toDateString(DateFormatUtil
            .toDate(Long.parseLong(updateTimeString)))));

        int unreadCount = recent.getUnreadCount();
        // Badge rules: 1 to 99 show the number, 100 or more show "99+". Zero or less hides the
        // badge, and INVISIBLE keeps its space in the layout.
        if (unreadCount > 0)
        {
            if (unreadCount >= 100)
            {
                holder.unread_count.setText("99+");
            } else
            {
                holder.unread_count.setText(unreadCount + "");
            }
            holder.unread_count.setVisibility(View.VISIBLE);
        } else
        {
            holder.unread_count.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Swaps the backing list without notifying. The caller must call notifyDataSetChanged.
     */
    public void setList(List<SessionBean> templist){
        this.chatTemp = templist;
    }

    public class ViewHolder
    {
        ImageView senderthumb;
        TextView content;
        TextView title;
        TextView time;
        TextView unread_count;
        TextView optLy;
        ImageView ivFail;
        String groupId;
        String groupname;
        SessionBean mSendGroupsMsgBean;
        TextView tv_circle_name;

        public String getGroupId()
        {
            return groupId;
        }

        public String getGroupName()
        {
            return groupname;
        }

        public SessionBean getSendGroupsMsgBean()
        {
            return mSendGroupsMsgBean;
        }

        public void setGroudId(String groupId)
        {
            this.groupId = groupId;
        }

        public void setGroupName(String groupname)
        {
            this.groupname = groupname;
        }

        public void setSendGroupsMsgBean(SessionBean sendGroupsMsgBean)
        {
            this.mSendGroupsMsgBean = sendGroupsMsgBean;
        }

    }

    /**
     * Builds the preview text only for session kinds 1 and 2. Other kinds leave sb's text
     * unchanged. A null message, missing sender JSON, or sender without a user name clears the
     * text.
     */
    public void processSessionText(SessionBean sb, MessageRecordBean message){
        int sessionKind = AppConstants.getSessionType(sb.getSessionType());
        String text = "";
        boolean isMyMessage = true;
        if(message==null || TextUtils.isEmpty(message.getSenderJson())){
            sb.setText("");
            return;
        }
        FriendBean sender = JsonParser.fromJson(message.getSenderJson(), FriendBean.class);
        if(sender == null || TextUtils.isEmpty(sender.getUserName())){
            sb.setText("");
            return;
        }
        // Only a value of 1 marks the message as sent by the current user.
        isMyMessage = message.getIsMyMessage() == 1 ? true : false;

        if(sessionKind == 1 || sessionKind == 2){
            if(isMyMessage){
                int contentKind = AppConstants.getMessageContentType(message.getType());
                if(contentKind == 0)//文本
                    sb.setText("我:" + message.getContent());
                else if(contentKind == 1)//图片
                    sb.setText("我:[图片]");
                else if(contentKind == 2)//语音
                    sb.setText("我:[语音]");
                else if(contentKind == 3){//通知
                    // Notice content containing "linkCode" is parsed as a NativeBean, and its
                    // params description is shown. If that parse returns null, the text is left
                    // unchanged.
                    if(message.getContent().contains("linkCode")){
                        NativeBean nb = JsonParser.fromJson(message.getContent(), NativeBean.class);
                        if(nb != null){
                            NoticeParamsBean npb = JsonParser.fromJson(nb.getParams(), NoticeParamsBean.class);
                            sb.setText("我:[通知]"+npb.getDesc());
                        }
                    }else {
                        sb.setText("我:[通知]" + message.getContent());
                    }
                }
                else if(contentKind == 4)//作业
                    sb.setText("我:[作业]" + message.getContent());
                else if(contentKind == 7)//链接
                    sb.setText("我:[链接]" + message.getTitle());
                else if(contentKind == 5)
                    sb.setText(message.getContent());
                else
                    sb.setText("");
            }else {
                // Only group-chat messages from others are prefixed with the sender's name, e.g.
                // "name:[图片]".
                if (message.getSessionType().equals("gChat")) {
                    text = sender.getUserName() + ":";
                }
                int contentKind = AppConstants.getMessageContentType(message.getType());
                if(contentKind == 0)//文本
                    sb.setText(text + message.getContent());
                else if(contentKind == 1)//图片
                    sb.setText(text + "[图片]");
                else if(contentKind == 2)//语音
                    sb.setText(text + "[语音]");
                else if(contentKind == 3){//通知
                    // Notices and homework from others are always parsed as a NativeBean. When the
                    // parse returns null, the preview keeps its previous text.
                    NativeBean nb = JsonParser.fromJson(message.getContent(), NativeBean.class);
                    if(nb != null){
                        NoticeParamsBean npb = JsonParser.fromJson(nb.getParams(), NoticeParamsBean.class);
                        sb.setText(text + "[通知]"+ npb.getDesc());
                    }
                }
                else if(contentKind == 4){//作业
                    NativeBean nb = JsonParser.fromJson(message.getContent(), NativeBean.class);
                    if(nb != null){
                        NoticeParamsBean npb = JsonParser.fromJson(nb.getParams(), NoticeParamsBean.class);
                        sb.setText(text + "[作业]"+ npb.getDesc());
                    }
                }
                else if(contentKind == 5)
                    sb.setText(message.getContent());
                else if(contentKind == 7)//链接
                    sb.setText(text + "[链接]" + message.getTitle());
                else
                    sb.setText("");
            }
        }
    }

}
