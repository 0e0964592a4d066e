/*
 * Shows a numbered list of JXQuestionBean entries, each row holding the question text, the reply
 * or a placeholder when there is none, and the formatted question date. Entries come from getItem
 * of XXTWrapBaseAdapter, and rows are reused through the ViewHolder stored as the view's tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.time.DateFormatUtil;

import cn.teltaren.xxt.bean.JXQuestionBean;

import cn.teltaren.xxt.R;

public class JXMyCustomQuestionMsgAdapter extends XXTWrapBaseAdapter<JXQuestionBean> {

    private LayoutInflater inflater;
    private Context mContext;

    public JXMyCustomQuestionMsgAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JXQuestionBean mb = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when there is no view to reuse; the holder then caches the
        // lookups, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_gz_question_msg_item_list, null);
            holder = new ViewHolder();

            holder.question = (TextView) convertView.findViewById(R.id.custom_question_content);
            holder.share = (TextView) convertView.findViewById(R.id.custom_question_share);
            holder.position = (TextView) convertView.findViewById(R.id.custom_question_title);
            holder.reply = (TextView) convertView.findViewById(R.id.custom_reply_content);
            holder.askTime = (TextView) convertView.findViewById(R.id.custom_ask_date);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.custom_reply_linear);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.question.setText(mb.getQuestion());
        // The addition runs before the string concatenation, so position 0 shows "1、" and position
        // 4 shows "5、".
        holder.position.setText(position+1+"、");
        // TextUtils.isEmpty is true for a null or zero-length answer, and both cases show the
        // fixed no-reply text instead.
        holder.reply.setText(TextUtils.isEmpty(mb.getAnwser())?"暂无回复":mb.getAnwser());
        holder.askTime.setText(DateFormatUtil.formatDate(mb.getDt()));

        return convertView;
    }

    public static class ViewHolder {
        TextView question;
        TextView share;
        TextView position;
        TextView reply;
        TextView askTime;
        LinearLayout replyLayout;
    }
}
