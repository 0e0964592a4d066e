/*
 * Shows the user's classes as a checkable list and returns the chosen ones to the calling
 * activity. onCreate reads the already-selected ids from the "gd_classIds" extra and starts
 * loading the class list. ClassListCallback parses the response into classItems, pre-checks the
 * matching items and attaches the adapter. SelectAllCheckedListener and the confirm button both
 * work on that shared classItems list. Until the response arrives, classItems stays null, so
 * select-all does nothing and confirm returns empty lists.
 */
package cn.teltaren.xxt.ui.circle;

import com.google.gson.Gson;
import android.widget.CompoundButton;
import org.json.JSONObject;
import app.http.ResultCallback;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.ClassItemAdapter;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人/班级/年级/学校接收群日志/消息 选择班级页面
 *
 */
public class GDSelectClassesActivity extends XXTBaseActivity implements View.OnClickListener{


	private Button confirmButton;
	private ImageView backImage;
	
	ProgressBar progressBar;
	ListView classListView;
	private CheckBox selectAllCheckBox;
	
	ClassList classList;
	List<ClassItem> classItems;
	ClassItemAdapter classAdapter;
	/**
	 * Comma-separated class ids from the caller, compared as text against each item's id once the
	 * list arrives.
	 */
	String selectedClassIds="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_select_class_activity);
		Bundle bundle=getIntent().getExtras();
		selectedClassIds=bundle.getString("gd_classIds");
		initViews();
		setupView();
	}
	
	private void initViews(){
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		classListView = (ListView) findViewById(R.id.listView_classes);
		selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all_class);
		
		backImage = (ImageView) findViewById(R.id.img_back);
		confirmButton=(Button) findViewById(R.id.confirm_btn);
	}
	private void setupView(){
		
		//当班级列表为空，请求班级列表，并显示旋转progress
		if(classList == null){
			progressBar.setVisibility(View.VISIBLE);
			loadClasses();
		}
	
		backImage.setOnClickListener(this);
			
		confirmButton.setOnClickListener(this);
		
		/** 当选择按钮被点击时*/
		selectAllCheckBox.setOnCheckedChangeListener(new SelectAllCheckedListener(this));
	}
	
	/** 请求班级列表 */
	private void loadClasses(){
		SettingApi.getInstance().getClassList(this, new ClassListCallback(this));
		
	}

	@Override
	public void onClick(View view) {
		
		if(view.getId() == R.id.confirm_btn){//当点击确定按钮时（onclick）
			/* 判断班级列表，保存选中的班级/班群信息*/
			Intent data=new Intent();
			// Ids and names are collected in the same loop, so index i of "classIds" always
			// matches index i of "classNames", in list order.
			ArrayList<Integer> integers=new ArrayList<Integer>();
			ArrayList<String> classNames=new ArrayList<String>();
			if(classItems!=null){
				for(ClassItem classItem:classItems){
					if(classItem.isCheckGroup()){
						integers.add(classItem.getId());
						classNames.add(classItem.getName());
					}
				}
			}
			// "isSelectAll" mirrors the checkbox only; if the user later unchecks single items, it
			// can still be "1" while not every id is returned.
			if(selectAllCheckBox.isChecked()){
				data.putExtra("isSelectAll", "1");//全选,传个"1"过去
			}else{
				data.putExtra("isSelectAll", "0");//非全选，传个"0"
			}
		
			data.putIntegerArrayListExtra("classIds", integers);//选中的班级id
			data.putStringArrayListExtra("classNames", classNames);
			//返回选中的班级
			setResult(RESULT_OK,data);
			finish();	
		}
		else if(view.getId() == R.id.img_back){
			finish();					
		}
	}

	/** 班级列表（50001）到达后显示，并勾选 gd_classIds 中的班级 */
	static class ClassListCallback implements ResultCallback {
		private final GDSelectClassesActivity activity;

		ClassListCallback(GDSelectClassesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGetResult(String url, String cmd, JSONObject result, int status) {
			activity.progressBar.setVisibility(View.GONE);
			// On status 1 or a null body, classList and classItems stay unset, so the screen keeps
			// an empty list and only the spinner is hidden.
			if (status == 1 || result == null) {
				return;
			}
			activity.classList = new Gson().fromJson(result.toString(), ClassList.class);
			activity.classItems = activity.classList.getItems();
			if (activity.classItems == null) {
				activity.classItems = new ArrayList<ClassItem>();
			}
			// Both ends are wrapped in commas so ids match whole. For example, "3,12" becomes
			// ",3,12,"; id 12 matches ",12," but id 2 does not match ",2,".
			String selected = "," + (activity.selectedClassIds == null ? "" : activity.selectedClassIds) + ",";
			for (ClassItem item : activity.classItems) {
				item.CheckGroup(selected.contains("," + item.getId() + ","));
			}
			activity.classAdapter = new ClassItemAdapter(activity, activity.classItems);
			activity.classListView.setAdapter(activity.classAdapter);
		}
	}

	/** 全选或全不选 */
	static class SelectAllCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final GDSelectClassesActivity activity;

		SelectAllCheckedListener(GDSelectClassesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (activity.classItems != null) {
				for (ClassItem item : activity.classItems) {
					item.CheckGroup(isChecked);
				}
				// The items are changed in place, so the adapter only needs a redraw notice.
				activity.classAdapter.notifyDataSetChanged();
			}
		}
	}
}
