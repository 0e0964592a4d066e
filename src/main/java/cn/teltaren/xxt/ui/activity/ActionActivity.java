/*
 * Shows a scrollable list of activity entries fetched over HTTP, under a toolbar that starts
 * transparent and fills in with the theme colour as the list scrolls. The first load
 * (asyncForData) and the refresh icon send the same list request with this object as callback.
 * onGetResult parses the reply into mDataList, and updateView then switches between the empty
 * message and the list. Tapping an entry records a statistic and opens its URL in a web view:
 * directly, with account parameters appended, or after a token request whose reply rewrites the
 * URL. titleText and jumpUrl carry the tapped entry across that asynchronous round trip.
 */
package cn.teltaren.xxt.ui.activity;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import app.core.lib.common.screen.AppVersionUtil;
import common.app.base.util.json.JsonParser;
import app.image.ImageLoader2;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;

import cn.teltaren.xxt.baseadapter.BaseListActivity;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.activity.ActivityBean;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.home.HomeRequestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class ActionActivity extends BaseListActivity<ActivityBean> implements ResultCallback, View.OnClickListener {

    private ImageView tv_doing, refresh;
    private Toolbar toolbar_title;
    private String titleText;
    /**
     * Written by onItemClick and read again when the token reply arrives in onGetResult; the
     * string is changed in place as query parameters or the token are added.
     */
    private String jumpUrl;
    private RelativeLayout rl_activity_bg;

    /**
     * Called after each successful list reply. With no entries it hides tv_doing and shows the
     * empty message; otherwise it shows the list and jumps back to the first row, which matches
     * the transparent toolbar set first.
     */
    private void updateView() {
        toolbar_title.setBackgroundColor(ContextCompat.getColor(ActionActivity.this, R.color.transparent));
        rl_activity_bg.setVisibility(View.VISIBLE);
        if (mDataList.size() == 0) {
            tv_doing.setVisibility(View.GONE);
            showErrorView("暂无活动消息");
        }
        else {
            tv_doing.setVisibility(View.VISIBLE);
            showSuccessView();
            adapter.notifyDataSetChanged();
            recycler.scrollToPosition(0);

        }
    }

    @Override
    protected void asyncForData() {
        // The loading dialog is closed at the start of onGetResult, on both the success and the
        // failure path.
        showDialog(getString(R.string.load_ing));
        HomeRequestApi.getInstance().getActivityItems(mContext, this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_activity;
    }

    @Override
    public RecyclerView getRecycler() {
        return (RecyclerView) findView(R.id.rv_RecyclerView);
    }

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_action, parent, false);
        return new ActionViewHolder(view);
    }


    @Override
    protected void initComponent() {
        super.initComponent();
        hideTitle();
        refresh = (ImageView) findView(R.id.tv_refresh);
        toolbar_title = (Toolbar) findView(R.id.toolbar_title);
        tv_doing = (ImageView) findView(R.id.tv_doing);
        rl_activity_bg = (RelativeLayout) findView(R.id.rl_activity_bg);

    }


    @Override
    protected void initListener() {
        refresh.setOnClickListener(this);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Thresholds in pixels: past offset (140dp) the toolbar is fully themed, below offset1
            // (50dp) it is transparent, and between them its alpha ramps up.
            int offset = AppVersionUtil.dip2px(mContext, 140);
            int offset1 = AppVersionUtil.dip2px(mContext, 50);
            // Lives in the anonymous listener, so it keeps the total vertical scroll since the
            // listener was added.
            int y;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so y stays
                // the net distance from the top.
                y += dy;
                if (y > offset) {
                    toolbar_title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color1));
                    // The header background is hidden only while y is past the threshold; any
                    // smaller y shows it again.
                    rl_activity_bg.setVisibility(View.GONE);
                }
                else {
                    rl_activity_bg.setVisibility(View.VISIBLE);
                    if (y < offset1) {
                        toolbar_title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                    }
                    else {
                        toolbar_title.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_theme_color1));
                        toolbar_title.setVisibility(View.VISIBLE);
                        int s = y * 10;
                        // Alpha moves in tenths because s / offset is integer division of ten
                        // times y by offset, giving at most 10. With offset 280 px and y 140, s is
                        // 1400, 1400 / 280 is 5, and the alpha is 0.5 × 255 truncated to 127.
                        toolbar_title.getBackground().setAlpha((int) ((((float) (s / offset)) * 0.1) * 255));
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Refresh repeats the list request of asyncForData, and its reply replaces the whole list.
        showDialog(getString(R.string.load_ing));
        HomeRequestApi.getInstance().getActivityItems(mContext, ActionActivity.this);
    }

    @Override
    public void onGetResult(String identifier, String code, JSONObject response, int communicationCode) {
        closeDialog();
        // Fields are read only when communicationCode is 0 and a body exists. A state other than 1
        // shows the server's msg, and neither branch below runs.
        if (communicationCode == 0 && response != null) {
            try {
                int state = response.getInt("state");
                if (state != 1) {
                    ToastUtil.showToast(mContext, response.getString("msg"));
                    return;
                }
                if (code.equals("100734")) {// 活动列表
                    List<ActivityBean> datas = (List) JsonParser.parseList(response, ActivityBean.class);
                    // A new list replaces the old one instead of being appended to, so each reply
                    // shows exactly the server's entries; the view holders read mDataList at bind
                    // time.
                    mDataList = new ArrayList<>();
                    mDataList.addAll(datas);

                    updateView();
                }
                else if (code.equals("100825")) {
                    // Handles the reply that carries a token field. The token replaces the
                    // isToken=1 marker, so a.html?isToken=1 with token abc becomes
                    // a.html?token=abc, and the entry remembered in titleText and jumpUrl is then
                    // opened.
                    String newToken = response.getString("token");
                    this.jumpUrl = jumpUrl.replace("isToken=1", "token=" + newToken);
                    IntentHelper.openWebView(ActionActivity.this, titleText, jumpUrl, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // On a transport failure only the list request shows an error view; any other request
            // just has its dialog closed.
            if (code.equals("100734")) {
                showErrorView(getString(R.string.toast_no_network));
            }
        }
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    /**
     * Binds one entry per row and handles taps, reading the outer mDataList by position.
     */
    private class ActionViewHolder extends BasePullViewHolder {
        private ImageView imageView, iv_status;
        private TextView title, date;

        public ActionViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_action);
            date = (TextView) itemView.findViewById(R.id.tv_action_date);
            title = (TextView) itemView.findViewById(R.id.tv_action_title);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_action_status);
        }

        @Override
        public void onBindViewHolder(BasePullViewHolder holder, int position) {
            ActivityBean activityBean = mDataList.get(position);
            ImageLoader2.loadRoundedImage(mContext, activityBean.getPicUrl(), imageView,
                    AppVersionUtil.dip2px(mContext, 4));
            int isTop = activityBean.getIsTop();
            // The two spaces separate the title from the pinned icon appended below; for unpinned
            // entries they are trailing blanks.
            title.setText(activityBean.getTitle() + "  ");
            if (isTop == 1) {
                // The three placeholder characters exist only to carry the ImageSpan, which draws
                // the drawable in their place; setBounds shifts it 10 px down.
                SpannableString ss = new SpannableString("111");
                Drawable d = ContextCompat.getDrawable(mContext, R.drawable.set_to_top);
                d.setBounds(0, 10, d.getIntrinsicWidth(), d.getIntrinsicHeight() + 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                ss.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.append(ss);
            }
            date.setText("活动时间:" + activityBean.getStartTime() + "-" + activityBean.getEndTime());
            int status = activityBean.getStatus();
            // Only status 1, 2 or 3 sets an image; any other value leaves whatever image the
            // recycled row showed before.
            switch (status) {
                case 1:
                    iv_status.setImageResource(R.drawable.start);
                    break;
                case 2:
                    iv_status.setImageResource(R.drawable.doing);
                    break;
                case 3:
                    iv_status.setImageResource(R.drawable.over);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            ActivityBean activityBean = mDataList.get(position);
            // The statistic key is 8 followed by the id, so id 12 gives 812. It is recorded even
            // when the URL is then ignored.
            StatisticsUploader.recordStatistic("8" + activityBean.getId());
	/*跳转网页判断*/
            titleText = activityBean.getTitle();
            jumpUrl = activityBean.getUrl();
            // URLUtil.isNetworkUrl accepts only http and https, so any other URL opens nothing.
            if (!URLUtil.isNetworkUrl(jumpUrl)) {
                return;
            }
            else if (activityBean.getIsAuth() == 1) {
                // 根据true 或false 判断是否包含此指令跳转
                if (jumpUrl.contains("isToken=1")) {
                    // The web view is opened later, from onGetResult, once the token reply
                    // arrives.
                    showDialog(getString(R.string.load_ing));
                    FoundRequestApi.getInstance().getAuthorToken(mContext, ActionActivity.this);
                }
                else {
                    // Picks ? or & so the appended parameters extend the query string: x.html
                    // becomes x.html?accountId=… and x.html?a=1 becomes x.html?a=1&accountId=….
                    if (!jumpUrl.contains("?")) {
                        jumpUrl += "?";
                    }
                    else {
                        jumpUrl += "&";
                    }
                    // Identity fields of the current role are added as query parameters, ending
                    // with platform=android.
                    jumpUrl += "accountId=" + role.getAccountId() + "&RoleType=" + role.getUserType() + "&UserId="
                            + role.getUserId() + "&CityId=" + role.getAreaAbb() + "&schoolId=" + role.getSchoolId()
                            + "&classId=" + role.getClassId() + "&Session=" + role.getSession() + "&phone=" + role.getPhone() + "&stuNumber="
                            + role.getStuNumber() + "&platform=android";
                    IntentHelper.openWebView(ActionActivity.this, titleText, jumpUrl, 0);
                }
            } else {
                // Entries whose isAuth is not 1 open their URL unchanged.
                IntentHelper.openWebView(ActionActivity.this, titleText, jumpUrl, 0);
            }
        }
    }
}
