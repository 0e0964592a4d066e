/*
 * Shows a list of activities and opens the tapped one in a web view. The list comes from one held
 * by the hosting HomeActivity or else from a network request, whose answer arrives in onGetResult
 * and is drawn by updateView. A click appends the user's role fields to the item's link, or first
 * requests a token. The link and title are kept in jumpUrl and titleText so that onGetResult can
 * open the page when the token reply comes back later.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.xxtUitl.dialog.LoadingDialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.util.DensityUtil;
import cn.teltaren.ssp.xxtUitl.image.ImageLoaderUtil;
import cn.teltaren.ssp.xxtUitl.stats.StatisticsUtil;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.baseadapter.BaseListFragment;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.bean.activity.ActivityBean;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.home.HomeRequestApi;
import cn.teltaren.xxt.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表页面
 *
 */
public class ActionFragment extends BaseListFragment<ActivityBean> implements View.OnClickListener, ResultCallback {
    public static final String TAG = "ActionFragment";
    /**
     * Set by the last item click and read in onGetResult when the token reply arrives, so a later
     * click before that reply replaces the link that gets opened.
     */
    private String jumpUrl;
    private String titleText;

    @Override
    public int getRecycler() {
        return R.id.rv_RecyclerView;
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        findView(cn.teltaren.xxt.R.id.tv_refresh).setOnClickListener(this);
    }

    @Override
    protected void asyncForData() {
        // Reuses the list already held by the host instead of fetching it again; the cast means
        // this fragment only works inside HomeActivity.
        if (((HomeActivity) mActivity).mDataList != null) {
            mDataList = ((HomeActivity) mActivity).mDataList;
            updateView();
        } else {
            LoadingDialogUtil.showDialog(mActivity, "加载中...");
            HomeRequestApi.getInstance().getActivityItems(mContext, this);
        }
    }

