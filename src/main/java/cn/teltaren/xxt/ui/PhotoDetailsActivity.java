/*
 * Shows a set of album photos in a swipeable ViewPager with a thumbnail Gallery strip kept on the
 * same index, plus the description, uploader, like count and comment count of the selected photo.
 * getData either asks ClassAlbumRequestApi.moreAlbums for the list or, when photo_type is 3,
 * builds a one-photo list from the "thumb" extra. Every server reply comes back to onGetResult,
 * which dispatches on the reply's "cmd" field or the request tag: the list reply fills dataList
 * and rebuilds both adapters, and the details reply fills the text views. dataList, mposition,
 * photoId and url are the shared state that page changes, gallery clicks, praise, share, edit,
 * delete and save all read. getData relies on initview having already set role and galleryadapter.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.log.AppLogger;
import app.navigation.IntentHelper;
import app.text.EmojiTextHelper;
import app.text2.TextHelper;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.adapter.PhotoGalleryAdapter;
import cn.teltaren.xxt.adapter.PhotoViewPagerAdapter;
import cn.teltaren.xxt.bean.MorePhoto;
import cn.teltaren.xxt.bean.MorePhotoList;
import cn.teltaren.xxt.bean.PhotosItem;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.ssp.util.CustomProgressDialog;
import cn.teltaren.xxt.widget.MyGallery;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详细页面
 */
