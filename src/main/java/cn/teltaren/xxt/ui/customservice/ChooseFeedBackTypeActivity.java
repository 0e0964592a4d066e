/*
 * Fetches the feedback types through SettingApi, shows them in a list, and passes the tapped
 * type's name and id to JXCustomQuestionCreatOrBackActivity before closing. The request starts in
 * initComponent under a progress dialog. onGetResult closes that dialog and fills the adapter that
 * initModule created, so the widgets must exist before the reply arrives.
 */
package cn.teltaren.xxt.ui.customservice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ToastUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.bean.FeedBackTypeBean;
import cn.teltaren.xxt.bean.FeedBackTypeBeanList;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.customservice.adapter.FeedBackTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class ChooseFeedBackTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener, ResultCallback {

	private ListView feedback_type_listView;
	private FeedBackTypeAdapter adapter;
	private List<FeedBackTypeBean> beans;

	private void addListener() {
		feedback_type_listView.setOnItemClickListener(this);
	}

	private void initData() {
		// The activity is its own callback, so the reply comes back to onGetResult, which closes
		// this dialog whatever the outcome.
		ProgressDialogHelper.showProgress(mContext, "正在获取反馈类型数据...");
		SettingApi.getInstance().getFeedBackType(this, this);
	}

	private void initModule() {
		feedback_type_listView = (ListView) findViewById(R.id.feedback_type_listView);
		// The list starts empty, so the ListView shows nothing until a successful reply replaces
		// the data.
		beans = new ArrayList<FeedBackTypeBean>();
		adapter = new FeedBackTypeAdapter(mContext, beans);
		feedback_type_listView.setAdapter(adapter);
	}

	@Override
	protected void findWidgets() {
		initModule();
	}

	@Override
	protected int getLayout() {
		return R.layout.choose_feedback_type_layout;
	}

	@Override
	protected void initComponent() {
		normalTitleBar(getString(R.string.choose_feedback_type_title));
		initData();
	}

	@Override
	protected void initListener() {
		addListener();
	}

	@Override
	public void onGetResult(String module, String message, JSONObject result, int tag) throws JSONException {
		closeDialog();
		try {
			// A null result or a cmd of -1 gives the no-network toast. A nonzero tag, or a message
			// other than 100721, gives the failure toast. An exception from reading or parsing the
			// JSON gives the parsing toast.
			if (result != null && result.getInt("cmd") != -1) {
				if (tag == 0) {
					if ("100721".equals(message)) {
						FeedBackTypeBeanList padDto = JsonParser.parse(result.toString(), FeedBackTypeBeanList.class);
						// A null or empty item list leaves the current data as it is and shows no
						// message.
						if (null != padDto && padDto.getItems().size() > 0) {
							beans = padDto.getItems();
							adapter.setData(beans);
						}
					} else {
						ToastUtil.show(mContext, "反馈列表获取失败！");
					}
				} else {
					ToastUtil.show(mContext, "反馈列表获取失败！");
				}
			} else {
				ToastUtil.show(this, R.string.toast_no_network);
			}
		} catch (Exception e) {
			ToastUtil.show(this, R.string.toast_parsing_data_exception);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeedBackTypeBean bean = (FeedBackTypeBean) adapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", bean.getName());
		bundle.putLong("id", bean.getId());
		// The create screen reads the type from the extras "name" and "id". Finishing here means
		// pressing back on that screen skips this list.
		IntentHelper.startActivityWithBundle(this, JXCustomQuestionCreatOrBackActivity.class, bundle);
		finish();
	}

}
