/*
 * Shows a full-screen, translucent guide overlay that steps through hint images, one step per tap
 * on the content layout. The constructor inflates the layout, picks the first hint from fromType
 * and the app's package name, and installs a click listener whose progress lives in index;
 * userType then picks between two image sequences. For fromType 0 in the guangdong package, the
 * last tap dismisses the overlay and opens a group screen chosen from the contact groups that
 * ContactsDao returns. Any nonzero fromType makes the first tap dismiss it.
 */
package cn.teltaren.xxt.view;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.List;

public class HIndPopupWindow extends PopupWindow implements ResultCallback{
	private Context context;
	private View mMenuView;
	/**
	 * fromType value that shows toolsPopup as the only hint; because it is nonzero, the listener
	 * dismisses on the first tap.
	 */
	private static int TOOLACTIVITYTYPE = 110;//打开工具精灵动画的标识
	ImageView popup_general,popup_1,popup_t2,popup_p2,popup_t3,popup_p3,popup_4,popup_5;
	ImageView contacPopup;//通讯录精灵
	ImageView toolsPopup;//工具精灵
	ImageView groupPopup;//教师端 圈子精灵
	ImageView dynamicPopup; //教师端  班级动态精灵
	ImageView parentDynamicPopup;//家长端 班级动态精灵
	ImageView parentClassGroupPopup;//家长端 班级圈子精灵
	/**
	 * Current step of the tap sequence: it starts at 0 on the non-guangdong path, where popup_1 is
	 * showing, and is set to 1 by the constructor on the guangdong path; each tap reads it, shows
	 * the next hint and moves it on, and a tap at step 4 dismisses.
	 */
	int index=0;
	/**
	 * fromType 1 and 2 show popup_general with different images, TOOLACTIVITYTYPE shows
	 * toolsPopup, and every other value, 0 included, shows the first hint of the multi-step
	 * sequence.
	 */
	@SuppressWarnings("deprecation")
	public HIndPopupWindow(final Context context, final int userType, final int fromType) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the XML root's layout params are not applied; the window
		// size is set explicitly below instead.
		mMenuView = inflater.inflate(R.layout.hind_layout, null);
		setContentView(mMenuView);
		RelativeLayout contentLayout = (RelativeLayout) mMenuView
				.findViewById(R.id.hindcontentLayout);
		// Filling the window in both directions makes the overlay cover the screen, so a tap
		// anywhere on contentLayout advances the guide.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// Focusable so the popup takes key events such as back instead of the window beneath it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB value with alpha 0xb0, which is 176 of 255 or about 69% opaque black, dimming the
		// screen behind the hints.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		popup_general=(ImageView) mMenuView.findViewById(R.id.hind_popup_general);
		popup_1=(ImageView) mMenuView.findViewById(R.id.hind_popup_1);
		popup_t2=(ImageView) mMenuView.findViewById(R.id.hind_popup_teacher_2);
		popup_p2=(ImageView) mMenuView.findViewById(R.id.hind_popup_parent_2);
		popup_t3=(ImageView) mMenuView.findViewById(R.id.hind_popup_teacher_3);
		popup_p3=(ImageView) mMenuView.findViewById(R.id.hind_popup_parent_3);
		popup_4=(ImageView) mMenuView.findViewById(R.id.hind_popup_4);
		popup_5=(ImageView) mMenuView.findViewById(R.id.hind_popup_5);
		contacPopup=(ImageView) mMenuView.findViewById(R.id.hind_contact);
		toolsPopup=(ImageView) mMenuView.findViewById(R.id.hind_popup_tools);
		
		groupPopup=(ImageView) mMenuView.findViewById(R.id.class_group_iv);
		dynamicPopup=(ImageView) mMenuView.findViewById(R.id.class_dynamic_iv);
		parentDynamicPopup=(ImageView) mMenuView.findViewById(R.id.parent_dynamic_iv);
		parentClassGroupPopup = (ImageView) mMenuView.findViewById(R.id.parent_class_group_iv);
		
