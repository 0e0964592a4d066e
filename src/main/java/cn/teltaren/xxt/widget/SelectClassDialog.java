/*
 * Lists ClassItem rows in a dialog with two text buttons. Tapping a row clicks that row's radio
 * button, reports the position to the UpdateClassPositionListener and rebuilds the adapter with
 * that row as the default, which keeps the selection shown in step. Button clicks go to the
 * OnSelectClassOperationListener, which has to be set through setOperationListener before any
 * button is clicked.
 */
package cn.teltaren.xxt.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.ClassAdapter;
import cn.teltaren.xxt.bean.ClassItem;

import java.util.List;

public class SelectClassDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{

    private TextView txt_left, txt_right;
    private ListView listview;
    private Context mContext;
    private List<ClassItem> list;
	private ClassAdapter classtAdapter = null;
    private UpdateClassPositionListener mUpdateClassPositionListener;
	
	/**
     * 按钮触发事件的接口对象
     */
    OnSelectClassOperationListener operationListener;

    /**
     * 初始化Dialog
     */
    public SelectClassDialog(Context context,UpdateClassPositionListener listener) {
        super(context, R.style.custom_dialog);

        setContentView(R.layout.dialog_select_class);
        this.mContext=context;
        this.mUpdateClassPositionListener=listener;
        txt_left = (TextView) findViewById(R.id.dialogLeftBtn);
        txt_right = (TextView) findViewById(R.id.dialogRightBtn);
        listview=(ListView)findViewById(R.id.class_listview);

        txt_left.setOnClickListener(this);
        txt_right.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // operationListener is called without a null check.
        if (v.getId() == R.id.dialogLeftBtn){
        	operationListener.onSelectClassLeftClick();
        }
        else if (v.getId() == R.id.dialogRightBtn)
        	operationListener.onSelectClassRightClick();
    }

    /**
     * 设置点击按钮文字
     */
    public void setButtonsText(CharSequence txt_top,CharSequence txt_bottom){
    	((TextView)findViewById(R.id.dialogLeftBtn)).setText(txt_top);
    	((TextView)findViewById(R.id.dialogRightBtn)).setText(txt_bottom);
    }
    /**
     * 设置数据
     */

	public void setListView(List<ClassItem> list,int defaultItem){
		// A null list keeps the earlier stored list, and that stored list is what onItemClick
		// passes back in.
		if(list != null){
			this.list = list;
		}
		// An adapter is only built when an update listener was given; without one, the old
		// adapter, or null, is set again.
		if(null!=mUpdateClassPositionListener){
			classtAdapter=new ClassAdapter(mContext, mUpdateClassPositionListener, list, defaultItem);
		}
		listview.setAdapter(classtAdapter);
		listview.setOnItemClickListener(this);
    }

    /**
     * 设置按钮监听事件
     */
    public void setOperationListener(OnSelectClassOperationListener listener) {
        this.operationListener = listener;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((RadioButton)view.findViewById(R.id.rb_light)).performClick();
		if (null!=mUpdateClassPositionListener){
			mUpdateClassPositionListener.updateClassPos(position);
		}
		// Builds a new adapter with the tapped position as default, so that one row shows as
		// chosen.
		setListView(list,position);
	}
	
    /**
     * 监听SelectClassDialog button
     */
    public interface OnSelectClassOperationListener {
        public void onSelectClassLeftClick();

        public void onSelectClassRightClick();
    }
    

	public interface UpdateClassPositionListener {
		void updateClassPos(int pos);
	}
}
