/*
 * Shows one expert topic passed in the intent: the expert's avatar, name and description, the
 * time, state, title and HTML body. It also shows a comment bar with an input box and three
 * comment fragments switched by radio tabs. The bar is inflated detached and moved between the
 * bottom of rootLayout, collapsed with its comment area hidden, and the top, expanded. A comment
 * is sent through TopicApi after a sensitivity check and an empty check; a successful reply posts
 * a message to a main-thread handler, which reloads the latest-comments fragment. Inline images in
 * the body start as placeholders and are swapped in when ImageLoader finishes.
 */
package cn.teltaren.xxt.ui.gz;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.widget.AdapterView;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.FragmentTabAdapter;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.api.topic.TopicApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseFragmentActivity;
import cn.teltaren.xxt.ui.gz.comment.SpecialCommentFragment;
import cn.teltaren.xxt.ui.gz.comment.SpecialHottestCommentFragment;
import cn.teltaren.xxt.ui.gz.comment.SpecialLatestCommentFragment;
import cn.teltaren.xxt.ui.image.ImagePagerActivity;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.view.NoScrollGridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专题详情
 *
 */
public class SpecialDetailActivity extends XXTBaseFragmentActivity implements
        OnClickListener {

    // Data
    ExpertTopic topic;

    // Views
    private TextView expertNameView;
    private TextView descriptionView;
    private CircleImageView avatarView;
    private TextView timeView;
    private TextView stateView;
    private TextView titleView;

    private TextView titleTextView;

    private TextView contentView;

    private NoScrollGridView imageGrid;

    private ImageView createTopicView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    private static final int MAX_LINES = 4;

    private static int pageSize = 10;
    private static int initialCount = 0;

    public static int MAX_IMAGE_COUNT = 100;
    private FrameLayout commentContainer;
    private RelativeLayout rootLayout;

    private RadioButton tabButton1, tabButton2, tabButton0;
    private LinearLayout popLayout;
    private FragmentTabAdapter  pagerAdapter;
    private RadioGroup tabGroup;
    private View commentBarView;
    EditText commentEdit;
    private TextView sendView;
    private static int sourceType = 8;

    Context context;

    private int currentTab=0;

    public List<Fragment> fragments = new ArrayList<>();

    /**
     * A single menu entry; TitleLongClickListener acts on position 0 only.
     */
    String[] menuItems = new String[] { "\u590d\u5236" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doNothing();
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gz_special_detail_activity);
        context=this;
        // Order matters here. topic must be read before bindTopicData and initFragments use it,
        // and findViews must fill the fields before anything touches them. hideCommentBar attaches
        // the detached commentBarView to rootLayout, which puts comment_frameLayout into the view
        // tree before FragmentTabAdapter is given that id.
        readTopic();
        findViews();
        bindTopicData();
        bindListeners();
        hideCommentBar();
        initFragments();
    }

    /**
     * Fragment order fixes the tab index: 0 SpecialCommentFragment, 1 latest, 2 hottest. All three
     * get the same handler, and the latest one is also kept in latestCommentFragment so
     * CommentRefreshHandler can reload it.
     */
    private void initFragments() {
        fragments.add(new SpecialCommentFragment(topic,handler));
        latestCommentFragment=new SpecialLatestCommentFragment(topic,handler);
        fragments.add(latestCommentFragment);
        fragments.add(new SpecialHottestCommentFragment(topic,handler));
        pagerAdapter = new FragmentTabAdapter(this,
                fragments, R.id.comment_frameLayout,
                tabGroup, 1);
    }

    private void bindListeners() {
        createTopicView.setOnClickListener(new TopicIconClickListener(this));
        sendView.setOnClickListener(new SendCommentClickListener(this));

        titleView.setOnLongClickListener(new TitleLongClickListener(this));
    }

    /**
     * 提交评论
     *
     *
     */
    final void submitComment() {
        // If isContainSensitive returns true, nothing more happens here and the typed text stays;
        // otherwise the trimmed text is checked for emptiness.
        KeyboardUtility.closeKeyboard(this);
        if (!((BaseApplication) getApplication()).isContainSensitive(
                findViewById(R.id.gz_my_circle_left_iv), commentEdit.getText()
                .toString().trim())) {
            if (StringUtil.isEmpty(commentEdit.getText().toString().trim())) {
                ToastUtil.showToast(context, "评论内容不能为空");
            } else {
                DialogUtil.showProgressDialog(this, "正在评论，请稍候...");
                DialogUtil.setDialogCancelable(true);
                // The checks use the trimmed text, but the request sends it untrimmed, with the
                // static sourceType of 8. The dialog is made cancelable, and CommentSendCallback
                // closes it.
                TopicApi.getInstance().sendComment(this, topic.getId(), sourceType,
                        commentEdit.getText().toString(),
                        new CommentSendCallback(this));
            }
        }
    }

    /**
     * 点击事件监听
     *
     */
    public void back(View view) {
        // Public with a single View parameter, the form Android needs for a handler named in a
        // layout's onClick attribute.
        finish();
    }

    /**
     * 绑定数据
     *
     */
    private void bindTopicData() {

        titleTextView.setText("专题详情");

        expertNameView.setText(topic.getExpertName());

        descriptionView.setText(topic.getExpertDescription());

        // An empty thumbnail URL falls back to the local default face image; through
        // displayOptions, a pending or failed load shows that same image.
        if (!StringUtil.isEmpty(topic.getExpertThumb())) {
            imageLoader.displayImage(topic.getExpertThumb(), avatarView,
                    displayOptions);
        } else {
            avatarView.setImageResource(R.drawable.person_face_img);
        }

        // dt is converted to a date and formatted by DateUtil for the time label.
        long dt = topic.getDt();

        timeView.setText(DateUtil.getClassCircleDate(DateUtil.getDate(dt)));

        // The state picks the label and one colour shared by the time and state views: 0 green, 1
        // orange, 2 light gray. Any other value leaves both views with their layout defaults.
        switch (topic.getState()) {
            case 0:
                stateView.setText("未开始");
                timeView.setTextColor(context.getResources().getColor(R.color.hot_topic_txt_green));
                stateView.setTextColor(context.getResources().getColor(R.color.hot_topic_txt_green));
                break;
            case 1:
                stateView.setText("进行中");
                timeView.setTextColor(context.getResources().getColor(R.color.hot_topic_txt_orange));
                stateView.setTextColor(context.getResources().getColor(R.color.hot_topic_txt_orange));
                break;
            case 2:
                stateView.setText("已结束");
                timeView.setTextColor(context.getResources().getColor(R.color.hot_topic_txt_light_gray));
                stateView.setTextColor(context.getResources().getColor(R.color.hot_topic_txt_light_gray));
                break;
        }

        titleView.setText(topic.getTitle());

        String text = topic.getHtmlContent();
        // The second setMovementMethod replaces the first, so LinkMovementMethod is the one in
        // effect; it makes links in the HTML clickable and also scrolls.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setMovementMethod(LinkMovementMethod
                .getInstance());

        if (text != null) {

            // Html.fromHtml calls imageGetter once for each img tag while building the text, and
            // each call returns a placeholder that is updated later.
            contentView.setText(Html.fromHtml(text, imageGetter, null));

        }
    }

    /**
     * 读取传入的专题参数
     *
     */
    private void readTopic() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("bean")) {
            topic = (ExpertTopic) bundle.getSerializable("bean");
        }
    }

    /**
     * 打开图片浏览界面
     *
     */
    private void openImagePager(int index, String[] imageUrls) {
        // ImagePagerActivity receives the URL array and the starting index under image_urls and
        // image_index.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    private void findViews() {
        actionBarView = findViewById(R.id.top_action_bar);


        createTopicView = (ImageView) findViewById(R.id.gz_my_circle_right_iv);
        // The create icon starts hidden, so TopicIconClickListener acts only once the icon is made
        // visible.
        createTopicView.setVisibility(View.GONE);
        createTopicView.setImageResource(R.drawable.create_topic_icon);

        // Inflated with no parent, so the bar and its children, including comment_frameLayout, are
        // off screen until showCommentBar or hideCommentBar adds it to rootLayout.
        commentBarView = LayoutInflater.from(this).inflate(
                R.layout.gz_specail_comment_top_bottom_view, null);
        sendView = (TextView) commentBarView.findViewById(R.id.tv_send);
        commentEdit = (EditText) commentBarView.findViewById(R.id.et_comment);
        commentContainer = (FrameLayout) commentBarView
                .findViewById(R.id.comment_frameLayout);
        popLayout = (LinearLayout) commentBarView
                .findViewById(R.id.pop_layout1);
        tabGroup = (RadioGroup) commentBarView.findViewById(R.id.rg_bottom);
        tabButton1 = (RadioButton) commentBarView
                .findViewById(R.id.rb1);
        tabButton2 = (RadioButton) commentBarView
                .findViewById(R.id.rb2);
        tabButton0 = (RadioButton) commentBarView
                .findViewById(R.id.rb0);
        // Each tab button expands the bar through onClick; the RadioGroup is registered too, but
        // its id matches none of the ids onClick tests.
        tabButton1.setOnClickListener(this);
        tabButton0.setOnClickListener(this);
        tabButton2.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_comment_content);
        tabGroup
                .setOnClickListener(this);

        imageGrid = (NoScrollGridView) findViewById(R.id.gridView);
        // Avatars are cached in memory and on disk, and the default face image is shown while
        // loading, on failure and for an empty URI.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory()
                .cacheOnDisc().showImageOnFail(R.drawable.person_face_img)
                .showStubImage(R.drawable.person_face_img)
                .showImageForEmptyUri(R.drawable.person_face_img).build();

        expertNameView = (TextView) findViewById(R.id.expert_topic_expert_name);
        descriptionView = (TextView) findViewById(R.id.expert_inducation);

        avatarView = (CircleImageView) findViewById(R.id.expert_topic_picture);

        timeView = (TextView) findViewById(R.id.expert_topic_time);
        stateView = (TextView) findViewById(R.id.expert_topic_state);
        titleView = (TextView) findViewById(R.id.expert_topic_title);
        contentView = (TextView) findViewById(R.id.expert_topic_content);

        titleTextView = (TextView) findViewById(R.id.gz_my_circle_middle_tv);
    }

    View actionBarView;

    /**
     * 显示评论条
     *
     */
    private void showCommentBar() {
        // The bar is removed before being added again, because a view that already has a parent
        // cannot be added; aligning it to the top with the comment area and pop layout visible
        // gives the expanded state.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.removeView(commentBarView);
        rootLayout.addView(commentBarView, param);
        commentContainer.setVisibility(View.VISIBLE);
        popLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏评论条
     *
     */
    final void hideCommentBar() {
        // Same move as showCommentBar, but aligned to the bottom with the comment area and pop
        // layout gone; onCreate calls it to place the bar the first time.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.removeView(commentBarView);
        rootLayout.addView(commentBarView, param);
        commentContainer.setVisibility(View.GONE);
        popLayout.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {

        // Only the three tab buttons expand the bar; nothing in this method collapses it again.
        int id = v.getId();
        if (id == R.id.rb0 || id == R.id.rb1 || id == R.id.rb2) {
            showCommentBar();
        }

    }

    /**
     * These fields are set at construction, before onCreate, so imageGetter and handler already
     * exist when bindTopicData and initFragments use them; latestCommentFragment stays null until
     * initFragments runs.
     */
    Html.ImageGetter imageGetter = new TopicImageGetter(this);
    SpecialLatestCommentFragment latestCommentFragment=null;

    private Handler handler = new CommentRefreshHandler(this);


    public static void doNothing() {
    }

    /** 右上角的图标：打开评论条，写评论 */
    static class TopicIconClickListener implements OnClickListener {
        private final SpecialDetailActivity activity;

        TopicIconClickListener(SpecialDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showCommentBar();
            // Focus moves to the input box after the bar is shown, so the user can start typing
            // straight away.
            activity.commentEdit.requestFocus();
        }
    }

    static class SendCommentClickListener implements OnClickListener {
        private final SpecialDetailActivity activity;

        SendCommentClickListener(SpecialDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.submitComment();
        }
    }

    /** 长按标题：菜单"复制" */
    static class TitleLongClickListener implements View.OnLongClickListener {
        private final SpecialDetailActivity activity;

        TitleLongClickListener(SpecialDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            // The title is captured when the long press happens; choosing position 0 puts it on
            // the system clipboard as plain text.
            final String str = activity.topic.getTitle();
            DialogUtil.showListViewDialog(activity, activity.menuItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("pcClipData", str));
                    }
                }
            });
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    }

    /** 评论发出后：清空输入，最新一页重新加载 */
    static class CommentSendCallback implements ResultCallback {
        private final SpecialDetailActivity activity;

        CommentSendCallback(SpecialDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGetResult(String url, String key, JSONObject obj, int flag) {
            DialogUtil.closeProgressDialog();
            // A transport failure or a missing body only shows a toast, and the typed comment
            // stays in the box.
            if (flag != 0 || obj == null) {
                ToastUtil.showToast(activity, "网络连接出错，请重试...");
                return;
            }
            // The server's msg is shown whatever the state; only state 1 clears the box and
            // triggers the refresh.
            ToastUtil.showToast(activity, obj.optString("msg"));
            if (obj.optInt("state") == 1) {
                activity.commentEdit.setText("");
                // CommentRefreshHandler ignores the message code, so any message reloads the
                // latest page.
                activity.handler.sendEmptyMessage(0);
            }
        }
    }

    /** 正文里的图片：先显示占位图，取到后换上 */
    static class TopicImageGetter implements Html.ImageGetter {
        private final SpecialDetailActivity activity;

        TopicImageGetter(SpecialDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Level 0 holds the placeholder, sized to its intrinsic bounds, so the text can be
            // laid out before the real image arrives.
            final LevelListDrawable drawable = new LevelListDrawable();
            Drawable empty = activity.getResources().getDrawable(R.drawable.empty_photo);
            drawable.addLevel(0, 0, empty);
            drawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
            // The load is asynchronous; if it never completes, the placeholder stays.
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The bitmap becomes level 1 and the bounds grow to its size, for instance to
                    // 600 by 400 for a 600x400 bitmap. Setting the same text again makes the
                    // TextView lay out again, so the new bounds take effect.
                    drawable.addLevel(1, 1, new BitmapDrawable(activity.getResources(), bitmap));
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    drawable.setLevel(1);
                    activity.contentView.setText(activity.contentView.getText());
                }
            });
            return drawable;
        }
    }

    /** 评论发出后刷新最新评论页 */
    static class CommentRefreshHandler extends Handler {
        private final SpecialDetailActivity activity;

        CommentRefreshHandler(SpecialDetailActivity activity) {
            // Bound to the main looper, so reload runs on the UI thread whichever thread sends the
            // message.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Null until initFragments has run.
            if (activity.latestCommentFragment != null) {
                activity.latestCommentFragment.reload();
            }
        }
    }

}
