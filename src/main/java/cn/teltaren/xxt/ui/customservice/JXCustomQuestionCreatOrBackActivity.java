/*
 * Builds a feedback question from typed text and up to three picked images, then submits it
 * together with the feedback type id that came in the launching intent. On commit, the selected
 * images are compressed and uploaded one at a time through ImageSendRequestApi. Each upload
 * callback posts a message to the handler, which starts the next upload or, after the last one,
 * sends the question through SettingApi with the returned image URLs. picIndex, picSelect and
 * tempFiles carry that upload sequence between the callbacks. The inner adapter draws the chosen
 * images plus a trailing add tile in the grid.
 */
package cn.teltaren.xxt.ui.customservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.text2.TextHelper;
import app.image.DrawableConverter;
import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.adapter.XXTWrapBaseAdapter;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.pic.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 创建提问界面
 * 
 */
public class JXCustomQuestionCreatOrBackActivity extends BaseActivity implements ResultCallback, View.OnClickListener, TextWatcher {

    /**
	 * 活动中选择了几张图片，只选3张
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();
	/**
	 * 已上传的图片
	 */
	private List<Image> picSelect = new ArrayList<Image>();
	/**
	 * 输入内容与反馈类型名称
	 */
	private String content, name;
	/**
	 * 上传图片序号
	 */
	private int picIndex = 0;
	/**
	 * 上传用的临时文件
	 */
	private ArrayList<File> tempFiles = new ArrayList<File>();
	/**
	 * 反馈类型ID
	 */
	private long feedbackTypeId = 99;
	/**
	 * 最多可选图片数
	 */
	private static final int MAX_PIC_COUNT = 3;
	/**
	 * 上传图片失败
	 */
	protected static final int FAIL_UPLOAD_FILE = 101;
	/**
	 * 图片类适配器
	 */
	private ClassAlbumImageAdapter imageAdapter;

	/**
	 * 输入框和提问按钮
	 */
	private EditText etcontent;
	private Button btnCommit;
	private TextView sendContentSize;
	private static final int MAX_COUNT = 250;
	private TextView btnMyquestion;
	/**
	 * 图片的GridView
	 */
	private GridView image_gridview;

