/*
 * Bottom comment popup for a news list. It works like the detail-page popup, but on success it
 * updates the CampusNews bean and its list adapter instead of a specific Activity. Send shows a
 * cancelable progress dialog, calls ApiClient.sendComment with this popup as the callback and
 * dismisses at once. onGetResult then checks for cmd 10043, increments the bean's comment count,
 * saves the bean to CampusDatabase and invalidates the adapter so the list redraws.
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
import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.db.CampusDatabase;
import cn.teltaren.xxt.request.circle.ApiClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态评论弹框
 */
public class DynamicCommentPopupWindow extends PopupWindow implements ResultCallback {
	CampusNews campusNews;
	List<CampusNews> list;
	CampusNewsAdapter2 adapter;
	EditText commentEt;
	View mMenuView;
	private TextView sendTv;
	Activity context = null;

	/**
	 * adapter must be non-null, because a successful reply calls notifyDataSetInvalidated on it.
	 */
	public DynamicCommentPopupWindow(final Activity context, CampusNews campusNews, CampusNewsAdapter2 adapter) {
		super(context);
		this.context = context;
		this.campusNews = campusNews;
		this.list = list;
		this.adapter = adapter;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.comment_dialog, null);

		sendTv = (TextView) mMenuView.findViewById(R.id.tv_send);
		commentEt = (EditText) mMenuView.findViewById(R.id.et_comment);

		sendTv.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.AnimBottom);

		ColorDrawable dw = new ColorDrawable(0xb0000000);

		this.setBackgroundDrawable(dw);

		// Lifting a finger above the top edge of pop_layout dismisses the popup. All touches are
		// consumed.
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
				ApiClient.getInstance(context).sendComment(campusNews.getId(), 1, commentEt.getText().toString(), DynamicCommentPopupWindow.this);
				dismiss();
			}
		}
	};

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status) {
		DialogUtil.closeProgressDialog();
		// mCmdID stays -1 when the reply has no integer cmd, which sends control to the generic
		// error toast.
		int mCmdID = -1;
		try {
			mCmdID = result.getInt("cmd");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mCmdID == Integer.parseInt("10043")) {
			try {
				Toast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT).show();
				// The count is taken from the bean itself, so a count of 7 becomes 8 whatever the
				// screen shows.
				this.campusNews.setCommentCount(this.campusNews.getCommentCount() + 1);
				// Database errors are caught separately here, so the adapter still refreshes with
				// the new count.
				try {
					CampusDatabase.getInstance(context).updateCampusNews(this.campusNews);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetInvalidated();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
		}
	}
}
