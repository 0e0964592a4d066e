/*
 * Shows one news item in a WebView whose URL, title, id and comment count come from the launching
 * intent, with a comment bar below it (text field, emoji pager, album and camera buttons), a share
 * entry and a popup menu on tap. onCreate sets the window flags, builds the emoji grids through
 * ChatPublicUtil, then runs initViews, registers the picture receiver, fills and sizes the share
 * list and loads the URL, in that order, because webView and url are only set inside initViews. A
 * broadcast receiver passes picture JSON into page scripts. Network replies arrive in onGetResult,
 * which branches on requestState first and then on cmd. webView, url, newsId, commentCount, images
 * and requestState are shared across these paths.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import app.ui.dialog.ToastUtil;
import core.app.base.util.image.ImageOptions;
import cn.teltaren.xxt.adapter.ChatViewPagerAdapter;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.request.news.ApiClient;
import cn.teltaren.xxt.request.upload.image.UploadClient;
import cn.teltaren.xxt.util.ToastUtil2;
import app.common.storage.AppCacheDirUtil;
import app.core.lib.common.account.AccountUtil;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 学校动态单个新闻详情
 */
@SuppressLint("JavascriptInterface")
public class XiaoYuanNewsDetailsActivity extends XXTBaseActivity implements TextWatcher ,OnClickListener,
        ResultCallback{
    /** 浏览界面bundle参数常量,标题 */
    public static final String KEY_TITLE = "title";
    /** 浏览界面bundle参数常量,url地址 */
    public static final String KEY_URL = "url";
    /** 浏览界面bundle参数常量,类型 */
    public static final String KEY_TYPE = "type";
    /**设置打开标志 资讯信息用到消息的ID*/
    public static final	String	KEY_MSG_ID	=	"msgId";
    /** 浏览界面bundle参数常量 */
    public static final String KEY_IMAGE_URL = "imageUrl";
    /** 浏览界面bundle参数常量,新闻id */
    public static final String KEY_ID = "id";
    /*加载的标题*/
    private TextView titleView;
    /**
     * Whole extras bundle of the launching intent, read in initViews; the crop branch of
     * onActivityResult declares a local with the same name that hides this field.
     */
    private Bundle extras;
    /**浏览的标题 **/
    String title = null;
    /**浏览的url地址*/
    String url = "";
    /**浏览页面中的image 的url 地址*/
    String imageUrl = "";
    /**传过来的type*/
    private int type = 1;
    /**用到资讯信息的MsgId*/
    private String msgId = "";
    /**判断是否跳转到子页面 */
    int loadCount = 0;
    private boolean isOnly = false;

    /**请求状态，0表示正在上传图片*/
    private int requestState = -1;
    /**分享的选项 */
    private List<String> shareOptions;

    /**
     * sharePopup is built once by initSharePopup; menuPopup stays null until the first finger lift
     * on the WebView, when showBrowserPopup creates it.
     */
    PopupWindow sharePopup, menuPopup;

    private ListView shareBtn;
    ImageView shareButton;

    /**
     * Deleted when a share menu item is clicked and when the share-success reply arrives in
     * onGetResult, so it is handled as a temporary file.
     */
    File shareImageFile;

    /**
     * Backing list of shareAdapter; each map holds a single "share_key" entry that is both the row
     * label and the value shareOnClickListener compares.
     */
    List<Map<String, String>> shareMenu = new ArrayList<Map<String, String>>();
    private SimpleAdapter shareAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives while the activity
     * does.
     */
    private MyCenterReceiver taskDetailReceiver;

    private EditText etChat;
    /**应用包名 */
    private String packageName;
    //发表 评论btn
    TextView fabiao_btn,pinlun_btn ;
    RelativeLayout viewPager_Relativelayout;
    LinearLayout image_layout;
    private ImageView chat_btn_image,take_photo,btn_chat_keyboard,btn_chat_send;

    private ImageView btn_chat_add_emoji;
    private ImageView chat_btn_image2,take_photo2;
    /**
     * Emoji panel: the pager shows the grids built by ChatPublicUtil, and emojiDotViews holds the
     * four page-indicator dots handed to MyOnPageChanger.
     */
    private ViewPager emojiPager;
    private ChatViewPagerAdapter emojiPagerAdapter;
    private List<GridView> emojiIconPagerViews;
    private ArrayList<View> emojiDotViews;

    /**
     * Writes the bitmap into the app's picture cache directory under a name made from the current
     * time; the crop result in onActivityResult uses the returned file for its upload.
     */
    public File saveBitmapAsPng(Bitmap bm) {
        // The name has one-second resolution, so two saves within the same second get the same
        // path; createNewFile then returns false and the stream overwrites the earlier file.
        String filename = DateUtil.getYYmmddhhmmss(new Date()) + ".jpg";
        String path = AppCacheDirUtil.getPictureDir(mContext) + File.separator + filename;
        File f = new File(path);
        FileOutputStream fos;
        try {
            f.createNewFile();
            fos = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
            fos = null;
        }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Listens for the app's picture broadcast so chosen images can be handed to the loaded page.
     */
    private void registerImageReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                "com.xxt.axw.send.pic");
        taskDetailReceiver = new MyCenterReceiver();
        // Not exported: the picture broadcast comes from the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(taskDetailReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(taskDetailReceiver, intentFilter);
        }
    }

    /**
     * Inner class, so it reads the activity's webView and isUploadMode when a broadcast arrives.
     */
    public class MyCenterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xxt.axw.send.pic".equals(action)) {
                String images = intent.getStringExtra("images");
                String thumImages = intent.getStringExtra("thumImages");
                // In upload mode both the original and thumbnail lists go to the page's
                // uploadImage; otherwise only the originals go to getPhotoUrls.
                if (isUploadMode) {
                    // Extras are inserted into the script as JSON literals, not raw text, so
                    // quotes inside them can't end the call early.
                    webView.loadUrl("javascript:uploadImage(" + toJsonLiteral(images) + ","+toJsonLiteral(thumImages) +")");
                } else {
                    webView.loadUrl("javascript:getPhotoUrls(" + toJsonLiteral(images) + ")");
                }
            }
        }
    }

    /**
     * Turns an extra into text that can sit inside a JavaScript call: arrays and objects are
     * re-serialised, e.g. ["a.jpg"] stays ["a.jpg"]; a bare word such as abc comes back from the
     * tokenizer as a string and is quoted to "abc"; 42 or true pass through valueOf; null input or
     * a parse error gives null.
     */
    private static String toJsonLiteral(String value) {
        if (value == null) {
            return "null";
        }
        try {
            // nextValue reads only the first JSON value, so text after it is dropped, e.g. [1] x
            // becomes [1].
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof JSONArray || parsed instanceof JSONObject) {
                return parsed.toString();
            }
            if (parsed instanceof String) {
                return JSONObject.quote((String) parsed);
            }
            return String.valueOf(parsed);
        } catch (JSONException e) {
            return "null";
        }
    }

    /**
     * Seeded into ChatPublicUtil in onCreate and replaced by its getters, since int arguments
     * can't be updated through a call.
     */
    private int dotIndex = 0;
    private int pageState = 0;
    String allClass = null;

    // 分享菜单点击事件
    OnClickListener shareOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareImageFile != null && shareImageFile.exists()) {
                shareImageFile.delete();
            }
            sharePopup.dismiss();
            // The Integer cast relies on onItemClick having set the tag just before this call.
            String shareStr = shareMenu.get((Integer) v.getTag()).get("share_key");
            if (shareStr.equals("分享失败") || shareStr.equals("分享成功")) {
                webView.loadUrl(url);
            }
        }
    };

    /**
     * Created without a Looper on the thread that builds the activity, so handleMessage runs on
     * the UI thread, where WebView calls must be made; codes 2, 3 and 5 are handled and any other
     * code is ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2: // 分享失败
                    webView.loadUrl("javascript:shareResult(2)");
                    ToastUtil2.showToast(mContext, "分享失败");
                    break;
                case 3: // 重新加载
                    webView.loadUrl(url);
                    break;
                case 5:
                    // Code 5 expects msg.obj to be a Bitmap; any other object fails the cast.
                    handleSelectedBitmap((Bitmap) msg.obj);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void handleSelectedBitmap(Bitmap bm) {
    }

    /**
     * newsIdString is parsed with Long.parseLong when the 10042 reply arrives, so it must hold a
     * decimal number by then.
     */
    String newsIdString,extraText;


    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.xiaoyuan_news_details_layout);
        // role can be null at this point, so it is checked before reading the user type; type 1
        // gets the smaller 0.8 scale instead of the 1.4 default.
        if(role!=null&&role.getUserType()==1){
            textScale =0.8f;
        }
		/* 获得参数数据 */
        intent = getIntent();
        chatMessage = (ChatMessage) intent.getSerializableExtra("chatMsg");

        // ADJUST_RESIZE shrinks the layout so the comment bar stays above the soft keyboard, and
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        allClass = intent.getStringExtra("allClass");
        packageName = getPackageName();
        etChat = (EditText) findViewById(R.id.chat_edit2);


        // The helper builds the emoji grids bound to the text field; its results are read back
        // through getters and copied into the fields.
        ChatPublicUtil stateHolder = new ChatPublicUtil();
        stateHolder.initGridView(this, etChat,
                emojiIconPagerViews, pageState, dotIndex, replayContent);
        // The field is replaced by the helper's instance, and initViews later adds the text
        // watcher and touch listener to this one.
        etChat = stateHolder.getEditText();
        emojiIconPagerViews = stateHolder.getmLists();
        pageState = stateHolder.getNumber();
        dotIndex = stateHolder.getOldPosition();
        replayContent = stateHolder.getPossition();

        // Assigns webView and reads url, which the receiver and the loadUrl below depend on.
        initViews();

        registerImageReceiver();

        // shareMenu has to be filled first, because initSharePopup sizes the popup from
        // shareMenu.size().
        initShare();
        initSharePopup();
        // If the intent carried no url extra, this loads the empty default.
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes before the WebView is destroyed and set to null, so no picture
        // broadcast reaches it afterwards.
        unregisterReceiver(taskDetailReceiver);
        webView.freeMemory();
        webView.destroy();
        webView = null;
    }
    @Override
    protected void onStop() {
        super.onStop();

    }
    /**
     * Puts "分享" in every menu; the "收藏到成长树" row is added only when the package name equals the
     * literal checked here and the user type is 2 or 3.
     */
    private void initShare() {
        // Clearing first keeps a repeat call from duplicating rows.
        shareMenu.clear();
        Map<String, String> item = new HashMap<>();
        item.put("share_key", "分享");
        shareMenu.add(item);
        if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
            if(role.getUserType() == 2 || role.getUserType() == 3){
                Map<String, String> item2 = new HashMap<>();
                item2.put("share_key", "收藏到成长树");
                shareMenu.add(item2);
            }
        }
    }

    /**
     * Builds the list popup for the share menu; its rows come from shareMenu through a
     * SimpleAdapter mapping "share_key" to the row text.
     */
    @SuppressLint("NewApi")
    private void initSharePopup() {
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.task_detail_popupwindow, null);
        shareBtn = (ListView) popupView.findViewById(R.id.lv_popup_list);


        sharePopup = new PopupWindow(popupView);
        sharePopup.setFocusable(true);

        shareAdapter = new SimpleAdapter(this, shareMenu,
                R.layout.list_item_popupwindow, new String[]{"share_key"}, new int[]{R.id.tv_list_item});
        shareBtn.setAdapter(shareAdapter);
        shareBtn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // Stores the row index so the shared click listener can find the matching menu
                // entry.
                view.setTag(position);
                shareOnClickListener.onClick(view);
            }
        });


        // measure(0, 0) measures with UNSPECIFIED specs, and the list's measured height times the
        // item count sets the popup height, e.g. two rows give twice the measured height.
        shareBtn.measure(0, 0);
        sharePopup.setWidth(shareBtn.getMeasuredWidth());
        sharePopup.setHeight(shareBtn.getMeasuredHeight() * shareMenu.size());
        // If pkName matches neither literal, no background is set on the popup.
        if (pkName.equals("cn.teltaren.xxt.guangdong")){
            sharePopup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_popupwindow_gd));
        }else if(pkName.equals("cn.teltaren.xxt")){
            sharePopup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_popupwindow));
        }
        sharePopup.setOutsideTouchable(true);
        // 触摸其它区域，popmenu将消失
    }

    /**
     * Reads the launch extras, binds every view and listener and configures the WebView; webView,
     * url and the title are set here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {

        extras = intent.getExtras();
        // Each key is copied only if present, so fields keep their defaults when an extra is
        // absent.
        if (extras.containsKey(KEY_TITLE)) {
            title = extras.getString(KEY_TITLE);
        }
        if (extras.containsKey(KEY_URL)) {
            url = extras.getString(KEY_URL);
        }
        if (extras.containsKey(KEY_TYPE)) {
            type = extras.getInt(KEY_TYPE);
        }
        if (extras.containsKey(KEY_MSG_ID)) {
            // The message id is sent as an int and stored as text; with no extra it stays "".
            msgId = String.valueOf(extras.getInt(KEY_MSG_ID));
        }
        if(extras.containsKey("id")){
            newsId = extras.getString("id");
        }
        // The count arrives as text; onGetResult parses it as an integer to raise it after a
        // successful comment.
        if(extras.containsKey("count")){
            commentCount = extras.getString("count");
        }
        if(extras.containsKey("isOnly")){
            isOnly = extras.getBoolean("isOnly");
        }
        if (extras.containsKey(KEY_IMAGE_URL)) {
            imageUrl = extras.getString(KEY_IMAGE_URL);
        }

        shareOptions = new ArrayList<>();
        shareOptions.add("分享");



        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);

        // Downloads are not handled in the page; the link is handed to any app that can view the
        // URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        backButton = (ImageView) this.findViewById(R.id.back_image);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        // Titles longer than 10 characters are cut to 8 plus "...", e.g. a 12-character title
        // shows as 11 characters; a title of exactly 10 is shown whole.
        if (title != null) {
            titleView.setText(title.length() > 10 ? title.substring(0, 8) + "..."
                    : title);
        }

        shareButton = (ImageView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);

        fabiao_btn = (TextView) findViewById(R.id.news_details_fabiao_button_id);
        pinlun_btn = (TextView) findViewById(R.id.news_details_pinlun_button_id);
        original_text_btn = (TextView) findViewById(R.id.news_details_pinlun_yuanwen_id);
        fabiao_btn.setOnClickListener(this);
        pinlun_btn.setOnClickListener(this);
        original_text_btn.setOnClickListener(this);
        pinlun_btn.setText(commentCount);

        image_layout = (LinearLayout) findViewById(R.id.image_layout2);
        viewPager_Relativelayout = (RelativeLayout) findViewById(R.id.viewPager_Relativelayout2);

        emojiPager = (ViewPager)findViewById(R.id.viewpager2);

        // The activity is its own TextWatcher, and its three callbacks are empty.
        etChat.addTextChangedListener(this);
        //emojiIconPagerViews即为表情
        emojiPagerAdapter = new ChatViewPagerAdapter(this,emojiIconPagerViews);

        emojiDotViews = new ArrayList<View>();
        emojiDotViews.add(findViewById(R.id.dot_02));
        emojiDotViews.add(findViewById(R.id.dot_12));
        emojiDotViews.add(findViewById(R.id.dot_22));
        emojiDotViews.add(findViewById(R.id.dot_32));

        emojiPager.setAdapter(emojiPagerAdapter);
        emojiPager.setOnPageChangeListener(new MyOnPageChanger(emojiDotViews,dotIndex));

        // Touching the input scrolls the page by the input's bottom coordinate; returning false
        // still lets the field take focus and place the cursor.
        etChat.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.scrollBy(0, v.getBottom());
                return false;
            }
        });

        btn_chat_add_emoji = (ImageView)findViewById(R.id.btn_chat_add_emoji2);
        btn_chat_add_emoji.setOnClickListener(this);
        chat_btn_image2 = (ImageView)findViewById(R.id.chat_btn_image2);
        chat_btn_image2.setOnClickListener(this);
        take_photo2 = (ImageView)findViewById(R.id.take_photo2);
        take_photo2.setOnClickListener(this);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);

        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        // Page scripts reach this activity through the object named "android".
        webView.addJavascriptInterface(this, "android");
        webView.requestFocus();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The application cache lives in a private "netCache" directory and is capped at 5 MB,
        // 1024 * 1024 * 5 = 5,242,880 bytes.
        String appCachePath = mContext.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
        webSettings.setAppCacheEnabled(true);                                         //  可以读取本地离线Cache
        webSettings.setAppCachePath(appCachePath);                                     //  设置Cache的本地路径
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);                            //  最大为5M
        webSettings.setDatabaseEnabled(true);                                         //  开启数据库
        webSettings.setDomStorageEnabled(true);                                        //  开启DomStorage缓存
        String DB_PATH = mContext.getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(DB_PATH);                                               //设置数据库路径或目录
        webView.setInitialScale(100);

        webView.setWebChromeClient(new WebChromeClient() {

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // loadCount is lowered on each finished load but never below zero; the tap popup
                // appears only once it is zero or less.
                if (loadCount > 0)
                    loadCount--;
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load the link itself; the bar shown here is
                // hidden again by onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                return false   ;
            }
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

        });

        // Masking with ACTION_MASK removes pointer-index bits, so only the real finger-up action
        // opens the popup; returning false keeps normal scrolling and link taps.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 抬起手指时显示浏览菜单
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP) {
                    if (loadCount <= 0) {
                        showBrowserPopup(v);
                    }
                }
                return false;
            }
        });


        webView.setOnClickListener(this);

    }







    /**
     * One listener for all bar buttons, dispatching on the view id.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back_image) {
            // Back first steps through the WebView history and only finishes the activity when
            // there is none left.
            navDepth--;
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        } else if (id == R.id.btn_share) {

            // Opens the share screen with fromType 3 and the page's title, url and image url; the
            // tap popup's share row sends the same extras.
            Intent intent = new Intent(XiaoYuanNewsDetailsActivity.this, SharePopup.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fromType", 3);
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putString("imageUrl", imageUrl);

            intent.putExtras(bundle);
            startActivity(intent);


        }else if(id == R.id.news_details_fabiao_button_id){  //评论按钮

            //关闭键盘 事件
            KeyboardUtility.closeKeyboard( this);

            //关闭表情键盘 和 图片选择界面
            viewPager_Relativelayout.setVisibility(View.GONE);
            image_layout.setVisibility(View.GONE);
            pinlun_btn.setVisibility(View.VISIBLE);
            fabiao_btn.setVisibility(View.GONE);

            // Restricted users get no comment sent; for others the text is cleared only after
            // submitComment has read it.
            if(!AccountUtil.isRestrictedUser(mContext,role.getUserId())){
                submitComment();
                etChat.setText("");
            }



        }else if(id == R.id.news_details_pinlun_button_id){ //查看评论列表

            // Passes type "1" and the news title, count and id, plus the page url, to the comment
            // list.
            openCommentList("1", title, commentCount, newsId);

        }else if(id == R.id.btn_chat_add_emoji2){   //表情

            //关闭键盘 事件


            KeyboardUtility.closeKeyboard( this);

            //关闭表情键盘 和 图片选择界面
            image_layout.setVisibility(View.GONE);
            // Shows the emoji pager and hides the image panel after closing the soft keyboard.
            viewPager_Relativelayout.setVisibility(View.VISIBLE);



        }else if(id == R.id.chat_btn_image2){  //相册
            Intent intent = new Intent(this, PreviewPopup.class);
            intent.putExtra("openMethod", "album");
            // The picked image comes back in onActivityResult under this request code.
            startActivityForResult(intent, REQUEST_ALBUM);

        }else if(id == R.id.take_photo2){    //拍照
            Intent intent = new Intent(this, PreviewPopup.class);
            intent.putExtra("openMethod", "camera");
            startActivityForResult(intent, REQUEST_CAMERA);

        }else if(id == R.id.webview){ //webView


        }
    }

    /**
     * The trimmed text is only used for the empty check; the untrimmed text is sent, e.g. "  hi "
     * goes out with its spaces. The reply arrives in onGetResult under a cmd ending in "10079".
     */
    private void submitComment(){
        String content = etChat.getText().toString().trim();
        if(content==null||content.length()==0){
            ToastUtil2.showToast(mContext,"评论内容不能为空");
        }else{
            ApiClient.getInstance(mContext).sendComment(this, newsId, etChat.getText().toString());
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing comment list instance forward instead of stacking a new
     * one.
     */
    private void openCommentList(String type,String comment,String count,String id){
        Intent intent = new Intent(mContext,XiaoYuanNewsCommentListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", comment);
        intent.putExtra("count", count);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);

    }

    /**
     * Builds the popup on first use and reuses it later; each call shows it below the tapped view.
     */
    private void showBrowserPopup(View v) {
        if (menuPopup == null) {
            View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.browser_popup, null);
            TextView collectBtn = (TextView) popupView
                    .findViewById(R.id.fujian_shouye_shoucang_id);
            collectBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Entries with id "0" are rejected with a toast, and the popup stays open.
                    if ("0".equals(newsId)) {
                        Toast.makeText(mContext, "公告不能收藏！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    menuPopup.dismiss();
                }

            });
            TextView shareBtn = (TextView) popupView
                    .findViewById(R.id.fujian_shouye_share_id);
            shareBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(XiaoYuanNewsDetailsActivity.this, SharePopup.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromType", 3);
                    bundle.putString("title", title);
                    bundle.putString("url", url);
                    bundle.putString("imageUrl", imageUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            menuPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);

            // 很重要，需要给背景设置一随便什么资源
            menuPopup.setBackgroundDrawable(new BitmapDrawable());

        }

        // getWidth returns the WRAP_CONTENT value (-2) given to the constructor, not a measured
        // size, so xPos is half the view width plus 1, e.g. 1080 gives 541 and a shown offset of
        // 531.
        int xPos = v.getWidth() / 2 - menuPopup.getWidth() / 2;
        menuPopup.showAsDropDown(v, xPos - 10, 0);

    }

    /**
     * Holds the latest upload result; onGetResult clears it before adding, so it has at most one
     * entry, which the 10042 branch reads at index 0.
     */
    List<Image> images = new ArrayList<Image>();

    /**
     * Setting requestState to 0 makes the next onGetResult treat the reply as this upload's image
     * data.
     */
    private void uploadImage2(File file) {
        requestState = 0;
        UploadClient.getInstance(mContext).uploadFile("jxq", role.getAreaAbb(),role.getUserId()+"", role.getUserType()+"", file, this);
    }

    /**
     * Filled from ChatPublicUtil's getter in onCreate.
     */
    private String replayContent;
    private String pendingText;
    String imageDesc;

    /**
     * 拍照 相册 照片结果
     */
    private static final byte REQUEST_ALBUM = 3;
    /**
     * Request codes for the picker screens and the crop intent; their values differ so
     * onActivityResult can tell the results apart.
     */
    private static final byte REQUEST_CAMERA = 4;
    private static final int REQUEST_CROP = 2;
    private File selectedImageFile;
    static String faceImageName = "faceImage.jpg";
    SelectPicPopupWindow menuWindow;

    /**
     * Writes a JPEG at quality 100 to an "xxt" folder on external storage, named to the
     * millisecond; an existing file is deleted and recreated by the stream, otherwise missing
     * parent folders are created first. The path is returned even when an exception was caught.
     */
    public String saveBitmapToExternal(Bitmap bm) {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String date = sdf.format(d);
        File f = new File(
                (Environment.getExternalStorageDirectory().getPath() + "/xxt/"),
                date + ".jpg");
        try {
            if (f.exists()) {
                f.delete();
            } else {
                File file = f.getParentFile();
                if (file != null && !file.exists()) {
                    file.mkdirs();
                }
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getPath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored entirely; other codes fall into the request-code switch.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // 相册
                case REQUEST_ALBUM:

                    String path = null;
                    // PreviewPopup returns the chosen file path in the "imagePath" extra.
                    if (data != null) {
                        path = data.getStringExtra("imagePath");
                        selectedImageFile = new File(path);
                    } else {
                        Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_LONG)
                                .show();
                    }
                    if (selectedImageFile != null && selectedImageFile.exists()) {
                        // Decodes with the 400 and 600 arguments; a null bitmap gives a retry
                        // toast instead of further handling.
                        Bitmap biImg = ImageOptions.decodeBitmap(path, 400,
                                600);
                        if (biImg == null) {
                            Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG)
                                    .show();
                        }else{
                            handleSelectedBitmap(biImg);
                        }
                    }


                    break;
                case REQUEST_CROP:
                    // The crop intent was asked for return-data, so the cropped bitmap comes back
                    // in the "data" extra; it is saved to a file and uploaded to the address from
                    // ContactsCache with an empty callback.
                    Bundle extras = data.getExtras();
                    if (extras != null) {

                        Bitmap bitMap = (Bitmap) extras.getParcelable("data");
                        File file = saveBitmapAsPng(bitMap);
                        String path2 = ContactsCache.getInstance()
                                .getConfig()
                                .getAddress();
                        UploadClient.getInstance(mContext).uploadFileToHost(path2, "mobile/pull/upload/albumpic", role.getAreaAbb(),role.getUserId()+"", role.getUserType()+"", file,
                                new ResultCallback() {
                                    @Override
                                    public void onGetResult(String invokeUrl,
                                                            String cmd, JSONObject result, int status) {
                                    }
                                });


                    }

                    break;
                // 拍照
                case REQUEST_CAMERA:
                    // Same handling as the album case, for the photo the camera screen returns.
                    String path1 = null;
                    if (data != null) {
                        path1 = data.getStringExtra("imagePath");
                        selectedImageFile = new File(path1);
                    } else {
                        Toast.makeText(this, "您取消了添加图片", Toast.LENGTH_LONG)
                                .show();
                    }
                    if (selectedImageFile != null && selectedImageFile.exists()) {
                        Bitmap biImg = ImageOptions.decodeBitmap(path1, 400,
                                600);
                        if (biImg == null) {
                            Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG)
                                    .show();
                        }else{
                            handleSelectedBitmap(biImg);
                        }

                    }

                    break;
            }

        }

    }

    /**
     * Rejects images under 60 pixels on either side, e.g. 50x200, with a toast; if the file can't
     * be decoded, cropping still goes ahead. The crop asks for a square 320x320 result returned as
     * data, handled under REQUEST_CROP.
     */
    public void cropImage(Uri uri) {

        Bitmap bitMap = BitmapFactory.decodeFile(uri.toString());
        if(bitMap!=null){
            int h = bitMap.getHeight();
            int w = bitMap.getWidth();
            if(h < 60 || w < 60){
                ToastUtil.showToast(getApplicationContext(), "图片宽带或者高度太小，请重新选择！");
                return;
            }
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
    }


    /**
     * On the two named titles back closes the screen at once; otherwise it steps back in web
     * history and consumes the key, or calls onBackPressed when there is no history.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ("功能介绍".equals(title) || "在线客服".equals(title)) {
                finish();
            } else {

                navDepth--;
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;

                } else {
                    onBackPressed();
                }
            }


        }

        // Other keys, and back presses not consumed above, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    int navDepth = 0;

    /**
     * Selects which page function the picture receiver calls.
     */
    boolean isUploadMode = false;

    /**
     * requestState 0 takes priority over cmd: the reply is read as image data and requestState is
     * reset to -1, so later replies are routed by cmd.
     */
    @Override
    public void onGetResult(String invokeUrl, String cmd, JSONObject result, int status) {
        if (requestState == 0) {
            Type listType = null;
            listType = new TypeToken<ImageBean>() {
            }.getType();

            Gson gson = new Gson();
            ImageBean bean = null;
            try {
                // Gson maps the reply JSON onto ImageBean; a parse error is printed and bean stays
                // null.
                bean = gson.fromJson(result.toString(), listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Image image = new Image();
            image.setOriginal(bean.getOriginal());
            image.setThumb(bean.getThumb());
            images.clear();
            images.add(image);
            handler.sendEmptyMessage(4);
            requestState = -1;

        } else if (cmd.equals("10042")) {

            // Builds one photo from the stored upload and imageDesc; studentId is 0 for user type
            // 1 and the role's student id otherwise, and the news id string is parsed to a long
            // for the album call.
            Photos photo = new Photos();
            photo.setOriginal(images.get(0).getOriginal());
            photo.setThumb(images.get(0).getThumb());
            photo.setDesc(imageDesc);
            List<Photos> photoes = new ArrayList<Photos>();
            photoes.add(photo);
            int studentId1 = (int) BaseApplication.getRole().getStudentId();
            int studentId = role.getUserType() == 1 ? 0 : studentId1;
            ClassAlbumRequestApi.getInstance().uploadPhotos(mContext,
                    Long.parseLong(newsIdString), photoes, studentId, 2, 0, this);
        } else if (cmd.equals("100510")) {
            // Share success: the temporary image is deleted, the page is told shareResult(1) and a
            // toast shown; handler code 2 reports shareResult(2) for failure.
            if (shareImageFile != null) {
                shareImageFile.delete();
            }
            webView.loadUrl("javascript:shareResult(1)");
            ToastUtil2.showToast(mContext, "分享成功");

        }else if(cmd.endsWith("10079")){
            if(status !=1){
                Toast.makeText(context, "评论成功！", Toast.LENGTH_LONG).show();
                commentCount = String.valueOf(Integer.parseInt(commentCount)+1);
                pinlun_btn.setText(commentCount);
            }else{
                Toast.makeText(context, "评论失败！", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Required by TextWatcher; typing in the comment field triggers no extra work.
     */
    @Override
    public void afterTextChanged(Editable arg0) {

    }


    /**
     * Set in onCreate before initViews reads its extras.
     */
    Intent intent;
    ChatMessage chatMessage;
    private ImageView backButton;
    private TextView original_text_btn;
    String newsId;
    private String commentCount;
    /**
     * Set in initViews and nulled in onDestroy after destroy().
     */
    WebView webView;
    ProgressBar progressBar;
    /**
     * Default text scale, replaced by 0.8 in onCreate for user type 1.
     */
    private float textScale = 1.4F;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
