/*
 * Shows one campus post as a header (avatar, name, text with inline emoji images, time, image
 * grid, like and comment counts) above a pull-to-refresh list of its comments, and lets the user
 * like, comment on, delete, share or favorite it. onCreate reads the post from the intent, builds
 * the header and share menu, wires the click listeners, then fillData renders the post and starts
 * the first comment load. Every server request goes through ApiClient with this activity as the
 * ResultCallback, and onGetResult branches on the returned command string to update the views, the
 * post object and the shared comments list. The loadMode field must be set before loadComments is
 * called, because both the request it sends and the way the answer is merged depend on it. Leaving
 * the screen hands the post and a comment count back to the caller through setResult.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.PopupWindowUtil;
import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.CommentListAdapter;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.request.circle.ApiClient;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.SharePopup;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.image.ImageGridAdapter;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.emoji;
import cn.teltaren.xxt.widget.CommentPopupWindow;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 * 
 */
public class CommentDetailActivity extends XXTBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback {

    /**
     * Column count for the image grid when the post has two or more images; a single image uses
     * one column instead.
     */
    private static final int GRID_COLUMN_COUNT = 4; 
    private PullToRefreshListView commentRefreshList = null;
    /**
     * Backing list shared with commentAdapter, kept newest first. When the post has no comments it
     * holds one placeholder with id -1, and showingEmpty is true.
     */
    LinkedList<CampusNewsComment> comments = new LinkedList<CampusNewsComment>();
    CommentListAdapter commentAdapter = null;
    CampusNews news;
    // 评论列表
    private ListView commentListView;

    private ImageView backButton, shareButton;

    private TextView sendText;

    /**
     * 评论内容
     */
    private EditText commentInput;

    /**
     * 评论弹窗
     */
    CommentPopupWindow commentPopup;

    /**
     * 分享popup
     */
    PopupWindow sharePopup;
    /**
     * Labels for the share dropdown; initShareMenu fills it and initSharePopup builds the popup
     * from it.
     */
    List<String> menuItems;

    private TextView contentView, praiseCountView, timeView, titleView, deleteView;

    private ImageView praiseIcon;
    private CircleImageView avatarView;
    LinearLayout imageLayout;
    // 点赞布局
    private LinearLayout praiseLayout;
    // 评论布局
    private LinearLayout commentLayout;

    CampusNews relatedNews;

    public TextView commentCountView;
    public TextView commentCountLabel;
    // 当前登陆用户id
    private int currentUserId = BaseApplication.getRole().getUserId();
    // 图片列表
    NoScrollGridView imageGridView;

    /**
     * Number of comments asked for in each getCommentList request.
     */
    int pageSize = 15;
    // -1 第一次加载,加载数据到0（尾）;0加载最新,1加载更多
    public int loadMode = -1;

