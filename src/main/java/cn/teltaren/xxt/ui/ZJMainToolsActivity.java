/*
 * Lets the user choose which tools appear on the home page. Two grids list the CP apps and study
 * tools that are not yet checked, and tapping an item opens it. The setting button switches to an
 * edit mode where every item can be checked or unchecked. onCreate builds four lists and two
 * ToolsGridAdapter2 instances, then loadTools fills them from CpToolsLoader, the static cpList and
 * the ids saved in preferences. In edit mode the adapters hold the full lists, so item positions
 * index those instead. Saving needs at least four checked items in total, writes comma-joined ids
 * to the role's preferences and closes the page.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.ToolsGridAdapter2;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.PreferenceToolsEntity;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.ui.home.HuDongMainAdapter;
import cn.teltaren.xxt.util.CpToolsLoader;
import cn.teltaren.xxt.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZJMainToolsActivity extends XXTBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * studyToolsGrid shows the CP app items (cpItemsShown or cpItemsAll) through studyAdapter, and
	 * cpToolsGrid shows the study tools through cpAdapter; onItemClick depends on this pairing.
	 */
	private MyGridView studyToolsGrid, cpToolsGrid;
	private TextView backView, settingView, studyToolsTitle;
	private LinearLayout emptyLayout;
	private ToolsGridAdapter2 studyAdapter, cpAdapter;
	/**
	 * The All lists hold every item with its ischeck flag. The Shown lists hold the same map
	 * objects, but only those whose ischeck is "0", so a flag changed through one list is seen
	 * through the other.
	 */
	private List<Map<String, String>> studyToolsAll, studyToolsShown;
	private List<Map<String, String>> cpItemsAll, cpItemsShown;
	/**
	 * Set by the first tap on the setting button; while true, taps toggle ischeck instead of
	 * opening items.
	 */
	private boolean editMode = false;

	private StudyCpListViewOnItemClickListener cpClickListener;
	/**
	 * Shared by all instances and replaced by setCpList. It must hold the CP beans before onCreate
	 * runs, because loadTools builds the CP items from it only once.
	 */
	private static List<FoundCpBean> cpList = new ArrayList<FoundCpBean>();
	/**
	 * Opens a study tool by its type string when one is tapped outside edit mode.
	 */
	private HuDongMainAdapter toolsNavigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zj_main_tools_activity_layout);
		studyToolsGrid = (MyGridView) findViewById(R.id.gvSa);
		studyToolsGrid.setHaveScrollbar(false);
		cpToolsGrid = (MyGridView) findViewById(R.id.gvTools);
		cpToolsGrid.setHaveScrollbar(false);
		backView = (TextView) findViewById(R.id.tvBack);
		settingView = (TextView) findViewById(R.id.tvSetting);
		studyToolsTitle = (TextView) findViewById(R.id.tvStudyTools);
		emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);

		cpItemsAll = new ArrayList<Map<String, String>>();
		cpItemsShown = new ArrayList<Map<String, String>>();
		studyToolsAll = new ArrayList<Map<String, String>>();
		studyToolsShown = new ArrayList<Map<String, String>>();
		// Each adapter starts on a Shown list; the first setting tap switches both to the All
		// lists through setData.
		studyAdapter = new ToolsGridAdapter2(mContext, cpItemsShown);
		cpAdapter = new ToolsGridAdapter2(mContext, studyToolsShown);
		studyToolsGrid.setAdapter(studyAdapter);
		cpToolsGrid.setAdapter(cpAdapter);

		studyToolsGrid.setOnItemClickListener(this);
		cpToolsGrid.setOnItemClickListener(this);
		backView.setOnClickListener(this);
		settingView.setOnClickListener(this);

		toolsNavigator = new HuDongMainAdapter(ZJMainToolsActivity.this,
				mContext, role);

		loadTools();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The first tap enters edit mode; a tap while editing checks the count and saves.
		if (id == R.id.tvSetting) {
			if (editMode) {
				// Counts checked items across both full lists, so three study tools plus one CP
				// item meet the minimum of four.
				int num = countCheckedTools();
				if (num < 4) {
					ToastUtil.showToast(mContext, "至少选择四个功能到首页");
				} else {
					SharedPreferences settings = context
							.getSharedPreferences(
									PreferenceToolsEntity.getPreferenceName(
											mContext, role), 0);
					SharedPreferences.Editor editor = settings.edit();
					String ids = checkedStudyToolIds();
					editor.putString("study_tools_ids", ids);
					// CP ids are rewritten only when CP beans exist, so an empty cpList keeps any
					// cp_tools_ids saved earlier.
					if (cpList.size() != 0) {
						ids = checkedCpToolIds();
						editor.putString("cp_tools_ids", ids);
					}
					// commit writes synchronously, so the values are stored before finish closes
					// the page.
					editor.commit();
					finish();
				}
			} else {
				editMode = true;
				// Edit mode shows both grids even if the empty layout was displayed, because every
				// item, checked or not, is now listed.
				emptyLayout.setVisibility(View.GONE);
				studyToolsTitle.setVisibility(View.VISIBLE);
				studyToolsGrid.setVisibility(View.VISIBLE);
				cpToolsGrid.setVisibility(View.VISIBLE);

				studyAdapter.setData(editMode, cpItemsAll);
				studyAdapter.notifyDataSetChanged();
				cpAdapter.setData(editMode, studyToolsAll);
				cpAdapter.notifyDataSetChanged();
				settingView.setText("保存");

			}
		} else if (id == R.id.tvBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions refer to cpItemsShown outside edit mode and to cpItemsAll in edit mode,
		// matching the list studyAdapter currently holds.
		if (parent == studyToolsGrid) {
			if (!editMode) {
				Map<String, String> shownMap = cpItemsShown.get(position);
				String type = shownMap.get("type");

				FoundCpBean cp = null;
				// Scans cpList for the bean whose app id equals the item's type and stops at the
				// first match.
				for (int i = 0; i < cpList.size(); i++) {
					cp = cpList.get(i);
					if (cp.getAppId().equals(type)) {
						break;
					}
				}
				if (shownMap.get("isclicked").equals("0")) {
					shownMap.put("isclicked", "1");
				}

				cpClickListener.launchCp(cp, null);

			} else {
				Map<String, String> allMap = cpItemsAll.get(position);
				if (allMap.get("ischeck").equals("0")) {
					allMap.put("ischeck", "1");
				} else {
					allMap.put("ischeck", "0");
				}
			}
			// Redraws the grid so a toggled check or a new clicked flag appears at once.
			studyAdapter.notifyDataSetChanged();
		} else if (parent == cpToolsGrid) {
			if (editMode) {
				Map<String, String> map = studyToolsAll.get(position);
				if (map.get("ischeck").equals("0")) {
					map.put("ischeck", "1");
				} else {
					map.put("ischeck", "0");
				}
			} else {
				Map<String, String> map = studyToolsShown.get(position);
				String type = map.get("type");

				if (map.get("isclicked").equals("0")) {
					map.put("isclicked", "1");
				}
				toolsNavigator.openTool(type);
			}
			cpAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Joins the types of checked study tools with commas, then drops the trailing comma. Checked
	 * types "2" and "5" give "2,5," and then "2,5"; with none checked the result is empty.
	 */
	private String checkedStudyToolIds() {
		String ids = "";
		for (int i = 0; i < studyToolsAll.size(); i++) {
			Map<String, String> map = studyToolsAll.get(i);
			boolean isCheck = map.get("ischeck").equals("1");
			if (isCheck) {
				ids += map.get("type") + ",";
			}
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * Joins ids the same way as checkedStudyToolIds, but over cpItemsAll, whose order is the
	 * reverse of cpList.
	 */
	private String checkedCpToolIds() {
		String ids = "";
		for (int i = 0; i < cpItemsAll.size(); i++) {
			Map<String, String> map = cpItemsAll.get(i);
			boolean isCheck = map.get("ischeck").equals("1");
			if (isCheck) {
				ids += map.get("type") + ",";
			}
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	private void loadTools() {

		// Replaces the list created in onCreate with the loader's list. studyToolsShown keeps its
		// identity, and cpAdapter still holds it.
		studyToolsAll = CpToolsLoader.loadStudyTools(mContext, role);
		studyToolsShown.clear();
		// Tools already checked for the home page are not shown in the grid
		for (int i = 0; i < studyToolsAll.size(); i++) {
			Map<String, String> map = studyToolsAll.get(i);
			if (map.get("ischeck").equals("0")) {
				studyToolsShown.add(map);
			}
			editMode = false;
			// Points cpAdapter at the shown list in normal (non-edit) mode.
			cpAdapter.setData(editMode, studyToolsShown);
			cpAdapter.notifyDataSetChanged();
		}

		cpClickListener = new StudyCpListViewOnItemClickListener(mContext,
				cpList, false);

		SharedPreferences settings = context.getSharedPreferences(
				PreferenceToolsEntity.getPreferenceName(mContext, role), 0);
		// The saved value is a comma-joined list of app ids; for example "a1,a3" splits into two
		// ids, each matched against every bean.
		String str = settings.getString("cp_tools_ids", "");

		String[] checkedIds = str.split(",");

		for (int i = 0; i < cpList.size(); i++) {
			FoundCpBean cp = cpList.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("image", cp.getThumb());
			map.put("name", cp.getName());
			map.put("type", cp.getAppId());
			map.put("from", "1");
			map.put("ischeck", "0");
			map.put("isclicked", "0");
			for (int j = 0; j < checkedIds.length; j++) {
				if (checkedIds[j].equals(cp.getAppId())) {
					map.put("ischeck", "1");
					break;
				}
			}
			// Inserting at index 0 reverses the cpList order: beans A, B, C become items C, B, A.
			cpItemsAll.add(0, map);
		}

		for (int i = 0; i < cpItemsAll.size(); i++) {
			Map<String, String> map = cpItemsAll.get(i);
			if (map.get("ischeck").equals("0")) {
				cpItemsShown.add(map);
			}
			editMode = false;
			studyAdapter.setData(editMode, cpItemsShown);
			studyAdapter.notifyDataSetChanged();
		}

		updateViewVisibility();
	}

	/**
	 * Totals the checked entries in both full lists; the save step compares this number with four.
	 */
	private int countCheckedTools() {
		int num = 0;
		for (int i = 0; i < studyToolsAll.size(); i++) {
			Map<String, String> map = studyToolsAll.get(i);
			if (map.get("ischeck").equals("1")) {
				num++;
			}
		}
		for (int i = 0; i < cpItemsAll.size(); i++) {
			Map<String, String> map = cpItemsAll.get(i);
			if (map.get("ischeck").equals("1")) {
				num++;
			}
		}
		return num;
	}

	private void updateViewVisibility() {
		// The empty layout replaces both grids when both shown lists are empty, meaning every item
		// is already checked for the home page.
		if (studyToolsShown.size() + cpItemsShown.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			studyToolsTitle.setVisibility(View.GONE);
			studyToolsGrid.setVisibility(View.GONE);
			cpToolsGrid.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			studyToolsTitle.setVisibility(View.VISIBLE);
			studyToolsGrid.setVisibility(View.VISIBLE);
			cpToolsGrid.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the given list reference itself, so later changes to that list are visible here.
	 */
	public static void setCpList(List<FoundCpBean> cpList) {
		ZJMainToolsActivity.cpList = cpList;
	}
}
