/*
 * Shows a grid whose adapter is built from this activity alone, and opens MyCircleListActivity
 * when any cell is tapped. The activity registers itself as the grid's item listener, so taps come
 * back to onItemClick.
 */
package cn.teltaren.xxt.ui.circle;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.teltaren.xxt.adapter.InterestCircleMyCircleAdapter;
import app.navigation.ActivityNavigator;

/**
 * 我关注的人和事
 * 
 *
 */
public class MyCircle extends Activity implements AdapterView.OnItemClickListener{

	private Activity activity;
	private GridView gridView ;
	 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.interest_circle_my_circle);
						
		activity = this;
		gridView = (GridView) findViewById(R.id.gridview);
		// The adapter receives this activity as its context.
		InterestCircleMyCircleAdapter adapter = new InterestCircleMyCircleAdapter( activity );
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position and id are ignored, so every cell leads to the same screen.
		ActivityNavigator.open( activity, MyCircleListActivity.class );
	}
}
