/*
 * Drop-down popup, half the screen wide, offering two sort choices: index 0 for the assist row and
 * 1 for the comment row. show marks the current choice with the theme color and a check image,
 * dims the host window, then anchors the popup to a view. Tapping a choice dismisses the popup and
 * reports its index to SortClickListener. Tapping above ll_pop only dismisses.
 */
package cn.teltaren.xxt.widget;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.R;

public class HotestListPopupWindow  extends PopupWindow implements View.OnClickListener {
	
	private View mMenuView;
	/**
	 * Half the display width in pixels, used both as the popup width and as the x offset in
	 * showAsDropDown.
	 */
	private int screenWidth;
	private int screenHeight;
	private Activity mContext;
	private SortClickListener listener;
	//选中分类的位置
	private int selectionPos=-1;
	private TextView mAssistTv,mCommentTv;
	private ImageView mIvAssist,mIvComment;
	
	public HotestListPopupWindow(Activity context,SortClickListener listener){
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.hotest_sort_layout, null);
		mAssistTv=(TextView) mMenuView.findViewById(R.id.tv_assist);
		mCommentTv=(TextView) mMenuView.findViewById(R.id.tv_comment);
		mIvAssist=(ImageView) mMenuView.findViewById(R.id.iv_assist_duihao);
		mIvComment=(ImageView) mMenuView.findViewById(R.id.iv_comment_duihao);
		mAssistTv.setOnClickListener(this);
		mCommentTv.setOnClickListener(this);
		this.listener = listener;
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels/2;
		screenHeight = dm.heightPixels;
		this.setContentView(mMenuView);
		this.setWidth(screenWidth);
		this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// y is measured from the top of mMenuView, and getTop is ll_pop's offset within
				// its parent. For example, with ll_pop at top 120, a release at y=80 dismisses and
				// one at y=200 does not.
				int height = mMenuView.findViewById(R.id.ll_pop).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the callback, and an id that matches neither row only dismisses.
		dismiss();
		if(v.getId()==R.id.tv_assist){
			listener.clickSortView(0);
		}else if(v.getId()==R.id.tv_comment){
			listener.clickSortView(1);
		}
	}
	
	
	/**
	 * Any other index, such as -1, leaves both rows unselected.
	 */
	public void show(View view,int sortIndex) {
		if(sortIndex==0){
			mAssistTv.setTextColor(mContext.getResources().getColor(R.color.app_theme_color1));
			mCommentTv.setTextColor(mContext.getResources().getColor(R.color.tab_color_unchecked));
			mIvAssist.setVisibility(View.VISIBLE);
			mIvComment.setVisibility(View.INVISIBLE);
		}else if(sortIndex==1){
			mAssistTv.setTextColor(mContext.getResources().getColor(R.color.tab_color_unchecked));
			mCommentTv.setTextColor(mContext.getResources().getColor(R.color.app_theme_color1));
			mIvAssist.setVisibility(View.INVISIBLE);
			mIvComment.setVisibility(View.VISIBLE);
		}else{
			mAssistTv.setTextColor(mContext.getResources().getColor(R.color.tab_color_unchecked));
			mCommentTv.setTextColor(mContext.getResources().getColor(R.color.tab_color_unchecked));
			mIvAssist.setVisibility(View.INVISIBLE);
			mIvComment.setVisibility(View.INVISIBLE);
		}

		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		// Sets the host window's alpha to 0.4 before the popup appears.
		lp.alpha = 0.4f;
		mContext.getWindow().setAttributes(lp);
		// Shifts the popup right from the anchor's left edge by half the screen width, with no
		// vertical offset below the anchor.
		showAsDropDown(view, screenWidth, 0);
	}
	
	public interface SortClickListener{
		void clickSortView(int index);
	}
	
}
