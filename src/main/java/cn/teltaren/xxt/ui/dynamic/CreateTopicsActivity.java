/*
 * Shows a back button and a spinner listing three fixed circle names. onCreate finds the views
 * first, then sets the listeners, then fills the list and attaches the adapter, since the later
 * steps use the fields found first. Back simply finishes the activity.
 */
package cn.teltaren.xxt.ui.dynamic;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;


import java.util.ArrayList;
import java.util.List;

/**
 * 选择家校圈
 */
public class CreateTopicsActivity extends Activity implements OnClickListener, OnItemSelectedListener{

	private ImageView backButton;
	private Spinner circleSpinner;
	ArrayAdapter<String> topicAdapter = null;
	/**
	 * Backing list for the adapter; loadTopics fills it before the adapter is built.
	 */
	private List<String> topics = new ArrayList<String>();  
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_topics_activity);
		initViews();
		bindListeners();
		loadTopics();
	}
	
	private void loadTopics() {
		topics.add("亲子拓展");
		topics.add("足球爱好者");
		topics.add("高考备战");
   
		// Uses the platform's simple spinner item for the closed view and its dropdown item for
		// the open list.
		topicAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, topics);  
		topicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		//第3步、将适配器添加到下拉列表上下文
		circleSpinner.setAdapter(topicAdapter);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		circleSpinner.setOnItemSelectedListener(this);
	}

	private void initViews(){
		backButton = (ImageView) findViewById(R.id.home_school_back);
		circleSpinner = (Spinner) findViewById(R.id.sp_circle);
		
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.home_school_back){
			CreateTopicsActivity.this.finish();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		@SuppressWarnings("unused")
		String selectedCircle = parent.getItemAtPosition(position).toString();
	}
}
