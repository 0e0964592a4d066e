/*
 * Bottom popup for writing a comment on one CampusNews item. Tapping send shows a cancelable
 * progress dialog, submits the text through ApiClient with this popup as the ResultCallback, and
 * dismisses the popup at once, so the reply reaches onGetResult after the popup is gone. On a
 * success reply (cmd 10043) it reloads the comment list in the host CommentDetailActivity, raises
 * the shown comment count by one and stores that count in CampusDatabase. The host Activity must
 * therefore be a CommentDetailActivity.
 */
package cn.teltaren.xxt.widget;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.dynamic.CommentDetailActivity;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow implements ResultCallback {
	CampusNews campusNews;
	EditText commentEt;
	View mMenuView;
	private TextView sendTv;
	Activity context = null;

	public CommentPopupWindow(final Activity context, CampusNews campusNews) {
		super(context);
		this.context = context;
		this.campusNews = campusNews;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.comment_dialog, null);

		sendTv = (TextView) mMenuView.findViewById(R.id.tv_send);
		commentEt = (EditText) mMenuView.findViewById(R.id.et_comment);

		sendTv.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup is focusable so the EditText can take keyboard input.
		this.setFocusable(true);

		this.setAnimationStyle(R.style.AnimBottom);

		// Semi-transparent black in ARGB, with alpha 0xb0 (176 of 255).
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		this.setBackgroundDrawable(dw);

		// Lifting a finger above the top edge of pop_layout, in the dimmed area, closes the popup.
		// Every touch is consumed, so none reaches the views beneath.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.tv_send) {
				DialogUtil.showProgressDialog(context, "正在评论，请稍候...");
				DialogUtil.setDialogCancelable(true);
				// The raw EditText text is sent as it is, including when it is empty, together
				// with the literal argument 1.
				ApiClient.getInstance(context).sendComment(campusNews.getId(), 1, commentEt.getText().toString(), CommentPopupWindow.this);
				dismiss();
			}
		}
	};

	@Override
	public void onGetResult(String url, String id, JSONObject result, int status) {
		DialogUtil.closeProgressDialog();
		// mCmdID stays -1 when the reply carries no integer cmd, which sends control to the
		// generic error toast.
		int mCmdID = -1;
		try {
			mCmdID = result.getInt("cmd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mCmdID == Integer.parseInt("10043")) {
			try {
				Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
				// 更新界面数据
				((CommentDetailActivity) context).loadMode = 0;
				((CommentDetailActivity) context).loadComments();
				((CommentDetailActivity) context).commentCountView.setText((Integer.parseInt(((CommentDetailActivity) context).commentCountView
						.getText().toString()) + 1)
						+ "");
				((CommentDetailActivity) context).commentCountLabel.setText("评论（"
						+ Integer.parseInt(((CommentDetailActivity) context).commentCountView.getText().toString()) + "）");
				// The shown count is incremented once for display; the label reads the already
				// incremented value, so with a count of 4 the view shows 5 and the label shows
				// 评论（5）.
				CampusDatabase db = null;
				try {
					db = CampusDatabase.getInstance(context);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The bean takes its count from the displayed text, so the stored count matches
				// what the screen shows.
				this.campusNews.setCommentCount(Integer.parseInt(((CommentDetailActivity) context).commentCountView.getText().toString()));
				db.updateCampusNews(this.campusNews);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
		}
	}
}
