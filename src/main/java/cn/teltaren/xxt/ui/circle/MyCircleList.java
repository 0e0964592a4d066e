/*
 * Same flow as MyCircle, but with a ListView: the list gets an adapter built from this activity,
 * and a tap on any row opens MyCircleListActivity through the activity's own item listener.
 */
package cn.teltaren.xxt.ui.circle;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.InterestCircleMyCircleListAdapter;
import app.navigation.ActivityNavigator;

/**
 * 我关注的人和事
 * 
 *
 */
public class MyCircleList extends Activity implements AdapterView.OnItemClickListener{

	private Activity activity;
	private ListView listView ;
	private InterestCircleMyCircleListAdapter adapter;
	
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.interest_circle_my_circle_list);
						
		/* 显示所有的活动信息 */
		listView = (ListView) findViewById(R.id.home_circle_content);
		// The activity field holds this screen for the adapter and navigation.
		activity = this;
		// The adapter takes only the context; no data is passed in here, so whatever the rows show
		// is decided inside the adapter.
		adapter = new InterestCircleMyCircleListAdapter(activity);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every row opens the same screen; position and id are not passed on.
		ActivityNavigator.open( activity, MyCircleListActivity.class );
	}
}
