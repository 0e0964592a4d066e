/*
 * Lists the comments on one photo and posts new ones. flag records why the last request was made,
 * and the shared onGetResult uses it to decide how the list results (API 10057) fill the adapter.
 * A post result (API 10058) that succeeds sets flag to 2 and loads again, so the new comment is
 * placed at the top. getIntentData must set photoId before initComponent sends the first load.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.PhotoCommentAdapter;
import cn.teltaren.xxt.bean.PhotoComment;
import cn.teltaren.xxt.bean.PhotoCommentList;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoCommentActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * Extra key for the photo id; the comment count comes under "commentcount".
     */
    public static final String PHOTOID = "photoId";
    private PullToRefreshListView pullListView;
    private ListView listView;
    private PhotoCommentAdapter adapter;
    /**
     * Holds only the most recent list response, since every 10057 response clears it first.
     */
    private final List<PhotoComment> dataList = new ArrayList<PhotoComment>();
    // 评论 内容编辑
    private EditText comment_et;
    /**
     * Time of the last accepted send, used to ignore taps that come within 1500 ms of it.
     */
    private long lastClick;
    private Long photoId;
    /**
     * Used only in the first title; after a post the title shows UiUtil.sharedCounter instead.
     */
    private int commentcount;
    /**
     * 0表示首次加载，-1表示下拉刷新，1表示上拉加载，2表示评论或回复
     */
    private int flag = 0;
    private TextView linear_dataEmpty;

    private void getBundle() {
        Bundle bnd = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is missing.
        photoId = bnd.getLong(PHOTOID);
        commentcount = bnd.getInt("commentcount");
    }

    private void getData(int firstindex, int lastindex, String timestamp) {
        // The progress dialog is shown only for the first load, and onGetResult dismisses it only
        // while flag is still 0.
        if (flag == 0) {
            ProgressDialogHelper.showProgress(PhotoCommentActivity.this, "加载评论中，请稍候...");
            ProgressDialogHelper.setProgressCancelable(true);
        }
        // The timestamp is "0" for every load except the reload after a post.
        ClassAlbumRequestApi.getInstance().albumCommentList(PhotoCommentActivity.this, photoId, firstindex, lastindex, timestamp, this);
    }

    private void initview() {
        comment_et = (EditText) findViewById(R.id.comment_et);
        Button comment_send = (Button) findViewById(R.id.comment_send);
        comment_send.setOnClickListener(this);
        linear_dataEmpty = findView(R.id.comment_empty);
        pullListView = (PullToRefreshListView) findViewById(R.id.photo_comment_listview);
        listView = pullListView.getRefreshableView();
        // BOTH enables pull-down and pull-up.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                flag = -1;
                // A pull with no comments loaded sends no request, so the refresh indicator is
                // stopped here.
                if (dataList.size() > 0 && dataList != null) {
                    // Pull-down asks again for positions 1 to the current count, so the same
                    // number of items is reloaded.
                    getData(1, adapter.getCount(), "0");
                } else {
                    pullListView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                flag = 1;
                if (dataList.size() > 0 && dataList != null) {
                    // Pull-up asks for 20 more: with 20 comments shown it requests 1 to 40, and
                    // the whole result then replaces the adapter contents.
                    getData(1, adapter.getCount() + 20, "0");
                } else {
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    // 发表新的评论/回复
    private void sendcommentcmd(long refguid) {
        // The trimmed check happens in onClick, but the untrimmed text is what gets sent; refguid
        // is 0 from the send button.
        ClassAlbumRequestApi.getInstance().albumComment(PhotoCommentActivity.this, photoId, comment_et.getEditableText().toString(), refguid, this);
    }

    @Override
    protected void findWidgets() {
        initview();
    }

    @Override
    protected void getIntentData() {
        getBundle();
    }

    @Override
    protected int getLayout() {
        return R.layout.photo_comment_me;
    }

    @Override
    protected void initComponent() {
        // The first load asks for positions 1 to 20; flag is still 0, so the response creates the
        // adapter.
        getData(1, 20, "0");
        normalTitleBar(String.format(getResources().getString(R.string.picture_comment_title_string), String.valueOf(commentcount)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send:
                if (TextUtils.isEmpty(comment_et.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "点评内容不能为空!");
                } else {
                    // Empty or whitespace-only text shows a toast; a second tap within 1500 ms of
                    // the last send is ignored.
                    if (System.currentTimeMillis() - lastClick <= 1500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    sendcommentcmd(0);
                }
                break;
        }
    }

    @Override
    public void onGetResult(String requestTag, String apiCode, JSONObject data, int error) {
        if (flag == 0) {
            ProgressDialogHelper.dismissProgress();
        }
        List<PhotoComment> comments = new ArrayList<PhotoComment>();
        // The refresh indicator is stopped for every response, whatever the API code or error.
        pullListView.onRefreshComplete();
        try {
            if (error == 0 && data != null) {

                if (apiCode.equals("10057")) {
                    PhotoCommentList commentlist = JsonParser.parseObject(data.toString(), PhotoCommentList.class);
                    if (null != commentlist) {
                        ArrayList<PhotoComment> commentitems = commentlist.getItems();
                        // dataList is replaced by this response, and comments keeps a separate
                        // copy for the modes that put items at the top.
                        dataList.clear();
                        if (commentitems != null) {
                            for (int i = 0; i < commentitems.size(); i++) {
                                PhotoComment comment = commentitems.get(i);
                                dataList.add(comment);
                                comments.add(comment);
                            }
                        }
                    }

                    // Flag 0 creates the adapter and appends; -1 clears it and puts the results at
                    // the top; 1 clears it and appends; 2 puts the new results at the top without
                    // clearing.
                    if (flag == 0) {
                        adapter = new PhotoCommentAdapter(mContext);
                        listView.setAdapter(adapter);
                        adapter.appendToList(dataList);
                        adapter.notifyDataSetChanged();
                    } else if (flag == -1) {
                        adapter.clear();
                        adapter.appendToTopList(comments);
                        adapter.notifyDataSetChanged();
                    } else if (flag == 1) {
                        adapter.clear();
                        adapter.appendToList(dataList);
                        adapter.notifyDataSetChanged();
                    } else if (flag == 2) {
                        if (null == adapter) {
                            adapter = new PhotoCommentAdapter(mContext);
                            listView.setAdapter(adapter);
                        }

                        adapter.appendToTopList(comments);
                        adapter.notifyDataSetChanged();
                    }

                    // The empty view follows the adapter's count after each list response.
                    if (adapter.getCount() == 0) {
                        linear_dataEmpty.setVisibility(View.VISIBLE);
                    } else {
                        linear_dataEmpty.setVisibility(View.GONE);
                    }

                } else if (apiCode.equals("10058")) {
                    int resultState = data.getInt("state");
                    if (resultState != 1) {
                        ToastUtil.showToast(mContext, data.getString("msg"));
                    } else {
                        ToastUtil.showToast(mContext, "评论成功！");
                        // The shared counter is raised on each successful post, and the title
                        // shows that counter.
                        UiUtil.sharedCounter++;
                        normalTitleBar(String.format(getResources().getString(R.string.picture_comment_title_string),
                                String.valueOf(UiUtil.sharedCounter)));
                        comment_et.setText("");
                        // flag must be 2 before the reload so its response is placed at the top of
                        // the existing list.
                        flag = 2;
                        if (null == adapter) {
                            adapter = new PhotoCommentAdapter(mContext);
                            listView.setAdapter(adapter);
                        }
                        if (adapter.getCount() != 0) {
                            // With comments shown, it asks for count + 1 items with the first
                            // item's dt as the timestamp; with none, it repeats the first 20-item
                            // load.
                            getData(1, adapter.getCount() + 1, adapter.getFirstItem().getDt());
                        } else {
                            getData(1, 20, "0");
                        }

                    }
                }
            } else {
                ToastUtil.showToast(PhotoCommentActivity.this, getString(R.string.toast_no_network));
            }
        } catch (Exception e) {
            // Any exception, including JSON parsing errors, is only printed, and no toast is
            // shown.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page with the slide-right animation and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
