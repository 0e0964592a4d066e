/*
 * Builds the pages of an emoji picker, one GridView of 21 cells in 7 columns per page, and turns
 * taps into edits of a shared EditText. The static oldPosition names the page being shown and is
 * read by every page's click listener at tap time, so the caller must keep it up to date as pages
 * change. The last cell of each page deletes; any other tap maps page and cell to an emoji number
 * with the delete cells left out, formats it as a string and appends emoji.getImg's result. The
 * built pages are read back through getmLists.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.teltaren.xxt.adapter.ChatGridViewAdapter;
import cn.teltaren.xxt.view.emoji;

import java.util.ArrayList;
import java.util.List;

public class ChatPublicUtil {

	Context mContext;
	List<GridView> mLists;
	int number;
	String possition;
	EditText editText;
	/**
	 * Static, so every instance and every page shares one value; the instance setter and
	 * initGridView both write it.
	 */
	public static int oldPosition;

	public EditText getEditText() {
		return editText;
	}

	public int getNumber() {
		return number;
	}

	public int getOldPosition() {
		return oldPosition;
	}

	public String getPossition() {
		return possition;
	}

	public Context getmContext() {
		return mContext;
	}

	public List<GridView> getmLists() {
		return mLists;
	}

	public void setmLists(List<GridView> mLists) {
		this.mLists = mLists;
	}

	public void initGridView(Context context, EditText editText, List<GridView> lists, int number, int oldPosition, String possition) {
		this.mContext = context;
		this.possition = possition;
		this.number = number;
		this.editText = editText;
		this.oldPosition = oldPosition;
		this.mLists = lists;

		// Example: 100 entries give ceil(100 / 21f) = 5 pages.
		int pagerCount = (int) Math.ceil(emoji.mStrs.length / 21f);
		/** 表情页的gridview */
		this.mLists = new ArrayList<GridView>();
		for (int i = 0; i < pagerCount; i++) {
			final int index = i;
			final GridView gridView = new GridView(context);
			// Each page gets its own adapter, built with that page's index.
			gridView.setAdapter(new ChatGridViewAdapter(context, emoji.mStrs, index));
			// 让表情居中显示
			gridView.setGravity(Gravity.CENTER);
			gridView.setClickable(true);
			gridView.setFocusable(true);
			gridView.setNumColumns(7);
			gridView.setBackgroundColor(Color.TRANSPARENT);
			gridView.setHorizontalSpacing(10);
			gridView.setVerticalSpacing(30);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(0);
			gridView.setPadding(5, 10, 5, 5);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Uses the static page index at tap time rather than the loop index, so it has
					// to match the page on screen.
					int oldPosition = ChatPublicUtil.oldPosition;
					EditText editText = ChatPublicUtil.this.editText;
					// 每页最后一格是删除键
					if ((oldPosition * 21) + position == 20 || (oldPosition * 21) + position == 41 || (oldPosition * 21) + position == 62 || (oldPosition * 21) + position == 83 || (oldPosition * 21) + position == 104) {
						int index = editText.getSelectionStart();
						// With the cursor at the start there is nothing before it, so nothing is
						// deleted.
						if (index > 0) {
							String strPre = editText.getText().toString();
							if (!strPre.equals("") || strPre != "") {
								strPre = strPre.substring(0, index);
								int starIndex = strPre.lastIndexOf("<");
								// If the text from the last "<" before the cursor contains "<f",
								// the whole tag is removed; for "ab<f025>" with the cursor at 8
								// that deletes 2 to 8, otherwise only the single character before
								// the cursor goes.
								if (starIndex != -1 && strPre.substring(starIndex, index).contains("<f")) {
									editText.getEditableText().delete(starIndex, index);
								} else {
									editText.getEditableText().delete(strPre.length() - 1, index);
								}
							}
						}
					} else {
						// Example: page 0 cell 7 gives 7 and "007"; page 1 cell 5 gives 26, which
						// the branch below lowers to 25, giving "025".
						ChatPublicUtil.this.number = (oldPosition * 21) + position;
						if (ChatPublicUtil.this.number < 10) {
							ChatPublicUtil.this.possition = "00" + ChatPublicUtil.this.number;
						} else {
							int number = ChatPublicUtil.this.number;
							// Subtracts the number of delete cells before this index, so emoji
							// numbers stay consecutive across pages.
							if (20 < number && number < 41) {
								number = number - 1;
							} else if (41 < number && number < 62) {
								number = number - 2;
							} else if (62 < number && number < 83) {
								number = number - 3;
							} else if (83 < number && number < 104) {
								number = number - 4;
							}
							ChatPublicUtil.this.number = number;
							ChatPublicUtil.this.possition = "0" + number;
						}
						editText.append(emoji.getImg(mContext, ChatPublicUtil.this.possition));
					}
				}
			});
			mLists.add(gridView);
		}

	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setOldPosition(int oldPosition) {
		this.oldPosition = oldPosition;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setPossition(String possition) {
		this.possition = possition;
	}

}
