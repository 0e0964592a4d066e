/*
 * Bottom sheet for picking a signature built from the current role's username: first character
 * plus 老师, the full name, or the full name plus 老师. The first constructor puts a check mark on
 * checkedIndex and wires all three buttons to the caller's listener. The second constructor then
 * replaces those listeners with ones that dismiss and report 0, 1 or 2. Cancel, animation and
 * outside-touch handling come from SelectPicPopupWindow.setUpBottomPopup.
 */
package cn.teltaren.xxt.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseApplication;

/**
 * 通知落款选择窗（从底部弹出）：name1 “姓+老师”，name2 全名，name3 “全名+老师”，
 * 当前选中的一项右侧打勾。点某一项交给调用方的 OnClickListener 处理（由它改勾选、关窗）。
 */
public class SelectLkPopupWindow extends PopupWindow {

	public Button name1;
	public Button name2;
	public Button name3;
	private final int checkedIndex;

	/**
	 * @param itemsOnClick 三个落款按钮的点击处理
	 * @param checkedIndex 当前选中的落款（0、1、2）
	 */
	public SelectLkPopupWindow(Activity context, View.OnClickListener itemsOnClick, int checkedIndex) {
		super(LayoutInflater.from(context).inflate(R.layout.select_lk_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.checkedIndex = checkedIndex;
		View view = getContentView();
		name1 = (Button) view.findViewById(R.id.btn_name1);
		name2 = (Button) view.findViewById(R.id.btn_name2);
		name3 = (Button) view.findViewById(R.id.btn_name3);

		String userName = BaseApplication.getRole().getUsername();
		// Takes the first UTF-16 char, so an empty username throws StringIndexOutOfBoundsException
		// here. For example, "ABC" gives "A老师", "ABC" and "ABC老师".
		name1.setText(userName.substring(0, 1) + "老师");
		name2.setText(userName);
		name3.setText(userName + "老师");

		Button[] names = {name1, name2, name3};
		// An out-of-range index such as -1 just shows no check mark.
		if (checkedIndex >= 0 && checkedIndex < names.length) {
			Drawable checked = context.getResources().getDrawable(R.drawable.icon_duihao);
			// setCompoundDrawables draws with the bounds already set on the drawable, so they must
			// be set first.
			checked.setBounds(0, 0, checked.getMinimumWidth(), checked.getMinimumHeight());
			names[checkedIndex].setCompoundDrawables(null, null, checked, null);
		}
		for (Button name : names) {
			name.setOnClickListener(itemsOnClick);
		}
		SelectPicPopupWindow.setUpBottomPopup(this, view.findViewById(R.id.btn_popup_cancel));
	}

	/** 点某一项：关窗，把它的序号（0、1、2）交给 itemClick */
	public SelectLkPopupWindow(Activity context, final OnDateItemClickListener itemClick, int checkedIndex) {
		// Passing null first leaves the buttons without listeners until the loop below installs
		// the index-reporting ones.
		this(context, (View.OnClickListener) null, checkedIndex);
		final Button[] names = {name1, name2, name3};
		for (int i = 0; i < names.length; i++) {
			final int index = i;
			names[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss runs before the callback, so itemClick sees the window already
					// closed.
					dismiss();
					itemClick.onClick(index);
				}
			});
		}
	}

	/** 落款项的个数 */
	public int getChildCount() {
		return 3;
	}

	/** 第 index 个落款项 */
	public View getChildAt(int index) {
		// An index outside 0..2 throws ArrayIndexOutOfBoundsException.
		return new Button[] {name1, name2, name3}[index];
	}

	/** 打开时勾选的落款 */
	public int getCheckIndex() {
		return checkedIndex;
	}
}