    /**
     * An empty list shows the "no activity" error view rather than a blank list; otherwise the
     * adapter is refreshed and scrolled back to the first row.
     */
    private void updateView() {
        if (mDataList.size() == 0) {
            showErrorView("暂无活动消息");
        } else {
            showSuccessView();
            adapter.notifyDataSetChanged();
            recycler.scrollToPosition(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return cn.teltaren.xxt.R.layout.fragment_quest_answer;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    protected BasePullViewHolder getViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(cn.teltaren.xxt.R.layout.item_action, parent, false);
        return new ActionViewHolder(view);
    }

    /**
     * Binds one ActivityBean to an item_action row and handles its taps using the fragment's
     * mDataList and role.
     */
    private class ActionViewHolder extends BasePullViewHolder {

        private ImageView imageView;
        private TextView date;
        private TextView title;
        private ImageView iv_status;
        private int isAuth;

        public ActionViewHolder(View parent) {
            super(parent);
            imageView = (ImageView) parent.findViewById(cn.teltaren.xxt.R.id.iv_action);
            date = (TextView) parent.findViewById(cn.teltaren.xxt.R.id.tv_action_date);
            title = (TextView) parent.findViewById(cn.teltaren.xxt.R.id.tv_action_title);
            iv_status = (ImageView) parent.findViewById(cn.teltaren.xxt.R.id.iv_action_status);
        }

        @Override
        public void onBindViewHolder(int position) {
            ActivityBean asBean = mDataList.get(position);
            // Corner radius is 4dp converted to pixels for the current screen density.
            ImageLoaderUtil.loadRoundImage(mContext, asBean.getPicUrl(), imageView, DensityUtil.dip2px(mContext, 4.0F));
            date.setText("活动时间:" + asBean.getStartTime() + "-" + asBean.getEndTime());
            int isTop = asBean.getIsTop();
            // The two trailing spaces keep the pinned icon appended below from touching the title
            // text.
            title.setText(asBean.getTitle() + "  ");
            if(isTop == 1) {
                // The three characters "111" are never seen: setSpan over 0..3 covers all of them
                // with the image.
                SpannableString ss = new SpannableString("111");// 创建一个内容为“111”的SpannableString图片占位符
                Drawable d = ContextCompat.getDrawable(mActivity,cn.teltaren.xxt.R.drawable.set_to_top);// 设置图片
                // Top and bottom are both moved down by 10 pixels, so the icon keeps its own
                // height but sits 10 pixels lower against the baseline.
                d.setBounds(0, 10, d.getIntrinsicWidth(), d.getIntrinsicHeight() + 10);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);//创建一个新的指定图片源的空占位符
                ss.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//把图片放入占位符
                title.append(ss);
            }
            int status = asBean.getStatus();
            // Only status 1, 2 and 3 set an image; any other value leaves the view's current image
            // as it is.
            switch (status) {
                case 1:
                    iv_status.setImageResource(cn.teltaren.xxt.R.drawable.start);
                    break;
                case 2:
                    iv_status.setImageResource(cn.teltaren.xxt.R.drawable.doing);
                    break;
                case 3:
                    iv_status.setImageResource(cn.teltaren.xxt.R.drawable.over);
                    break;
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            ActivityBean activityBean = mDataList.get(position);
            // The event key is the literal "8" followed by the item id, e.g. id 25 gives "825".
            StatisticsUtil.recordEvent("8" + activityBean.getId());
            jumpUrl = activityBean.getUrl();
            // Links that are not http or https are ignored, so the tap does nothing.
            if (URLUtil.isNetworkUrl(jumpUrl)) {
                isAuth = activityBean.getIsAuth();
                titleText = activityBean.getTitle();
                if (isAuth == 1) {
                    // A link asking for a token is not opened here; the token request's reply in
                    // onGetResult swaps the marker for the token and opens it.
                    if(jumpUrl.contains("isToken=1")){
                        LoadingDialogUtil.showDialog(mActivity, "加载中...");
                        FoundRequestApi.getInstance().getAuthorToken(mContext, ActionFragment.this);
                    } else {
                        if (jumpUrl.contains("?")) {
                            jumpUrl += "&";
                        } else {
                            jumpUrl += "?";
                        }
                        jumpUrl += "accountId=" + role.getAccountId()
                                + "&RoleType=" + role.getUserType()
                                + "&UserId=" + role.getUserId()
                                + "&CityId=" + role.getAreaAbb()
                                + "&schoolId=" + role.getSchoolId()
                                + "&classId=" + role.getClassId()
                                + "&Session=" + role.getSession()
                                + "&phone=" + role.getPhone()
                                + "&stuNumber=" + role.getStuNumber()
                                +"&platform=android";
                        IntentHelper.openWebView(mActivity, titleText, jumpUrl, 0);
                    }
                } else {
                    IntentHelper.openWebView(mActivity, titleText, jumpUrl, 0);
                }
            }
        }
    }

    @Override
    public void onGetResult(String action, String versions, JSONObject root, int result) {
        closeDialog();
        // result 0 with a non-null body is the only path that reads the JSON; a state other than 1
        // shows the server's msg as a toast.
        if (result == 0 && null != root) {
            try {
                int state = root.getInt("state");
                if (state != 1) {
                    ToastUtil.showToast(mContext, root.getString("msg"));
                } else {
                    /**
                     * 活动列表
                     */
                    if (versions.equals("100734")) {
                        List<ActivityBean> array = JsonParser.parseList(root, ActivityBean.class);
                        // A new list replaces mDataList rather than filling the old one, so the
                        // list held by HomeActivity is not changed.
                        mDataList = new ArrayList<>();
                        mDataList.addAll(array);
                        updateView();
                    } else if(versions.equals("100825")) {
                        String token = root.getString("token");
                        jumpUrl = jumpUrl.replace("isToken=1","token="+token);
                        IntentHelper.openWebView(mActivity, titleText, jumpUrl, 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a failed list request shows the no-network view; a failed token request just
            // ends with the dialog closed and no page opened.
            if (versions.equals("100734")) {
                showErrorView(getString(R.string.toast_no_network));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.teltaren.xxt.R.id.tv_refresh:
                // Refresh always goes to the network, skipping the list held by HomeActivity.
                LoadingDialogUtil.showDialog(mActivity, R.string.load_ing);
                HomeRequestApi.getInstance().getActivityItems(mContext, this);
                break;
            default:
                break;
        }
    }
}
