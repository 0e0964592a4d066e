/*
 * Shows document file paths, each as its file name with a type icon placed above the text. Tapping
 * a name opens the file through an intent built from its path. A long press reveals a delete mark,
 * and tapping the mark removes that row's item and refreshes the list. Every bind hides the mark
 * again, so it only appears after a long press on the row as currently bound.
 */
package cn.teltaren.xxt.msgnotify.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.base.common.file.FileCopyUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;

import java.io.File;

import cn.teltaren.xxt.R;

public class DocumentAdapter extends XXTWrapBaseAdapter<String> {
    private Activity context;
    private LayoutInflater inflater;

    public DocumentAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views carry their holder in the tag, so the child lookups run only when a row
        // is first inflated.
        HomeworkHolder holder = null;
        if (null == convertView) {
            //通过LayoutInflater实例化布局和获取控件
            convertView = inflater.inflate(R.layout.dymic_document_adapter, null);
            holder = new HomeworkHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.dymic_document);
            holder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkHolder) convertView.getTag();
        }

        // The listeners are set again on every bind so they capture this row's position and
        // holder. A recycled view would otherwise act on the item it showed before.
        final HomeworkHolder finalHolder = holder;
        holder.textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                finalHolder.deleteMark.setVisibility(View.VISIBLE);
                return true;
            }
        });
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getItem(position);
                context.startActivity(IntentHelper.createFileOpenIntent(context,url));
            }
        });
        holder.deleteMark.setTag(position + "");
        holder.deleteMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the position captured at bind time. The refresh that follows rebinds
                // every row, so the listeners pick up the shifted positions.
                remove(position);
                notifyDataSetChanged();
            }
        });

        holder.deleteMark.setVisibility(View.GONE);
            String fileAddress = getItem(position);
        File file = new File(fileAddress);
        String name = file.getName();
        String suffix = FileCopyUtil.getFileSuffix(name);
            holder.textView.setText(name);
        // Any suffix not matched below, such as doc or xls, keeps the word icon. A switch on
        // strings is case-sensitive, so an upper-case "PDF" also falls to that default.
        int iconId = R.drawable.word;
        switch (suffix){
            case "docx":
                iconId = R.drawable.word;
                break;
            case "xlsx":
                iconId = R.drawable.excel;
                break;
            case "ppt":
            case "pptx":
                iconId = R.drawable.ppt;
                break;
            case "pdf":
                iconId = R.drawable.pdf;
                break;
        }
        Drawable drawable1= ContextCompat.getDrawable(context,iconId);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        holder.textView.setCompoundDrawables(null, drawable1, null, null);

        return convertView;
    }

    /**
     * Caches the two child views of a row, so a reused view is rebound without looking them up
     * again.
     */
    static class HomeworkHolder {
        TextView textView;
        ImageView deleteMark;
    }

}
