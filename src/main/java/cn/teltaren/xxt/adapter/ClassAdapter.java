/*
 * Shows a list of classes as rows with a radio button and tracks which row is checked in a map
 * keyed by the position as a string. The row at curPos, fixed in the constructor, is always
 * checked and resets every other entry when bound; a row already marked true in the map also
 * reports its position to the UpdateClassPositionListener.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.widget.SelectClassDialog;

import java.util.HashMap;
import java.util.List;

public class ClassAdapter extends BaseAdapter {
    private List<ClassItem> list;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Keys are positions as strings, e.g. "3"; values say whether that row is checked.
     */
    private HashMap<String, Boolean> checkStatus = new HashMap<String, Boolean>();
    SelectClassDialog.UpdateClassPositionListener mUpdateClassPositionListener;
    private int curPos = 0;

    public ClassAdapter(Context context, SelectClassDialog.UpdateClassPositionListener lis,
                        List<ClassItem> list, int curPos) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mUpdateClassPositionListener = lis;
        this.curPos = curPos;
    }

    public int getCount() {
        if (this.list != null) {
            return this.list.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (this.list != null) {
            return this.list.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.select_class_item, null);

            holder = new ViewHolder();
            holder.tvName = ((TextView) convertView.findViewById(R.id.txt_class_name));
            holder.rb_class = ((RadioButton) convertView.findViewById(R.id.rb_light));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassItem classItem = this.list.get(position);
        holder.tvName.setText(classItem.getName());

        // The radio button only displays state; with its clicks turned off, taps reach the row
        // itself.
        holder.rb_class.setClickable(false);
        boolean isChecked = false;
        // Trace for curPos 2: the first bind of row 2 finds no entry and stores false, then the
        // curPos check below sets it true; only a later bind of row 2 finds true and calls
        // updateClassPos(2).
        if ((this.checkStatus.get(String.valueOf(position)) != null) && (this.checkStatus.get(String.valueOf(position)).booleanValue())) {
            isChecked = true;
            if (mUpdateClassPositionListener != null)
                mUpdateClassPositionListener.updateClassPos(position);
        } else {
            this.checkStatus.put(String.valueOf(position), false);
        }
        // Runs after the map lookup, so curPos overrides whatever the map held and sets every
        // stored entry to false before marking itself true.
        if (position == curPos) {
            isChecked = true;
            for (String key : checkStatus.keySet())
                checkStatus.put(key, false);
            checkStatus.put(String.valueOf(position), true);
        }
        holder.rb_class.setChecked(isChecked);
        return convertView;
    }

    static class ViewHolder {
        RadioButton rb_class;
        TextView tvName;
    }
}
