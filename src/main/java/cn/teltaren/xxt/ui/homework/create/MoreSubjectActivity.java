/*
 * Grid picker that selects subjects when mode is 0 and classes otherwise. It is driven by static
 * fields that the caller sets before starting it: subjects must be non-null, and selectedSubjects
 * keeps its contents across openings until back is pressed.
 */
package cn.teltaren.xxt.ui.homework.create;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.SubjectGridAdapter;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreSubjectActivity extends XXTBaseActivity {
	public static List<Map<String, String>> subjects = null;
	public static int mode = 0;
	public static List<Map<String, String>> selectedSubjects  = new ArrayList<Map<String,String>>();
	GridView gridView;
	SubjectGridAdapter subjectAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_subject_layout);
		initViews();
		setupAdapter();
	}
	
	private void setupAdapter() {
		subjectAdapter = new SubjectGridAdapter(this, subjects);
		// When nothing has been selected yet, every subject gets "check" set to "1", so all items
		// start selected.
		if(selectedSubjects.size() <= 0){
			for(Map<String, String> map : subjects){
				map.put("check", "1");
			}
		}
		gridView.setAdapter(subjectAdapter);		
		// The mode is applied to the adapter only after it is attached to the grid.
		subjectAdapter.setMode(mode);
	}

	private void initViews() {
		gridView = (GridView)findViewById(R.id.more_subject_grid);
		findViewById(R.id.create_text).setOnClickListener(new CreateClickListener(this));
		// pkName comes from XXTBaseActivity; in subject mode the create button is hidden for that
		// package name.
		if(pkName.equals("com.kuaike.app")&&mode==0){
			findViewById(R.id.create_text).setVisibility(View.GONE);
		}
		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		if(mode == 0){
			tvTitle.setText("选择科目");
		}else{
			tvTitle.setText("选择班级");
		}
		gridView.setOnItemClickListener(new SubjectItemClickListener(this));
	}

	@Override
	public void onBackPressed() {
		// Clearing the shared static selection here means the next opening starts with every item
		// checked again.
		selectedSubjects.clear();
		finish();
	}
}