    /**
     * Comment count the post had when opened; the back button sends the larger of this and the
     * displayed count.
     */
    private int originalCommentCount = 0;
    /** 是否显示了空评论 */
    private boolean showingEmpty = false;
    /**
     * Passed to commentAdapter; every message it receives reloads the newest comments.
     */
    private Handler handler = new  CommentHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_activity);
        // initHeaderViews and fillData read news without a check, so the starting intent has to
        // carry a CampusNews under "CampusNews".
        news = (CampusNews) getIntent().getSerializableExtra("CampusNews");
        if (null != news) {
            originalCommentCount = news.getCommentCount();
        }
        // Order matters: initHeaderViews creates menuItems and shareButton, which initShareMenu
        // uses; initSharePopup needs the filled menu; setOnClickListener needs the views; fillData
        // ends by loading comments.
        initHeaderViews();
        initShareMenu();
        initSharePopup();
        setOnClickListener();
        fillData();
    }

    /**
     * 绑定控件点击事件
     */
    private void setOnClickListener() {
        // All six click sources go to onClick, which picks the action by view id.
        backButton.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        sendText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * 初始化列表项
     */
    private void initHeaderViews() {
        // The header is inflated without a parent and later added to the list; header widgets are
        // found through header, screen widgets through the activity layout.
        View header = getLayoutInflater().inflate(R.layout.dynamic_comment_detail_head, null);
        backButton = (ImageView) findViewById(R.id.btn_back);
        // 赞的那个标志
        praiseIcon = (ImageView) header.findViewById(R.id.school_dynamic_praise);
        // isLike 0 shows the outline icon and any other value the selected one; onClick uses the
        // same test to choose between praise and cancelPraise.
        if (news.getIsLike() == 0) {
            praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_n);
        } else {
            praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_s);
        }
        // 用户头像
        avatarView = (CircleImageView) header.findViewById(R.id.school_dynamic_picture);
        // 用户名
        titleView = (TextView) header.findViewById(R.id.school_dynamic_title);
        // 内容
        contentView = (TextView) header.findViewById(R.id.school_dynamic_content);
        // 赞数量
        praiseCountView = (TextView) header.findViewById(R.id.school_dynamic_praise_number);
        // 头部的评论数量
        commentCountView = (TextView) header.findViewById(R.id.school_dynamic_comment_number);
        // 评论数量
        commentCountLabel = (TextView) header.findViewById(R.id.tv_comment_count);
        // 时间
        timeView = (TextView) header.findViewById(R.id.school_dynamic_time);
        // 图片索引
        imageGridView = (NoScrollGridView) header.findViewById(R.id.gridView);
        deleteView = (TextView) header.findViewById(R.id.tv_delete);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        // Only the post's author sees the delete label; for everyone else the label is blank.
        if (currentUserId == news.getUserId()) {
            deleteView.setText("删除");
        } else {
            deleteView.setText("");
        }

        // 点赞布局
        praiseLayout = (LinearLayout) header.findViewById(R.id.ll_school_dynamic_praise);
        // 评论布局
        commentLayout = (LinearLayout) header.findViewById(R.id.ll_school_dynamic_comment);

        // 动态添加图片依赖的布局
        imageLayout = (LinearLayout) header.findViewById(R.id.album_image_layout);

        commentRefreshList = (PullToRefreshListView) findViewById(R.id.lv_comment);
        sendText = (TextView) findViewById(R.id.tv_send);
        commentInput = (EditText) findViewById(R.id.et_comment);

        commentListView = commentRefreshList.getRefreshableView();
        commentListView.setAdapter(null);
        // Only pulling at the bottom edge refreshes, and RefreshListener turns that into a load of
        // older comments (loadMode 1).
        commentRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        commentListView.setOnItemClickListener(this);
        // The header is not selectable and sits at list position 0, so comment rows start after
        // it.
        commentListView.addHeaderView(header, null, false);

        // The adapter shares the comments list itself and the handler, so a row can ask for a
        // reload.
        commentAdapter = new CommentListAdapter(this, news.getUserId(), comments, handler);
        commentListView.setAdapter(commentAdapter);
        menuItems = new ArrayList<String>();
        // For three specific package names the share button is hidden.
        if ("cn.teltaren.xxt.zhejiang".equals(pkName)
                || "teltaren.xxt.gz".equals(pkName) || "cn.teltaren.xxt.android.teacher".equals(pkName)) {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // 设置图片加载器
        ImageLoader imageLoader = RequestManager.getImageLoader();
        // 设置头像
        if(!StringUtil.isEmpty(news.getUserThumb())){
        	// The avatar is only loaded when the thumbnail string is non-empty and passes the URL
        	// check; otherwise the view keeps its layout default.
        	if (ToastUtil2.isValidUrl(news.getUserThumb())) {
        		avatarView.setImageUrl(news.getUserThumb(), imageLoader);
        	}
        }
        // 用户名
        titleView.setText(news.getUserName());
        // 显示自定义的表情
        String resultText = "";
        // Inline emoji handling only runs when the content contains both "<f" and ">"; other
        // content is shown as plain text.
        if (news.getContent() != null && news.getContent().contains("<f") && news.getContent().contains(">")) {
            // The view is emptied first because the pieces are appended one by one below.
            contentView.setText(resultText);
            String content = news.getContent();
            List<Object> items = new ArrayList<Object>();
            List<String> list = new ArrayList<String>();
            // Matches "<f", any word characters, then ">". Tags are collected in order and repeats
            // are kept, so the loop below consumes one occurrence per entry.
            Pattern p = Pattern.compile("<f[\\w]*>");
            Matcher m = p.matcher(news.getContent());
            while (m.find()) {
                list.add(m.group());
            }

            // 整理出ff 文本 文本 ff 格式
            for (int i = 0; i < list.size(); i++) {
                // Each pass consumes exactly one emoji tag, so the loop runs once per tag found by
                // the regex. Each tag is cut as the regex matched it, like "<f001>". Text
                // between tags is emitted as its own item.
                String tag = list.get(i);
                // Example: "<f01>a<f02>" gives pass one "<f01>", then text "a" split off up to
                // "<f02>"; pass two sees content start with "<f02>" and adds it, leaving "".
                if (content.startsWith(tag)) {
                    // 第一条可能是表情
                    items.add(content.substring(0, tag.length()));
                    // 截取掉第一部分表情
                    content = content.substring(tag.length(), content.length());

                    // After a leading tag is cut off, any plain text that follows is split off up
                    // to the next tag. If no further tag follows, the whole remainder is kept as
                    // trailing text.
                    if (content.length() > 0 && !(i + 1 < list.size() && content.startsWith(list.get(i + 1)))) {
                        // 再次查找是否包含 如果不包含就是纯文
                        if (i + 1 < list.size()) {
                            // indexOf finds the first remaining occurrence of the next tag, which
                            // is the one the regex matched next, since earlier text has already
                            // been cut away.
                            int ffIndex = content.indexOf(list.get(i + 1));
                            items.add(content.substring(0, ffIndex));
                            content = content.substring(ffIndex, content.length());
                        } else {
                            items.add(content);
                        }
                    }
                } else {
                    // The text does not start with a tag, so the text before the tag becomes one
                    // item and the tag becomes the next item. Both are consumed in a single pass.
                    int ffIndex = content.indexOf(tag);
                    // Example: "hi<f01>there" adds "hi" and "<f01>" and leaves "there", which is
                    // added below because this was the last tag.
                    items.add(content.substring(0, ffIndex));
                    String temp_temp = content.substring(ffIndex, content.length());
                    items.add(temp_temp.substring(0, tag.length()));

                    content = temp_temp.substring(tag.length(), temp_temp.length());
                    // Text after a tag that is not the last stays in content and is handled on the
                    // next pass.
                    if (i == list.size() - 1 && content.length() > 0) {
                        items.add(content);
                    }

                }

            }
            // 初始化替换表情的list
            List<Object> emojiImages = new ArrayList<Object>();
            // Parallel list, same size as items, with null wherever a piece is plain text.
            for (int i = 0; i < items.size(); i++) {
                emojiImages.add(null);
            }
            // 处理自定义的表情
            for (int i = 0; i < items.size(); i++) {
                // Brackets are removed and the characters after the "f" are taken as the emoji key.
                // For example, "<f001>" becomes "f001", which becomes "001".
                if (items.get(i).toString().startsWith("<f")) {
                    // Where getImg yields null for a key, the replacement loop below leaves the
                    // raw tag text in place.
                    emojiImages.set(i,
                            emoji.getImg(CommentDetailActivity.this,
                                    items.get(i).toString().replace("<", "").replace(">", "").substring(1)));
                }
            }

            // 替换处理
            for (int i = 0; i < emojiImages.size(); i++) {
                // Tag strings are swapped for their images; plain text pieces stay as strings.
                if (emojiImages.get(i) != null) {
                    items.set(i, emojiImages.get(i));
                }
            }

            // 显示
            for (int i = 0; i < items.size(); i++) {
                // Each piece, text or image, must be a CharSequence, and they are appended in
                // their original order.
                contentView.append((CharSequence) items.get(i));
            }

        } else {
            contentView.setText(news.getContent());
        }
        // 赞数量
        praiseCountView.setText(news.getLikeCount() + "");
        // 头部评论数量
        commentCountView.setText(news.getCommentCount() + "");
        // 评论数量
        commentCountLabel.setText(news.getCommentCount() + "");
        // 时间
        String dateStr = news.getDt();
        // dt is parsed as a long; a missing or non-numeric value throws here, so the image grid
        // and the first comment load are never reached.
        Date myDate = DateUtil.getDate(Long.parseLong(dateStr)); // 得到的结果是Date类型的时间
        dateStr = DateUtil.dateToString(myDate);
        // The date is turned into a string and then into the dynamic display form by DateUtil.
        dateStr = DateUtil.getDynamicFormateDate(dateStr);
        timeView.setText(dateStr);
        // 图片列表
        // 是否有发表的图片
        Collection<Image> images = news.getImages();
        // Thumbnail URLs feed the grid and original URLs feed the click listener, matched by
        // index.
        if (images != null && images.size() > 0) {
            Iterator<Image> iterator = images.iterator();
            String[] thumb_urls = new String[images.size()];
            String[] urls = new String[images.size()];
            int i = 0;
            // 获取缩略和远程图片
            while (iterator.hasNext()) {
                Image json = iterator.next();
                thumb_urls[i] = json.getThumb();
                urls[i] = json.getOriginal();
                i++;
            }
            // 只有一张图片的时候设置grideview样式
            if (images.size() == 1) {
                // A single image gets a wrap-content grid with one column so it shows at its own
                // size; more images fill the width in GRID_COLUMN_COUNT columns.
                imageGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                imageGridView.setColumnWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
                imageGridView.setNumColumns(thumb_urls.length);
            } else {
                imageGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // 显示除去缺省值的列数
                imageGridView.setNumColumns(GRID_COLUMN_COUNT);
            }
            imageGridView.setVisibility(View.VISIBLE);
            imageGridView.setAdapter(new ImageGridAdapter(thumb_urls, this));
            imageGridView.setOnItemClickListener(new ImageItemClickListener(this, urls));
        } else {
            imageGridView.setVisibility(View.GONE);
        }

        // The pull listener is attached before the first load.
        commentRefreshList.setOnRefreshListener(new RefreshListener(this));
        // loadMode is still -1 here, so this fetches the first page.
        loadComments();
    }

    /**
     * 打开图片浏览页面
     * 
     * @param index 浏览图片索引
     * @param imageUrls 待浏览大图URLs
     */
    private void openImagePager(int index, String[] imageUrls) {
        // The pager gets every original URL plus the tapped index, so it opens on that image and
        // can swipe to the rest.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", index);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            /**
             * 返回或点击返回键
             * 
             */
            // 使用数据传递，使详情页评论数量和固定界面显示相对应
            Intent intent = new Intent();
            intent.putExtra("flag", "praise");
            intent.putExtra("campusNews", news);
            try {
                // With a non-zero starting count, the larger of it and the label is sent: starting
                // 5 with label 3 sends 5, label 7 sends 7. A label that is not an integer falls
                // back to the post's count.
                if (originalCommentCount != 0) {
                    if (originalCommentCount >= Integer.valueOf(commentCountLabel.getText().toString())) {
                        intent.putExtra("count", originalCommentCount);
                    } else {
                        intent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));

                    }

                } else {
                    intent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));
                }
            } catch (NumberFormatException e) {
                intent.putExtra("count", news.getCommentCount());
                e.printStackTrace();
            }
            // flag "praise" with the post lets the caller update its like and comment state.
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.ll_school_dynamic_praise) {
            // The icon and count are changed only after the server answers, in onGetResult under
            // 10045 or 10048.
            if (news.getIsLike() == 0) {
                // 点赞
                praise();
            } else {
                cancelPraise();
            }
        } else if (id == R.id.ll_school_dynamic_comment) {
            commentPopup = new  CommentPopupWindow(CommentDetailActivity.this,  news);
        } else if (id == R.id.tv_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("操作提示");
            builder.setMessage("是否删除此动态？");
            // Confirming calls performOperation with 10046; the answer to that is handled in
            // onGetResult, which finishes the activity.
            builder.setPositiveButton("确定", new DeleteConfirmListener(this));
            builder.setNegativeButton("取消", new DeleteCancelListener(this));
            builder.show();
        } else if (id == R.id.tv_send) {
            KeyboardUtility.closeKeyboard(this);
            // Sending only goes ahead when the sensitivity check on the trimmed text returns
            // false; a successful answer (10043) raises the counts and reloads the newest
            // comments.
            if (!((BaseApplication) getApplication()).isContainSensitive(backButton, commentInput.getText().toString().trim())) {
                if (commentInput.getText().toString() != null && commentInput.getText().toString().length() > 0) {
                    // 评论
                    DialogUtil.showProgressDialog(CommentDetailActivity.this, "正在评论，请稍候...");
                    DialogUtil.setDialogCancelable(true);
                    ApiClient.getInstance(mContext).sendComment(news.getId(), 1, commentInput.getText().toString(), this);
                } else {
                    Toast.makeText(mContext, "评论不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.iv_share) {
            // For one exact package the SharePopup activity is opened with the content, the first
            // image's original URL and the title; every other package toggles the dropdown menu.
            if ("cn.teltaren.xxt".equals(getPackageName())) {
                Intent intent = new Intent(this, SharePopup.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fromType", 1);
                bundle.putString("content", news.getContent());
                if (news.getImages() != null && news.getImages().size() > 0) {
                    bundle.putString("imageUrl", news.getImages().get(0).getOriginal());
                }
                if (!StringUtil.isEmpty(news.getTitle())) {
                    bundle.putString("title", news.getTitle());
                }
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                } else {
                    View viewParent = findViewById(R.id.ll_view_share);
                    // The dropdown is anchored under ll_view_share, shifted 160 pixels left and 8
                    // down.
                    sharePopup.showAsDropDown(viewParent, -160, 8);
                }
            }
        }

    }

    /**
     * Rebuilds the menu labels; "分享动态" is always first, and the second item is added only for four
     * package names and user types 2 or 3, which also switches the share button's background.
     */
    private void initShareMenu() {
        menuItems.clear();
        menuItems.add("分享动态");
        if (("cn.teltaren.xxt.guangdong".equals(getPackageName()) || "com.kuaike.app".equals(getPackageName())
                || "cn.teltaren.xxt.hebei".equals(getPackageName())
                || "cn.qtong.xxt.shandong".equals(getPackageName()))
                && (BaseApplication.getRole().getUserType() == 2 || BaseApplication.getRole().getUserType() == 3)) {
            shareButton.setBackgroundResource(R.drawable.home_ring_more);
            menuItems.add("收藏到成长树");
        }
    }

    private void initSharePopup() {
        sharePopup = PopupWindowUtil.createPopupView(mContext, pkName, menuItems, new SharePopupListener(this));
    }

    /**
     * 点赞
     */
    private void praise() {
        // Shows a cancelable progress dialog; onGetResult closes it when any answer arrives.
        DialogUtil.showProgressDialog(CommentDetailActivity.this, "点赞中，请稍候...");
        DialogUtil.setDialogCancelable(true);
        ApiClient.getInstance(mContext).praise(news.getId(), 1, this);
    }

    /**
     * 取消点赞
     */
    private void cancelPraise() {
        DialogUtil.showProgressDialog(CommentDetailActivity.this, "取消点赞中，请稍候...");
        DialogUtil.setDialogCancelable(true);
        ApiClient.getInstance(mContext).cancelPraise(news.getId(), 1, this);
    }

    /**
     * Used for deletion (10046) and favoriting (100411); both send the post id and are answered in
     * onGetResult under the same command string.
     */
    private void performOperation(int cmd, int id) {
        DialogUtil.showProgressDialog(CommentDetailActivity.this, "正在执行操作，请稍候...");
        DialogUtil.setDialogCancelable(true);
        ApiClient.getInstance(mContext).executeOperation(0, cmd, id, this);
    }

    /**
     * 加载评论
     */
    public void loadComments() {

        // Mode -1 requests the first page with "0" as the dt argument.
        if (loadMode == -1) {
            ApiClient.getInstance(mContext).getCommentList(news.getId(), 1, pageSize, "0", 1, this);
        } else if (loadMode == 0) {
            // The placeholder carries no real dt, so while showingEmpty is set the request falls
            // back to "0". Otherwise the newest comment's dt (first in the list) is sent with 1.
            if (comments.size() > 0 && !showingEmpty) {
                CampusNewsComment json = comments.get(0);
                ApiClient.getInstance(mContext).getCommentList(news.getId(), 1, pageSize, json.getDt(), 1, this);
            } else {
                ApiClient.getInstance(mContext).getCommentList(news.getId(), 1, pageSize, "0", 1, this);
            }
        } else if (loadMode == 1) {
            if (comments.size() > 0 && !showingEmpty) {
                // The oldest comment (last in the list) supplies the dt sent with 2.
                CampusNewsComment json = comments.get(comments.size() - 1);
                ApiClient.getInstance(mContext).getCommentList(news.getId(), 2, pageSize, json.getDt(), 1, this);
            } else {
                // With nothing to page from, the spinner is stopped here since no request will
                // answer.
                Toast.makeText(CommentDetailActivity.this, "没有评论", Toast.LENGTH_SHORT).show();
                commentRefreshList.onRefreshComplete();
            }
        }

    }

    @Override
    public void onGetResult(String s, String cmd, JSONObject json, int status) {
        // The progress dialog is closed for every answer, whatever the command.
        DialogUtil.closeProgressDialog();
        // Status 1 goes to the generic error toast; any other status is handled by command.
        if (status != 1) {
            if (cmd.equals("10049")) {
                // 加载评论
                Type type = new  CommentListTypeToken(this).getType();
                Gson gson = new Gson();
                LinkedList<CampusNewsComment> temp = null;
                try {
                    // If parsing fails temp stays null; if filtering or sorting throws, temp keeps
                    // what it held at that point.
                    temp = gson.fromJson(json.get("items").toString(), type);
                    // 过滤手动删除的评论
                    LinkedList<CampusNewsComment> tempComments = new LinkedList<CampusNewsComment>();
                    for (int i = 0; i < temp.size(); ++i) {
                        // Comments with status "2" are left out of the list.
                        if (!temp.get(i).getStatus().equals("2")) {
                            tempComments.add(temp.get(i));
                        }
                    }
                    temp = tempComments;
                    // 排序(统一一下:最旧的最后,最新的最前)
                    Collections.sort(temp, new CommentTimeComparator(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 第一次加载
                if (loadMode == -1) {
                    // An empty first page shows the placeholder and sets the comment label to "0".
                    if (temp != null && temp.size() > 0) {
                        comments.addAll(temp);
                        // The header count shows how many comments are in the list.
                        commentCountView.setText(comments.size() + "");
                        commentAdapter.setData(comments);
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        commentCountLabel.setText("0");
                        showingEmpty = true;
                        CampusNewsComment placeholder = new CampusNewsComment();
                        placeholder.setId(-1);
                        comments.add(placeholder);
                        commentAdapter.setData(comments);
                        commentAdapter.notifyDataSetChanged();
                    }
                } else if (loadMode == 0) {
                    // For one package a refresh replaces the whole list with the new page and
                    // keeps the list position.
                    if (pkName.equals("teltaren.xxt.gz")) {
                        if (temp != null && temp.size() > 0) {
                            if (showingEmpty) {
                                showingEmpty = false;
                                comments.clear();
                            }
                            comments.clear();
                            comments.addAll(temp);
                            commentCountView.setText(comments.size() + "");
                            commentAdapter.setData(comments);
                            commentAdapter.notifyDataSetChanged();
                        }
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        // Other packages prepend new comments when real ones are shown, or replace
                        // the placeholder, then scroll to the end after 100 ms.
                        if (temp != null && temp.size() > 0) {
                            if (!showingEmpty) {
                                // 刷新到的放在前面
                                for (int i = temp.size() - 1; i >= 0; --i) {
                                    comments.addFirst(temp.get(i));
                                }
                                commentCountView.setText(showingEmpty ? "0" : comments.size() + "");
                                commentAdapter.setData(comments);
                            } else {
                                showingEmpty = false;
                                comments.clear();
                                comments.addAll(temp);
                                commentCountView.setText(showingEmpty ? "0" : comments.size() + "");
                            }
                        }
                        // 滑动到底部
                        new Handler().postDelayed(new ScrollToBottomTask(this), 100);
                    }
                } else if (loadMode == 1) {
                    // Only a non-empty page replaces the placeholder. If temp is null, nothing is
                    // added.
                    if (showingEmpty && temp != null && temp.size() > 0) {
                        showingEmpty = false;
                        comments.clear();
                    }
                    // Older comments are appended at the end, keeping newest-first order.
                    if (temp != null) {
                        comments.addAll(temp);
                    }
                    commentCountView.setText(showingEmpty ? "0" : comments.size() + "");
                    commentAdapter.setData(comments);
                    commentAdapter.notifyDataSetChanged();
                }
                // Ends the pull spinner for every load mode.
                commentRefreshList.onRefreshComplete();
            } else if (cmd.equals("10045")) {
                // 点赞
                praiseCountView.setText(Integer.parseInt(praiseCountView.getText().toString().trim()) + 1 + "");
                news.setLikeCount(Integer.parseInt(praiseCountView.getText().toString().trim()));
                news.setIsLike(1);
                praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_s);
            } else if (cmd.equals("10048")) {
                // 取消点赞
                praiseCountView.setText(Integer.parseInt(praiseCountView.getText().toString().trim()) - 1 + "");
                news.setLikeCount(Integer.parseInt(praiseCountView.getText().toString().trim()));
                news.setIsLike(0);
                praiseIcon.setBackgroundResource(R.drawable.school_dynamic_praise_n);
            } else if (cmd.equals("10046")) {
                Toast.makeText(CommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // 达到通过点击删除按钮后刷新动态列表
                Intent intent = new Intent();
                // flag "delete" with the post's comment count is handed back before finishing.
                intent.putExtra("flag", "delete");
                intent.putExtra("count", news.getCommentCount());
                setResult(RESULT_OK, intent);
                finish();
            } else if (cmd.equals("10043")) {
                try {
                    Toast.makeText(CommentDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    // loadMode is set to 0 before loadComments, so the reload fetches the newest
                    // comments, including the one just sent.
                    loadMode = 0;
                    // 评论成功，刷新
                    news.setCommentCount(news.getCommentCount() + 1);
                    // The label is raised from its own text, separately from the post's count.
                    commentCountLabel.setText(Integer.parseInt(commentCountLabel.getText().toString()) + 1 + "");
                    loadComments();
                    // 清空评论内容
                    commentInput.setText(null);
                    // 关闭软键盘
                    KeyboardUtility.closeKeyboard(CommentDetailActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (cmd.equals("100411")) {
                try {
                    // 收藏动态
                    if (json.getInt("cmd") == 100411) {
                        if (news.getIsFavorite() == 0) {
                            news.setIsFavorite(1);
                            Toast.makeText(CommentDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        }else {
                            news.setIsFavorite(0);
                            Toast.makeText(CommentDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        }
                        initShareMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CommentDetailActivity.this, "操作失败，请重试...", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Stops the pull spinner, since a failed comment load would otherwise leave it
            // running.
            Toast.makeText(CommentDetailActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
            commentRefreshList.onRefreshComplete();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CampusNewsComment c = comments.get(position - 2);
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // 使用数据传递，使详情页评论数量和固定界面显示相对应
        Intent intent = new Intent();
        intent.putExtra("flag", "praise");
        intent.putExtra("campusNews", news);
        try {
            // Unlike the back button, this always sends the displayed count, falling back to the
            // post's count if the label is not an integer.
            intent.putExtra("count", Integer.valueOf(commentCountLabel.getText().toString()));
        } catch (NumberFormatException e) {
            intent.putExtra("count", news.getCommentCount());
            e.printStackTrace();
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 评论行请求刷新时重新加载最新评论 */
    static class CommentHandler extends Handler {
        /**
         * Holds the activity so a message can switch it to loadMode 0 and reload.
         */
        private final CommentDetailActivity activity;

        CommentHandler(CommentDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Mode 0 has to be set first so loadComments requests newer comments.
            activity.loadMode = 0;
            activity.loadComments();
        }
    }

    /**
     * Captures the generic type LinkedList<CampusNewsComment> for Gson; the constructor argument
     * is not used.
     */
    static class CommentListTypeToken extends TypeToken<LinkedList<CampusNewsComment>> {
        CommentListTypeToken(CommentDetailActivity activity) {
        }
    }

    /** 新的评论在前 */
    static class CommentTimeComparator implements Comparator<CampusNewsComment> {
        CommentTimeComparator(CommentDetailActivity activity) {
        }

        @Override
        public int compare(CampusNewsComment lhs, CampusNewsComment rhs) {
            // Comparing rhs to lhs sorts newest first: dt 200 comes before dt 100. A dt that does
            // not parse as a long throws, which the catch in onGetResult absorbs.
            return Long.valueOf(rhs.getDt()).compareTo(Long.valueOf(lhs.getDt()));
        }
    }

    /** 确认删除：删除本条动态（10046） */
    static class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final CommentDetailActivity activity;

        DeleteConfirmListener(CommentDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The dialog is dismissed first, then the delete command is sent with the post id.
            activity.performOperation(10046, activity.news.getId());
        }
    }

    static class DeleteCancelListener implements DialogInterface.OnClickListener {
        DeleteCancelListener(CommentDetailActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** 点图片打开大图浏览 */
    static class ImageItemClickListener implements AdapterView.OnItemClickListener {
        private final CommentDetailActivity activity;
        private final String[] urls;

        ImageItemClickListener(CommentDetailActivity activity, String[] urls) {
            this.activity = activity;
            this.urls = urls;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is the tapped cell, which lines up with the URL index because both arrays
            // were filled in the same order.
            activity.openImagePager(position, urls);
        }
    }

    /** 上拉加载更早的评论 */
    static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final CommentDetailActivity activity;

        RefreshListener(CommentDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulling at the list end loads older comments.
            activity.loadMode = 1;
            activity.loadComments();
        }
    }

    static class ScrollToBottomTask implements Runnable {
        private final CommentDetailActivity activity;

        ScrollToBottomTask(CommentDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Refreshes the adapter before scrolling, since one refresh branch does not call
            // setData.
            activity.commentAdapter.notifyDataSetChanged();
            // The count includes the header row, so count minus one is the last comment.
            activity.commentListView.setSelection(activity.commentListView.getCount() - 1);
        }
    }

    /** 分享菜单：第 0 项分享动态，第 1 项收藏到成长树（100411） */
    static class SharePopupListener implements View.OnClickListener {
        private final CommentDetailActivity activity;

        SharePopupListener(CommentDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.sharePopup.dismiss();
            // The tag must be an Integer; 0 opens the share screen with the content only, and any
            // other value sends the favorite command 100411.
            if ((Integer) v.getTag() == 0) {
                Intent intent = new Intent(activity, SharePopup.class);
                intent.putExtra("fromType", 1);
                intent.putExtra("content", activity.news.getContent());
                activity.startActivity(intent);
            } else {
                activity.performOperation(100411, activity.news.getId());
            }
        }
    }
}
