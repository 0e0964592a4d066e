/*
 * Builds a cart popup once in the constructor and reuses it. The constructor inflates the sheet
 * layout, wires a CartAdapter to the given listener and sets up a PopupWindow. The host fills the
 * sheet with setProducts, calls notifyDataChanged after selections change, and opens or closes it
 * with toggle or dismiss. The four getters hand out the sheet's controls so the host can attach
 * its own handlers.
 */
package cn.teltaren.shop.widget.layoutmanager;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import cn.teltaren.shop.adapter.CartAdapter;
import cn.teltaren.shop.listener.OnProductActionListener;
import cn.teltaren.shop.model.Product;
import cn.teltaren.xxt.R;

/**
 * 购物车底部弹层：从底部购物车栏上方弹出，列出购物车里的商品（CartAdapter，勾选和删除交给
 * listener），带全选框、清空按钮、合计和结算按钮；全选、清空、结算的处理由宿主通过 getter 拿到控件后设置。
 */
public class BottomSheetManager {

	private final PopupWindow mPopup;
	private final CartAdapter mCartAdapter;
	private final CheckBox mSelectAllBox;
	private final Button mClearButton;
	private final Button mPaymentButton;
	private final TextView mBottomTotalView;

	public BottomSheetManager(Activity activity, OnProductActionListener listener) {
		// The layout is inflated without a parent, so the root's layout size is not applied; the
		// PopupWindow below sets full width and wrapped height instead.
		View content = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_cart, null);
		mSelectAllBox = (CheckBox) content.findViewById(R.id.cart_select_all);
		mClearButton = (Button) content.findViewById(R.id.cart_clear);
		mPaymentButton = (Button) content.findViewById(R.id.cart_payment);
		mBottomTotalView = (TextView) content.findViewById(R.id.cart_total);

		RecyclerView cartList = (RecyclerView) content.findViewById(R.id.cart_list);
		cartList.setLayoutManager(new LinearLayoutManager(activity));
		mCartAdapter = new CartAdapter();
		mCartAdapter.setCartListener(listener);
		cartList.setAdapter(mCartAdapter);

		mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the back key close the sheet, and outside touch lets a tap outside
		// dismiss it.
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(true);
		// Older Android versions need a background drawable, here fully transparent, before
		// outside touches and back presses dismiss a popup.
		mPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopup.setAnimationStyle(R.style.AnimBottom);
	}

	public CheckBox getSelectAllBox() {
		return mSelectAllBox;
	}

	public Button getClearButton() {
		return mClearButton;
	}

	public Button getPaymentButton() {
		return mPaymentButton;
	}

	public TextView getBottomTotalView() {
		return mBottomTotalView;
	}

	/** 换成给定的购物车商品（列表直接使用，不复制）。 */
	public void setProducts(List<Product> products) {
		mCartAdapter.refreshAll(products);
	}

	/** 商品的勾选状态改了之后刷新列表。 */
	public void notifyDataChanged() {
		mCartAdapter.notifyDataSetChanged();
	}

	/** 弹层已显示则收起，否则在 anchor（底部购物车栏）上方弹出。 */
	public void toggle(View anchor) {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		} else {
			// With BOTTOM gravity, y counts up from the window's bottom edge. A 120 px anchor
			// therefore leaves the sheet ending 120 px up, just above a bar that sits at the
			// bottom.
			mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchor.getHeight());
		}
	}

	/**
	 * Does nothing when the sheet is already closed, so it can be called unconditionally.
	 */
	public void dismiss() {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
}