public class PhotoDetailsActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
	/**
	 * Static, so it lives for the whole process and across instances: URLs saved to the phone are
	 * added here only after a successful download, and the save action refuses any URL already
	 * listed.
	 */
	public static List<String> pathlist=new ArrayList<String>();
	private DisplayMetrics dm = new DisplayMetrics();
	private MyGallery gallery;
	private ViewPager viewpager;
	private PhotoGalleryAdapter galleryadapter;
	private PhotoViewPagerAdapter viewpageradapter;
	/**
	 * Id of the photo on screen: starts as the "id" extra and is replaced on each gallery click or
	 * page change. Praise, comment, favorite and details requests all send it.
	 */
	private Long photoId = 0l;
	/**
	 * Index into dataList of the page on screen, shared by the gallery, the pager, the "n/total"
	 * counter, share, edit and delete; getData resets it to 0.
	 */
	private int mposition = 0;
	/**
	 * Original-image URL of the photo on screen; the "save to phone" action downloads this URL.
	 */
	private String url = "";
	/**
	 * Backs the ViewPager adapter directly and is copied into the gallery adapter; getData clears
	 * it before each request, and the list reply appends to it and sorts it.
	 */
	private final List<MorePhoto> dataList = new ArrayList<MorePhoto>();
	private CustomProgressDialog pd;
	// 照片内容
	private TextView photo_content, photo_from;
	// 点赞次数、评论次数
	private TextView photo_praise_number, photo_comment_number;
	private ImageView photo_praise;
	/**
	 * The photo id from the intent, unlike photoId it is not changed by navigation; the list reply
	 * uses it to pick the starting page, and the photo_type 3 path uses it as the single entry's
	 * id.
	 */
	private Long Id;
	// 相片描述、日期与标题
	private String desc, dt, titleStr;
	// 是否点赞与,点赞次数
	private int isLike, likeCount;
	// 编辑照片的请求码
	private static final int EDITPHOTO = 1;

	/**
	 * Sent to moreAlbums; when it is 1 the title becomes the "dt" extra formatted as a date.
	 */
	private int type = 2;

	private String thumb;
	private PhotosItem photoitem = null;
	private long classid = 0;
	// 查看人类型
	private int viewusertype = -1;
	/**
	 * Page size for moreAlbums when a photoitem extra is present; the path without one asks for
	 * 200.
	 */
	private int requestcount = -1;
	// 布局图片删除部分
	private RelativeLayout deleteLayout;
	// 编辑Layout
	private RelativeLayout editLayout;
	/**
	 * Value 2 makes getData query by the current user's own id and type instead of classid and
	 * viewusertype.
	 */
	private int selecttype = -1;
	// 打开更多功能的窗体
	private PopupWindow poupupwindow = null;

	// 图片所属类型
	private int photo_type = 0;
	/**
	 * Set in initview; user type 2 enables the favorite button, and the user id is compared with
	 * the photo owner's to show edit and delete.
	 */
	private Role role;

	/**
	 * Set after a delete reply so the reload selects index 0 instead of searching for Id; the list
	 * reply clears it, and gallery clicks made while it is set jump to index 0.
	 */
	private boolean isdeletephoto = false;

	@SuppressLint("NewApi")
	@Override
	protected void getIntentData() {
		// Extras are assumed present; every field keeps its default when its key is absent.
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("position")) {
			mposition = extras.getInt("position");
		}
		if (extras.containsKey("id")) {
			photoId = Id = extras.getLong("id");
		}
		if (extras.containsKey("selecttype")) {
			selecttype = extras.getInt("selecttype");
		}
		if (extras.containsKey("classid")) {
			// classid and viewusertype arrive as strings and are parsed; the "2" default only
			// applies when the key maps to null or to a non-String value.
			classid = Long.parseLong(extras.getString("classid"));

		}
		if (extras.containsKey("viewusertype")) {
			viewusertype = Integer.parseInt(extras.getString("viewusertype", ""
					+ 2));

		}
		if (extras.containsKey("type")) {
			type = extras.getInt("type");
		}
		if (extras.containsKey("dt")) {
			// Kept as the decimal string of the long extra, because moreAlbums takes it as a
			// string argument.
			dt = String.valueOf(extras.getLong("dt"));
		}
		if (extras.containsKey("photoitem")) {
			photoitem = (PhotosItem) extras.get("photoitem");
		}
		if (extras.containsKey("count")) {
			requestcount = extras.getInt("count");
		}
		// Type 1 titles the screen with the dt timestamp formatted by getDate; otherwise the name
		// extra is used if given, and initview falls back to a fixed title when neither is set.
		if (type == 1) {
			titleStr = getDate(extras.getLong("dt"));
		} else if (extras.containsKey("stu_tea_name")) {
			titleStr = extras.getString("stu_tea_name");
		}
		if (extras.containsKey("photo_type")) {
			photo_type = extras.getInt("photo_type");
		}

		if (extras.containsKey("thumb")) {
			thumb = extras.getString("thumb");
		}

	}

	@Override
	protected int getLayout() {
		return R.layout.photo_details;
	}

	@Override
	public void onClick(View v) {
		// Optimistic update: isLike and likeCount change locally before the server replies, and
		// the request carries the new state (0 un-likes a liked photo). The praise reply then
		// resets the icon from isLike.
		if (v.getId() == R.id.photo_praise) {
			photo_praise.setImageResource(R.drawable.photo_praise_s);
			if (isLike == 1) {
				changPraise(photoId, 0);
				likeCount--;
				isLike = 0;
			} else if (isLike == 0) {
				changPraise(photoId, 1);
				likeCount++;
				isLike = 1;
			}
			photo_praise_number.setText(String.valueOf(likeCount));
		} else if (v.getId() == R.id.photo_comment) {
			// The comment count travels through UiUtil.sharedCounter, which the details reply sets
			// and onResume shows again when this screen returns.
			Bundle bundle = new Bundle();
			bundle.putLong("photoId", photoId);
			bundle.putInt("commentcount", UiUtil.sharedCounter);
			IntentHelper.startActivityWithBundle(PhotoDetailsActivity.this,
					PhotoCommentActivity.class, bundle);

		} else if (v.getId() == R.id.photo_share) {
			// A blank description is replaced by a default share text; the image sent is the
			// original of the current page.
			Intent intent = new Intent(this, SharePopup.class);
			Bundle bundle = new Bundle();
			String content = photo_content.getText().toString();
			if(TextHelper.isBlank(content)) {
				content = "分享图片";
			}
			bundle.putString("content", content);
			bundle.putString("imageUrl",
					dataList.get(mposition).getOriginal());
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v.getId() == R.id.photo_edit) {
			// Opened for a result with EDITPHOTO so onActivityResult can write the new description
			// back into the view and dataList.
			Intent intent = new Intent(this, PhotoDetailEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("photoId", dataList.get(mposition).getId());
			bundle.putString("photoDesc", dataList.get(mposition).getDesc());
			intent.putExtras(bundle);
			startActivityForResult(intent, EDITPHOTO);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else if (v.getId() == R.id.photo_delete) {
			showDeleteDialog(v);
		} else if (v.getId() == R.id.tv_common_right1) {
			// Only reachable when initview attached this listener, which happens for user type 2.
			Intent intent = new Intent(this, FavoriteDialogActivity.class);
			intent.putExtra("id", String.valueOf(photoId));
			intent.putExtra("type", 4);
			intent.putExtra("title", "");
			intent.putExtra("content", "");
			startActivity(intent);
		}
	}

	/**
	 * 根据id获取相片信息
	 */
	private void getMessage(Long id) {
		ClassAlbumRequestApi.getInstance().albumDetails(PhotoDetailsActivity.this, id, this);

	}

	/**
	 * Orders by id, largest first: compare(5, 9) returns 1, so id 9 sorts before id 5. Equal ids
	 * return -1 rather than 0.
	 */
	private class DateComparator implements Comparator<MorePhoto> {
		@Override
		public int compare(MorePhoto obj1, MorePhoto obj2) {
			if (obj1.getId() < obj2.getId()) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 点赞或取消点赞
	 * 
	 * @param like
	 *            0--取消点赞,1--点赞
	 */
	private void changPraise(Long likeclassid, int like) {
		// Despite the parameter name, onClick passes the photo id here.
		ClassAlbumRequestApi.getInstance().albumPicCommentAndPraiseList(PhotoDetailsActivity.this, likeclassid, like, this);

	}

	@Override
	public void onGetResult(String url, String tag, JSONObject json, int result) {
		// Success means result 0 with a JSON body; anything else shows the no-network toast and
		// closes the progress dialog.
		if (result == 0 && json != null) {
			try {
				// The list reply is matched on "cmd" as a string and the praise and details
				// replies as ints, while the delete reply is matched on the request tag. A missing
				// "cmd" throws JSONException, which the catch turns into closing the dialog.
				if (json.getString("cmd").equals("10054")) {
					// 查询列表接口
					showProgressDialogCancle(mContext,
							"正在重新请求数据........");
					MorePhotoList temp = JsonParser.parse(json.toString(),
							MorePhotoList.class);
					AppLogger.log("[app]", "执行了10054");
					Collection<MorePhoto> collection;
					collection = temp.getItems();
					// An empty list closes the screen, e.g. after the last photo in the set has
					// been removed on the server.
					if (collection.size() <= 0) {
						this.finish();
						return;
					}
					for (Iterator<MorePhoto> itera = collection.iterator(); itera
							.hasNext();) {
						dataList.add(itera.next());
					}
					// Sorting before both adapters are rebuilt keeps gallery positions, pager
					// pages and mposition pointing at the same dataList entries.
					Collections.sort(dataList, new DateComparator());
					galleryadapter.clear();
					galleryadapter.appendToList(dataList);
					galleryadapter.notifyDataSetChanged();
					viewpageradapter = new PhotoViewPagerAdapter(this,
							dataList, handler);
					viewpager.setAdapter(viewpageradapter);
					viewpageradapter.notifyDataSetChanged();
					// 重新设置gallery的Item以及viewpager的Item

					showProgressDialogCancle(mContext,
							"正在重新请求数据...");

					// Finds the page whose id matches the intent id, compared as strings; if none
					// matches, both views stay at index 0.
					if (!isdeletephoto) {
						for (int i = 0; i < dataList.size(); i++) {
							if (String.valueOf(dataList.get(i).getId())
									.equals(String.valueOf(Id))) {
								gallery.setSelection(i, true);
								viewpager.setCurrentItem(i);
								this.url = dataList.get(i).getOriginal();
								break;
							}
						}
					}
					// 点击删除后重新设置ID参数
					else {
						isdeletephoto = false;
						gallery.setSelection(0);
						gallery.postInvalidate();
						AppLogger.log("[app]", "gallry中Id="+Id);
						AppLogger.log("[app]","链表获取的id为:"+ dataList.get(0).getId());
						viewpager.setCurrentItem(0);
					}
					// Both branches load details for the selected photo, dataList.get(mposition):
					// selecting a page other than the first sets mposition, otherwise it stays 0.
					if (photoitem != null) {
						AppLogger.log("[app]","if ID="+Id);
						getMessage(dataList.get(mposition).getId());
					} else {
						if (dataList.size() > 0) {
							AppLogger.log("[app]","else ID="+dataList.get(mposition).getId());
							getMessage(dataList.get(mposition).getId());
						}
					}
					// Message 2 refreshes the "n/total" counter in the title bar.
					handler.sendEmptyMessage(2);
					closeProgressDialog();
				} else if (json.getInt("cmd")==1100512||json.getInt("cmd")==100512) {
					// 点赞和取消点赞
					if (isLike == 1) {
						photo_praise.setImageResource(R.drawable.photo_praise_s);
					} else {
						photo_praise.setImageResource(R.drawable.photo_praise_n);
					}
					closeProgressDialog();
				}

				else if (json.getInt("cmd") == 110055||json.getInt("cmd") == 10055) {
					// 相片详细信息
					AppLogger.log("[app]", "执行了10055");
					showProgressDialogCancle(mContext,
							"正在重新请求数据...");
					String username = json.getString("username");
					if (json.has("desc")) {
						desc = json.getString("desc");
					} else {
						desc = "";
					}
					isLike = json.getInt("isLike");
					likeCount = json.getInt("likeCount");
					int commentCount = json.getInt("commentCount");
					int curUserId = json.getInt("userId");
					// With photo_type 3 the single entry was built without a description, so the
					// reply's one is copied in for the edit screen to read.
					if (photo_type == 3) {
						if(!dataList.isEmpty() && dataList.get(0)!=null) {
							dataList.get(0).setDesc(desc);
						}
					}

					AppLogger.log("[app]", "相片的描述为:" + desc);
					EmojiTextHelper.getInstance().setEmojiText(photo_content,desc);
					photo_from
							.setText(String
									.format(getResources()
											.getString(
													R.string.picture_details_from_string),
											username));
					photo_praise_number.setText(String.valueOf(likeCount));
					photo_comment_number.setText(String.valueOf(commentCount));
					UiUtil.sharedCounter = commentCount;
					if (isLike == 1) {
						photo_praise.setImageResource(R.drawable.photo_praise_s);
					} else {
						photo_praise.setImageResource(R.drawable.photo_praise_n);
					}
					// Edit and delete appear only when the viewer's user id equals the photo's
					// userId and is not 112.
					if (role != null && role.getUserId() != 112 && role.getUserId() == curUserId) {
						editLayout.setVisibility(View.VISIBLE);
						deleteLayout.setVisibility(View.VISIBLE);
					} else {
						editLayout.setVisibility(View.GONE);
						deleteLayout.setVisibility(View.GONE);
					}
					closeProgressDialog();
				}
				else if ("100513".equals(tag)) {
					// 删除相片
					EventBus.getDefault().post(new Intent().putExtra("IS_SUCCESS", 1));

					Intent intent = new Intent();
					intent.setAction("cn.teltaren.xxt.refreshcameraui");
					UiUtil.getBroadcastManager(getApplicationContext()).sendBroadcast(intent);

					isdeletephoto = true;
					// 如果图片列表数据只有1个，则关闭页面
					if (dataList.size() <= 1) {
						finish();
					} else {
						getData();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				closeProgressDialog();
			}
		} else {
			ToastUtil.show(PhotoDetailsActivity.this, getString(R.string.toast_no_network));
			closeProgressDialog();
		}

	}

	/**
	 * Formats with the device's default time zone and locale.
	 */
	private String getDate(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date(time.longValue());
		return sdf.format(date);
	}

	@Override
	protected void findWidgets() {

		initview();

	}

	private void initview() {
        // Read first because the favorite check below and getData both dereference role.
        role = BaseApplication.getRole();
		// 获取当前分辨率
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		showProgressDialogCancle(this, "数据加载中……");// 加载数据时的进度显示
		if (titleStr != null && !"".equals(titleStr.trim())) {
			rightTvTitleBar(titleStr, "");
		} else {
			rightTvTitleBar("照片", "");
		}

		// tv_right1 both carries the favorite icon and shows the "n/total" counter set by handler
		// message 2.
		if(role.getUserType() == 2) {
			Drawable ic_favorite = this.getResources().getDrawable(R.drawable.favorite_bg);
			ic_favorite.setBounds(0, 0, ic_favorite.getMinimumWidth(), ic_favorite.getMinimumHeight());
			tv_right1.setCompoundDrawables(null, null, ic_favorite, null);
			tv_right1.setOnClickListener(this);
		}else {
			tv_right1.setOnClickListener(null);
		}

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		gallery = (MyGallery) findViewById(R.id.gallery);
		photo_content = (TextView) findViewById(R.id.photo_content);
		photo_from = (TextView) findViewById(R.id.photo_from);
		photo_praise = (ImageView) findViewById(R.id.photo_praise);
		photo_praise_number = (TextView) findViewById(R.id.photo_praise_number);
		ImageView photo_comment = (ImageView) findViewById(R.id.photo_comment);
		photo_comment_number = (TextView) findViewById(R.id.photo_comment_number);
		ImageView photo_share = (ImageView) findViewById(R.id.photo_share);
		// 编辑部分
		editLayout = (RelativeLayout) findViewById(R.id.photo_edit_layout);
		ImageView photo_edit = (ImageView) findViewById(R.id.photo_edit);
		// 删除部分
		deleteLayout = (RelativeLayout) findViewById(R.id.photo_delete_layout);
		ImageView photo_delete = (ImageView) findViewById(R.id.photo_delete);
		// 点赞评论部分点击事件
		photo_praise.setOnClickListener(this);
		photo_comment.setOnClickListener(this);
		photo_share.setOnClickListener(this);
		// 编辑删除部分点击事件
		photo_edit.setOnClickListener(this);
		photo_delete.setOnClickListener(this);

		galleryadapter = new PhotoGalleryAdapter(this);
		gallery.setAdapter(galleryadapter);
		gallery.setBackgroundColor(Color.WHITE);
		alignGalleryToLeft(gallery);
		// While isdeletephoto is set any click is redirected to the first photo; otherwise pager,
		// mposition, photoId and url follow the clicked position and its details are fetched.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isdeletephoto) {
					gallery.setSelection(0);
					gallery.postInvalidate();
					viewpager.setCurrentItem(0);
					photoId = dataList.get(0).getId();
					url = dataList.get(0).getOriginal();
					getMessage(photoId);
					handler.sendEmptyMessage(2);

				}

				else {
					viewpager.setCurrentItem(position);
					mposition = position;
					photoId = dataList.get(position).getId();
					url = dataList.get(position).getOriginal();
					getMessage(photoId);
					handler.sendEmptyMessage(2);
				}
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The gallery and mposition follow the page before the bounds check, so only the
				// dataList reads are skipped for an out-of-range position.
				gallery.setSelection(position);
				mposition = position;
				if (dataList == null || dataList.size() <= 0
						|| dataList.size() <= position) {
					return;
				}
				photoId = dataList.get(position).getId();
				url = dataList.get(position).getOriginal();
				getMessage(photoId);
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onPageScrolled(int position, float position2,
					int positionPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void initComponent() {
		getData();
	}

	/**
	 * 获取相片
	 */
	private void getData() {
		// Needs initview to have run, since role and galleryadapter are set there.
		int userId = role.getUserId();
		int userType = role.getUserType();
		// Cleared before any request because the list reply appends to dataList.
		dataList.clear();
		mposition = 0;
		// Builds the single entry from Id and thumb, using the thumbnail URL as the original too,
		// so share and save use it. An empty thumb returns with the list left empty.
		if(photo_type == 3) {
			AppLogger.log("PhotoDetailsActivity", "从评论我的和赞我的跳转过来，只展示一张图片的信息");
			if(TextUtils.isEmpty(thumb)) {
				return ;
			}
			MorePhoto morePhoto = new MorePhoto();
			morePhoto.setId(Id);
			morePhoto.setThumb(thumb);
			morePhoto.setOriginal(thumb);
			dataList.clear();
			dataList.add(morePhoto);
			//排序
			Collections.sort(dataList, new DateComparator());
			galleryadapter.clear();
			galleryadapter.appendToList(dataList);
			galleryadapter.notifyDataSetChanged();
			viewpageradapter = new PhotoViewPagerAdapter(this, dataList, handler);
			viewpager.setAdapter(viewpageradapter);
			viewpageradapter.notifyDataSetChanged();
			gallery.setSelection(0, true);
			viewpager.setCurrentItem(0);
			url = dataList.get(0).getOriginal();
			// photoId still equals Id here, both set from the "id" extra.
			getMessage(photoId);
		}else {
			AppLogger.log("PhotoDetailsActivity", "相册列表进入");
			// Without a photoitem the query starts from "0" and asks for page 1 with up to 200
			// items.
			if (photoitem == null) {
				ClassAlbumRequestApi.getInstance().moreAlbums(
                        PhotoDetailsActivity.this, FramgentActivity.classId, type, classid, viewusertype,
                        "0", 1, 200, PhotoDetailsActivity.this);
			} else {
				// Selection type 2 puts the current user's id and type where classid and
				// viewusertype go in the other calls.
				if (selecttype == 2) {
					ClassAlbumRequestApi.getInstance().moreAlbums(
                            PhotoDetailsActivity.this, FramgentActivity.classId,
                            type, userId, userType, dt, 1, requestcount,
                            PhotoDetailsActivity.this);
				}
				else {
					showProgressDialogCancle(this, "数据加载中……");
					ClassAlbumRequestApi.getInstance().moreAlbums(
                            PhotoDetailsActivity.this, FramgentActivity.classId,
                            type, classid, viewusertype, dt, 1,
                            requestcount, PhotoDetailsActivity.this);
				}
			}
		}
	}

	/**
	 * 删除照片
	 */
	private void deletePhoto() {
		showProgressDialogCancle(this, "正在删除相片");
		// Deletes the photo at mposition, the one on screen.
		Long photoid = dataList.get(mposition).getId();
		ClassAlbumRequestApi.getInstance().deleteAlbum(PhotoDetailsActivity.this, photoid, this);
	}

	/**
	 * Passed to PhotoViewPagerAdapter; what 1 toggles the gallery strip, 2 updates the counter, 5
	 * and 6 open the operation popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Parity of the adapter's static counter: an even number shows the strip, an odd
				// one hides it.
				if (PhotoViewPagerAdapter.number % 2 == 0) {
					gallery.setVisibility(View.VISIBLE);
				} else {
					gallery.setVisibility(View.GONE);
				}
				break;
			case 2:
				// Example: mposition 0 with 5 photos shows "1/5".
				tv_right1.setText(String.valueOf(mposition + 1) + "/"
						+ dataList.size());
				// 设置标题
				break;
			case 5:
				showOperationPanle(1);
				break;
			case 6:
				// Message 6 carries the photo the favorite option in the popup will use.
				mMorePhoto = (MorePhoto) msg.obj;
				showOperationPanle(2);
				break;
			}
		}
	};

	private MorePhoto mMorePhoto;

	// 展示图片操作窗口
	protected void showOperationPanle(int type) {
		// The popup is inflated once and reused, so which rows it shows is fixed by the type of
		// the first call; type 1 leaves the favorite row hidden.
		if (poupupwindow == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vv = inflater.inflate(R.layout.public_show_save_v_item, null);
			// 初始化VIEW
			TextView public_popup_v_save = (TextView) vv
					.findViewById(R.id.public_popup_v_save);
			View public_popup_v_view = vv
					.findViewById(R.id.public_popup_v_view);
			TextView public_popup_v_share = (TextView) vv
					.findViewById(R.id.public_popup_v_share);

			public_popup_v_save.setText("保存到手机");
			if (type != 1) {
				public_popup_v_view.setVisibility(View.VISIBLE);
				public_popup_v_share.setVisibility(View.VISIBLE);
				public_popup_v_share.setText("收藏到成长树");
			}
			public_popup_v_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = Environment.getExternalStorageDirectory()
							.getPath() + "/DCIM";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// Saves in the DCIM folder created above with a millisecond timestamp name, so
					// the media scan shows it in the gallery.
					String fileSavePath = path + "/" + System.currentTimeMillis() + ".jpg";
					// Checked before downloading so a URL saved earlier in this process is not
					// fetched again.
					if (pathlist.contains(url)) {
						ToastUtil.show(mContext, "图片已存在");
						return;
					}
					savePictureUrlToLocal(url, fileSavePath);
					poupupwindow.dismiss();
				}
			});

			// 收藏按钮
			public_popup_v_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PhotoDetailsActivity.this,
							FavoriteDialogActivity.class);
					intent.putExtra("id", String.valueOf(mMorePhoto.getId()));
					intent.putExtra("type", 4);
					intent.putExtra("title", "");
					intent.putExtra("content", "");
					PhotoDetailsActivity.this.startActivity(intent);
					poupupwindow.dismiss();
				}
			});
			// Half the screen wide and as tall as its content; focusable and outside-touchable
			// with a background drawable so a tap outside dismisses it.
			poupupwindow = new PopupWindow(vv, screenWidth / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			poupupwindow.setAnimationStyle(R.style.PopupAnimStyle);
			poupupwindow.setFocusable(true);
			poupupwindow.setOutsideTouchable(true);
			poupupwindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Shown below the gallery, shifted right by half the screen plus the popup's width and
		// down by a twelfth of the gallery height.
		int x = screenWidth / 2 + poupupwindow.getWidth();
		int y = gallery.getHeight() / 12;
		poupupwindow.showAsDropDown(gallery, x, y);
	}

	/**
	 * Reuses the current dialog and only updates its message; it is not cancelable and show() is
	 * called only when it is not already showing.
	 */
	private void showProgressDialogCancle(Context cx, String msg) {
		if (pd == null) {
			pd = new CustomProgressDialog(cx);
		}
		pd.setCancelable(false);
		pd.setMessage(msg);
		pd.setCanceledOnTouchOutside(false);
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
	}

	/**
	 * Clears pd after dismissing, so the next show builds a fresh dialog with the context it is
	 * given.
	 */
	private void closeProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Shifts the gallery left with a negative margin. Example: width 1080 gives item 1080/5-2 =
	 * 214 and offset 1080-214-40 = 826, so the left margin becomes -826.
	 */
	private void alignGalleryToLeft(Gallery gallery) {
		int width = dm.widthPixels;
		int item = width / 5 - 2;
		int offset;
		if (width > item) {
			offset = width - item - 40;
		} else {
			offset = width / 2 - item / 2;
		}

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		lp.setMargins(-offset, 0, lp.rightMargin, 0);
	}

	private File file;
	/**
	 * Created on the main thread; message 1 makes the saved file visible to the media store, on
	 * KitKat and later by scanning that file, earlier by announcing the whole DCIM folder as
	 * mounted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.parse("file://" + refreshfilepath));
					sendBroadcast(scanIntent);
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory()
											.getPath() + "/DCIM/")));
				}
			}
			super.handleMessage(msg);
		}
	};
	private String refreshfilepath;

	// 将图片网络地址保存到本地
	private void savePictureUrlToLocal(final String picUrl,
                                       final String filePath) {
		// Runs the download off the main thread with a 6000 ms connect timeout; a non-200 response
		// throws into the catch, so nothing is saved and no toast appears.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(picUrl);
					HttpURLConnection urlconn = (HttpURLConnection) url
							.openConnection();
					urlconn.setConnectTimeout(6000);
					int responseCode = urlconn.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						throw new RuntimeException("请求url失败");
					}
					InputStream is = urlconn.getInputStream();
					file = new File(filePath);
					// Recorded before writing so mHandler can scan this path once the thread sends
					// message 1.
					refreshfilepath = filePath;
					PhotoDetailsActivity.readAsFile(is, file);
					if (file.exists()) {
						// The URL is recorded as saved and the toast shown on the main thread, so
						// this thread goes on to send the scan message below and ends.
						runOnUiThread(new Runnable() {
							public void run() {
								pathlist.add(picUrl);
								ToastUtil.show(mContext, "保存成功");
							}
						});
					}
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void showDeleteDialog(View v) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first and its window content is then replaced by the custom layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.photo_details_popup);
		TextView details_title = (TextView) window
				.findViewById(R.id.photo_details_popup_title);
		TextView details_submit = (TextView) window
				.findViewById(R.id.photo_details_submit);
		TextView details_close = (TextView) window
				.findViewById(R.id.photo_details_close);

		String str ="您确定删除当前图片吗？";
		// The prompt names the viewer's user type 1, 2 or 3 when role is set and the user id is
		// not 112; otherwise the generic text stays.
		if (role != null && role.getUserId() != 112 && role.getUserType() == 1) {
			str = "老师,确定删除当前图片吗？";

		}
		else if (role != null && role.getUserId() != 112 && role.getUserType() == 2) {
			str = "家长,确定删除当前图片吗？";

		}
		else if (role != null && role.getUserId() != 112 && role.getUserType() == 3) {
			str = "学生,确定删除当前图片吗？";

		}

		details_title.setText(str);
		details_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// deletePhoto calls showProgressDialogCancle again, so the same dialog stays up
				// with the deletion message until a reply closes it.
				showProgressDialogCancle(PhotoDetailsActivity.this,
						"相片删除中……");
				deletePhoto();
				AppLogger.log("PhotoDetailsActivity","删除的位置为:"+mposition);
				dialog.dismiss();

			}
		});
		details_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
	}
	
	@Override
	protected void onDestroy() {
        // Dismisses the progress dialog so it is not left attached to a destroyed activity.
        closeProgressDialog();
		super.onDestroy();
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count from the shared counter each time the screen comes back, e.g. after
		// returning from the comment screen.
		photo_comment_number.setText((String.valueOf(UiUtil.sharedCounter)));
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the right-slide animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Copies the stream to the file in 10240-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public static void readAsFile(InputStream is, File file) throws Exception {
		FileOutputStream fos = new FileOutputStream(file);
		int len = 0;
		byte[] buffer = new byte[1024 * 10];
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		fos.close();
		is.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK edit result updates the description, both on screen and in the dataList
		// entry at mposition.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case EDITPHOTO:
			if (data != null) {
				String getDesc = data.getStringExtra("content");
				photo_content.setText(getDesc);
				dataList.get(mposition).setDesc(getDesc);
			}
			break;
		}
	}
}
