/*
 * Shows a pull-to-refresh list of rows explaining growth value, loaded from the server. onCreate
 * inflates the layout, wires the list, attaches an empty adapter and sends the first request. The
 * reply comes back through onGetResult, which fills the adapter only for command 1001114.
 */
package cn.teltaren.xxt.ui.cents;

import android.os.Bundle;
import android.view.View;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.CentsPrincipleAdapter;
import cn.teltaren.xxt.bean.cents.CentsPrincipleBean;
import cn.teltaren.xxt.bean.cents.CentsPrincipleBeanList;
import cn.teltaren.xxt.http.cents.CentsGiftApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** description：什么是成长值界面
 */
public class CentsPrincipleActivity extends XXTBaseActivity implements View.OnClickListener,
																		ResultCallback {
	private PullToRefreshListView listView;
	private CentsPrincipleAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cents_principle);
		initViews();
		initAdapter();
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.cents_principle_listview);
		// Only the pull-down-from-top gesture is enabled, so there is no load-more from the
		// bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new CentsPrincipleRefreshListener(this));
	}
	private void initAdapter() {
		adapter = new CentsPrincipleAdapter(mContext);
		listView.setAdapter(adapter);
		// The request goes out only after the adapter is attached, so the reply always has an
		// adapter to fill.
		loadPrinciples();
	}
	final void loadPrinciples() {
		CentsGiftApi.getInstance().requestCentsPrinciple(mContext,this);
	}
	@Override
	public void onClick(View v) {

	}
	@Override
	public void onGetResult(String serviceName, String actionName,
			JSONObject response, int responseStatus) throws JSONException {
		try {
			// A non-zero status, a null response or a cmd of -1 all lead to the no-network toast.
			// A missing "cmd" key makes getInt throw, which is caught below and shows the
			// request-fail toast.
			if (responseStatus == 0 && response != null && response.getInt("cmd") != -1) {
				int cmd = response.getInt("cmd");
				// Any other command value is ignored without a message.
				if (cmd == 1001114) {
					CentsPrincipleBeanList centsPrincipleBeanList = FastJsonUtil.parseObject(response.toString(), CentsPrincipleBeanList.class);
					ArrayList<CentsPrincipleBean> centsPrincipleBeans = centsPrincipleBeanList.getItems();
					// The adapter is cleared first, so every load shows only the rows it returned.
					adapter.clearItems();
					adapter.addData(centsPrincipleBeans);
					adapter.notifyDataSetChanged();
				}
			} else {
				ToastUtil.showToast(mContext, R.string.toast_no_network);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(mContext, R.string.toast_request_fail);
		}
		// Reached on every path, including failures and ignored commands, so the progress dialog
		// is always closed.
		closeDialog();
	}
}