	/**
	 * handler消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/** 图片上传完后 */
			case 9:
				// picIndex counts the uploads already started. With two images, the first upload
				// sets it to 1, its success leads to sendPic(get(1)) and a value of 2, and the
				// next success matches size 2 and submits the question.
				if (picIndex == selectedImages.size()) {
				    picIndex = 0;
					sendCreateQuestion();
				} else {
					sendPic(selectedImages.get(picIndex));
				}
				break;
			/** 判断上传图片结束，更新图片列表 */
			case 10:
				imageAdapter.setList(selectedImages);
				imageAdapter.notifyDataSetChanged();
				break;
			/** 上传图片失败后 ，清空数据 */
			case FAIL_UPLOAD_FILE:
				// The images uploaded so far are dropped, so the next commit starts again from the
				// first image with an empty picSelect.
				picIndex = 0;
				picSelect.clear();
				ProgressDialogHelper.dismissProgress();
				ToastUtil.show(mContext, "上传图片失败，请稍后重试...");
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		// The original intent is returned with RESULT_OK even though nothing was submitted.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
		System.gc();
	}

	/**
	 * 添加监听
	 */
	private void addListener() {
		/** 输入框监听事件 */
		etcontent.addTextChangedListener(this);
		btnMyquestion.setOnClickListener(this);
		/** 发送内容 */
		btnCommit.setOnClickListener(this);
		image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppVersionUtil.hideKeyboard(JXCustomQuestionCreatOrBackActivity.this);
				// The grid's last position is always the add tile because the adapter reports one
				// item more than its list. Only that tile opens the picker, and only while fewer
				// than MAX_PIC_COUNT images are chosen.
				if (position + 1 == parent.getCount()) {
					if (selectedImages.size() >= MAX_PIC_COUNT) {
						ToastUtil.show(mContext, "最多只能选择" + MAX_PIC_COUNT + "张图片,长按可以删除添加的图片");
						return;
					}
					// The current selection is handed to the picker. The returned list replaces it
					// in onActivityResult.
					IntentHelper.pickPicturesWithForm(JXCustomQuestionCreatOrBackActivity.this, MAX_PIC_COUNT, selectedImages, null, 0, "");
				}
			}
		});
	}

	/**
	 * 获取输入的字数
	 */
	private long getInputCount() {
		return calculateLength(etcontent.getText().toString());
	}

	/**
	 * 计算字数
	 */
	private long calculateLength(CharSequence c) {

		// Every character adds exactly one, so the result equals c.length(). For example, "ab中"
		// gives 3.
		double len = 0;

		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0) {
				len++;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 创建提问
	 */
	private void sendCreateQuestion() {
		// picIndex is reset here as well, so a later retry begins counting uploads from zero.
		picIndex = 0;
		ProgressDialogHelper.showProgress(mContext, "正在提问...");
		SettingApi.getInstance().sendMyQuestions(this, content, picSelect, feedbackTypeId, this);
	}

	/**
	 * 清除输入框数据
	 */
	private void cleanInputData() {
		etcontent.setText("");
	}

	/**
	 * 上传图片 (发送相册)
	 * 
	 * @param itemPath
	 */
	private void sendPic(String itemPath) {
		// picIndex is raised before the dialog is shown, so the text shows a 1-based number, for
		// example 1 for the first image.
		picIndex++;
		ProgressDialogHelper.showProgress(this, "正在上传第" + picIndex + "张图片，请稍候...");

		final File file = DrawableConverter.compressImage(this, itemPath);
		// Each compressed file is kept so that deleteTempFile can remove it once the question has
		// been sent.
		tempFiles.add(file);

		ImageSendRequestApi
				.getInstance()
				.imageSendMobile(this, "customquestion", role.getAreaAbb(), "" + role.getUserId(), "" + role.getUserType(), file,
						new ResultCallback() {
							/**
							 * @param t
							 *            返回数据
							 * @param tag
							 *            状态码
							 */
							@Override
							public void onGetResult(String module, String message, JSONObject t, int tag) {
								// Results go through the handler, so the next step of the sequence
								// runs in handleMessage and not inside this callback.
								if (tag != 0 || t == null) {
									handler.sendEmptyMessage(FAIL_UPLOAD_FILE);
									return;
								}
								try {
									if (t.getInt("state") == 1) {
										Image image = new Image();
										image.setOriginal(t.getString("original"));
										image.setThumb(t.getString("thumb"));
										// The server's original and thumb URLs are added in upload
										// order and become the images sent with the question.
										picSelect.add(image);
										handler.sendEmptyMessage(9);
									} else {
										handler.sendEmptyMessage(FAIL_UPLOAD_FILE);
									}
								} catch (Exception e) {
									// A missing key or a parse error here is treated as a failed
									// upload.
									e.printStackTrace();
									handler.sendEmptyMessage(FAIL_UPLOAD_FILE);
								}
								// This logs for every reply that gets past the tag and null check,
								// including failures and replies that failed to parse.
								AppLogger.debug(new Object[] { "HomeworkCreateActivity", "图片返回数据==" + t.toString() });
							}
						});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int selectionStart = etcontent.getSelectionStart();
		int selectionEnd = etcontent.getSelectionEnd();
		// The listener is removed while the text is trimmed, so the deletions below do not trigger
		// afterTextChanged again.
		etcontent.removeTextChangedListener(this);

		// Characters just before the cursor are deleted one at a time until the count is within
		// MAX_COUNT. For example, pasting 5 characters into 248 removes the last 3 of the pasted
		// characters.
		while (calculateLength(s.toString()) > MAX_COUNT) {
			s.delete(selectionStart - 1, selectionEnd);
			selectionStart--;
			selectionEnd--;
		}
		etcontent.setSelection(selectionStart);
		etcontent.addTextChangedListener(this);
		setLeftCount();
	}

	private void setLeftCount() {

		// Empty input shows 0/250. Otherwise the remaining count is shown, for example 240/250
		// after typing 10 characters.
		if ("".equals(etcontent.getText().toString())) {
			sendContentSize.setText("0/" + MAX_COUNT);
		} else {
			sendContentSize.setText(String.valueOf((MAX_COUNT - getInputCount())) + "/" + MAX_COUNT);
		}
	}

	@Override
	public void onGetResult(String module, String message, JSONObject result, int tag) {
		closeDialog();
		try {
			if (result != null && tag == 0) {
				// A state other than 1 shows the server's msg text. A state of 1 with a different
				// message code does nothing visible.
				if (result.getInt("state") == 1) {
					if (message.equals("100723")) {
						ToastUtil.show(mContext, "提问成功");
						// On success the text is cleared, the compressed upload files are deleted
						// and the screen closes.
						cleanInputData();
						deleteTempFile();
						finish();
					}
				} else {
					ToastUtil.show(mContext, result.getString("msg"));
				}
			} else {
				ToastUtil.show(mContext, getString(R.string.toast_no_network));
			}
		} catch (Exception e) {
			ToastUtil.show(mContext, getString(R.string.toast_parsing_data_exception));
		}
	}

	/**
	 * 删除临时文件
	 */
	private void deleteTempFile() {
		// Each delete result is ignored. A file that is already gone is simply skipped.
		for (File file : tempFiles) {
			file.delete();
		}
	}

	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_create_question;
	}

	@Override
	protected void initComponent() {
		rightTvTitleBar("提交问题", "我的提问");
		imageAdapter = new ClassAlbumImageAdapter(this, image_gridview);
		image_gridview.setAdapter(imageAdapter);
	}

	@Override
	protected void initListener() {
		addListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 101) {
			// The picked list replaces selectedImages completely, and message 10 redraws the grid
			// from it.
			selectedImages = data.getStringArrayListExtra("selected_images");
			handler.sendEmptyMessage(10);
		}
	}

	public void initView() {
		etcontent = (EditText) findViewById(R.id.homework_content);
		btnMyquestion = (TextView) findView(R.id.tv_common_right1);
		btnCommit = (Button) findViewById(R.id.btn_creat_question);
		image_gridview = (GridView) findViewById(R.id.image_gridview);
		sendContentSize = (TextView) findViewById(R.id.send_sms_word_count);
		TextView feedback_type = (TextView) findViewById(R.id.feedback_type);
		if (getIntent().getStringExtra("name") != null) {
			name = getIntent().getStringExtra("name");
		}
		// A missing extra reads as 99 and is stored as 99. An explicit 0 is skipped, so the field
		// keeps its default of 99.
		if (getIntent().getLongExtra("id", 99) != 0) {
			feedbackTypeId = getIntent().getLongExtra("id", 99);
		}
		// With no "name" extra, name stays null and the feedback type label shows no text.
		feedback_type.setText(name);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		/** 提交问题 */
		if (viewId == R.id.btn_creat_question) {
			// The trimmed text is stored in content, which sendCreateQuestion sends after the
			// uploads finish.
			content = etcontent.getText().toString().trim();
			if (TextHelper.isBlank(content)) {
				ToastUtil.show(this, "提问内容不能为空！");
			} else if (selectedImages.size() > 0) {
				// Results left over from an earlier attempt are cleared so the new upload run
				// collects a fresh set of URLs.
				picSelect.clear();
				sendPic(selectedImages.get(0));
			} else {
				sendCreateQuestion();
			}
		/** 我的提问 */
		} else if (viewId == R.id.tv_common_right1) {
			IntentHelper.startActivityOfClass(this, JXCustomQuestionMyQuestionActivity.class);
		}
	}

	/**
	 * 图片类适配器
	 */
	private class ClassAlbumImageAdapter extends XXTWrapBaseAdapter<String> {
		private Context mContext;
		private LayoutInflater inflater;
		private Point mPoint = new Point(0, 0);
		private GridView gridView;
		private int ALBUM_MAX_SIZE = 3;

		public ClassAlbumImageAdapter(Context context, GridView gridView) {
			mContext = context;
			this.inflater = LayoutInflater.from(context);
			this.gridView = gridView;
		}

		@Override
		public int getCount() {
			// The extra position is the add tile that follows the chosen images.
			return super.getCount() + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.dymic_image_adapter, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.dymic_image);
				holder.deleteMark = (ImageView) view.findViewById(R.id.delete_markView);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (position == super.getCount()) {
				holder.deleteMark.setVisibility(View.GONE);
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homework_add_yes_pic_icon));
				// With three images chosen, the add tile stays in the layout but is made
				// invisible, and the grid click handler refuses further picks.
				if (super.getCount() < ALBUM_MAX_SIZE) {
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.INVISIBLE);
				}
				holder.imageView.setLongClickable(false);
				holder.imageView.setClickable(false);
			} else {
				holder.imageView.setLongClickable(true);
				holder.imageView.setClickable(true);
				String itemPath = getItem(position);
				// Tagging the view with its path lets the asynchronous callback find the view that
				// still shows this path after recycling.
				holder.imageView.setTag(itemPath);
				if (!TextHelper.isBlank(itemPath)) {
					Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(itemPath, mPoint,
							new NativeImageLoader.NativeImageCallBack() {
								@Override
								public void onImageLoader(Bitmap bitmap, String path) {
									// If the view was recycled for another path, findViewWithTag
									// returns null and the late bitmap is discarded.
									ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
									if (bitmap != null && mImageView != null) {
										mImageView.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap != null) {
						holder.imageView.setImageBitmap(bitmap);
					} else {
						// The placeholder is shown until the loader callback supplies the bitmap.
						holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
					}
				}
				AppLogger.debug(new Object[] { "ClassAlbumImageAdapter", "图片路径==" + itemPath });
				final ImageView mark = holder.deleteMark;
				holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mark.setVisibility(View.VISIBLE);
						return true;
					}
				});
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The array is sized from the image count, so the add tile is never passed
						// to the viewer.
						String[] urls = new String[ClassAlbumImageAdapter.super.getCount()];
						int j = 0;
						for (String s : getList()) {
							urls[j] = s;
							j++;
						}
						ActivityNavigator.startActivityWithExtrasAndFlags((Activity) mContext, ActivityNames.imagePagerActivity, "image_index", position, "image_urls",
								urls);
					}
				});

				holder.deleteMark.setTag("" + position);
				holder.deleteMark.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removal uses the position captured when this row was bound. The refresh
						// then rebinds every row with its current position.
						getList().remove(position);
						ClassAlbumImageAdapter.this.notifyDataSetChanged();
					}
				});
				// The delete mark is hidden on every bind and only appears after a long press on
				// the image.
				holder.deleteMark.setVisibility(View.GONE);
			}
			return view;
		}

		class ViewHolder {
			ImageView imageView;
			ImageView deleteMark;
		}
	}

}