		if (fromType == 1) {
			popup_general.setBackgroundResource(R.drawable.hind_learn_icon);
			popup_general.setVisibility(View.VISIBLE);
		} else if (fromType == 2) {
			popup_general.setBackgroundResource(R.drawable.hind_circle_icon);
			popup_general.setVisibility(View.VISIBLE);
		}else if(fromType==TOOLACTIVITYTYPE){
				toolsPopup.setVisibility(View.VISIBLE);
				toolsPopup.setBackgroundResource(R.drawable.guid_setting_bg);
		}else{			
			// This package-name check chooses between the two step sequences and is repeated
			// inside the listener, so both places must change together.
			if ("cn.teltaren.xxt.guangdong".equals(context.getPackageName())) {
				// Starting at 1 makes the listener's guangdong branch begin at the tools step,
				// whereas the other branch begins at 0.
				index=1;
				toolsPopup.setVisibility(View.VISIBLE);
				toolsPopup.setBackgroundResource(R.drawable.guid_teacher_parent_bg);
			} else {
				popup_1.setVisibility(View.VISIBLE);
				popup_1.setBackgroundResource(R.drawable.hind_icon_attention);
			}
		}
		
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every nonzero fromType ends the guide on the first tap; only 0 walks through the
				// steps.
				if(fromType != 0){
					HIndPopupWindow.this.dismiss();
				}else{
					if ("cn.teltaren.xxt.guangdong".equals(context.getPackageName())) {
						// For userType 1 the steps run 1, 2, 3, 4; steps 1 and 2 return so that
						// the shared index checks below do not also run on the same tap.
						if (userType == 1) {
							if (index==1) {
								toolsPopup.setVisibility(View.GONE);
								index=2;
								contacPopup.setVisibility(View.VISIBLE);
								contacPopup.setBackgroundResource(R.drawable.guid_contact_bg);
								return;
							}else if (index==2) {
								contacPopup.setVisibility(View.GONE);
								index=3;
								dynamicPopup.setVisibility(View.VISIBLE);
								dynamicPopup.setBackgroundResource(R.drawable.guid_teacher_clas_dynamic_bg);
								return;
							}
						}else{
							// Other user types skip step 2: from 1 they jump straight to 3 and
							// show parentDynamicPopup.
							if (index==1) {
								toolsPopup.setVisibility(View.GONE);
								index=3;
								parentDynamicPopup.setVisibility(View.VISIBLE);
								parentDynamicPopup.setBackgroundResource(R.drawable.guid_parent_dynamic_bg);
								return;
							}
						}
						// Both dynamic hints are hidden because either user path can reach 3;
						// hiding the one that was never shown changes nothing on screen.
						if (index==3) {
							dynamicPopup.setVisibility(View.GONE);
							parentDynamicPopup.setVisibility(View.GONE);
							index=4;
							if (userType == 1) {								
								groupPopup.setVisibility(View.VISIBLE);
								groupPopup.setBackgroundResource(R.drawable.guid_class_group_bg);
							} else {
								parentClassGroupPopup.setVisibility(View.VISIBLE);
								parentClassGroupPopup.setBackgroundResource(R.drawable.guid_class_group_bg);
							}
						}else if (index==4) {
							// Final tap: the overlay is dismissed before navigating; for userType
							// 2 or 3 this window also registers itself as an ApiRequestManager
							// callback, delivered to onGetResult below.
							HIndPopupWindow.this.dismiss();
							if ("cn.teltaren.xxt.guangdong".equals(context.getPackageName())) {
								if (userType == 2 || userType == 3) {
									ApiRequestManager.getInstance(context).addCallBack(HIndPopupWindow.this);
								}
							}
							List<ContactsGroups> contactsgroups = null;
							// A SQLException is only printed; the list then stays null, so the
							// loading-contacts toast appears instead of any navigation.
							try {
								contactsgroups = ContactsDao.getInstance(context).getContactsGroups();
							} catch (SQLException e2) {
								e2.printStackTrace();
							}
							if (contactsgroups != null) {
								// Exactly one group opens its detail screen, with the group passed
								// as the serializable extra groups; more than one opens the group
								// list with fromtype 1; an empty list shows a wait toast.
								if (contactsgroups.size() == 1) {
									ContactsGroups datacg = contactsgroups.get(0);

									// The constructor's context is cast to Activity here, so a
									// context that is not an Activity throws ClassCastException on
									// this step.
									Intent intent = new Intent(Navigator.getRoute((Activity) context, PrefKeys.GROUP_DETAIL).toString());
									Bundle bundle = new Bundle();
									bundle.putSerializable("groups", datacg);
									intent.putExtras(bundle);
									context.startActivity(intent);
								} else if (contactsgroups.size() > 1) {
									Intent intent = new Intent(Navigator.getRoute((Activity) context, PrefKeys.GROUP_LIST).toString());
									intent.putExtra("fromtype", 1);
									context.startActivity(intent);
								} else {
									Toast.makeText(context, "加载班级数据，等等哦！", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(context, "加载通讯录中！", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// Non-guangdong sequence: 0, 1 and 2 apply to every user, then userType 1
						// continues to 3 and 4 while other types dismiss at 2. For userType 1,
						// successive taps show popup_t2, popup_t3, popup_4 and popup_5, then
						// dismiss.
						if (index==0) {
							index=1;
							popup_1.setVisibility(View.GONE);
							if (userType == 1) {
								popup_t2.setVisibility(View.VISIBLE);
								popup_t2.setBackgroundResource(R.drawable.hind_icon_teacher_user);
							}else{
								popup_p2.setVisibility(View.VISIBLE);
								popup_p2.setBackgroundResource(R.drawable.hind_icon_parent_attendance);
							}
						}else if(index==1){
							index=2;
							popup_1.setVisibility(View.GONE);
							popup_t2.setVisibility(View.GONE);
							popup_p2.setVisibility(View.GONE);
							if (userType == 1) {
								popup_t3.setVisibility(View.VISIBLE);
								popup_t3.setBackgroundResource(R.drawable.hind_icon_teacher_homework);
							}else{
								popup_p3.setVisibility(View.VISIBLE);
								popup_p3.setBackgroundResource(R.drawable.hind_icon_parent_grow);
							}
						}else if(index==2){
							if (userType == 1) {
								index=3;
								popup_1.setVisibility(View.GONE);
								popup_t2.setVisibility(View.GONE);
								popup_p2.setVisibility(View.GONE);
								popup_t3.setVisibility(View.GONE);
								popup_p3.setVisibility(View.GONE);
								popup_4.setVisibility(View.VISIBLE);
								popup_4.setBackgroundResource(R.drawable.hind_icon_teacher_notice);
								// Returning keeps the index==3 check below from advancing a second
								// time on this same tap.
								return;
							}else{
								// index stays 2 after this dismiss, and the checks below test only
								// 3 and 4, so nothing else runs on this tap.
								HIndPopupWindow.this.dismiss();
							}
						}
						// Reached with index 3 only on a later tap, because the tap that set 3
						// returned above.
						if (index==3) {
							index=4;
							popup_1.setVisibility(View.GONE);
							popup_t2.setVisibility(View.GONE);
							popup_p2.setVisibility(View.GONE);
							popup_t3.setVisibility(View.GONE);
							popup_p3.setVisibility(View.GONE);
							popup_4.setVisibility(View.GONE);
							popup_5.setVisibility(View.VISIBLE);
							popup_5.setBackgroundResource(R.drawable.hind_icon_teacher_attendance);
						}else if (index==4) {
							HIndPopupWindow.this.dismiss();
						}
					}
				}
				
			}
		});
	}

	/**
	 * Required by ResultCallback; it ignores every result it receives.
	 */
	@Override
	public void onGetResult(String action, String message, JSONObject data, int errorCode) {
	}
}
