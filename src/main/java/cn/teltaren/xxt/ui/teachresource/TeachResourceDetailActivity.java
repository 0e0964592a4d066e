/*
 * Shows a teaching-resource detail screen whose comment list is filled with hard-coded sample data
 * and which closes itself on the back image. onCreate inflates the layout, then initViews looks up
 * both views and attaches the adapter. Only after that does setListeners use the back button, so
 * that order must hold.
 */
package cn.teltaren.xxt.ui.teachresource;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.TeachResourceCommentAdapter;
import cn.teltaren.xxt.bean.TeachResourceDetailCommentBean;

import java.util.ArrayList;
import java.util.List;

public class TeachResourceDetailActivity extends Activity implements OnClickListener{

	private ListView commentList=null;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_detail_activity);
		initViews();
		setListeners();
	}
	
	
	
	
	private void setListeners() {
		backButton.setOnClickListener(this);
		
	}




	private void initViews() {
		commentList=(ListView) findViewById(R.id.lv_vedio_comment);
		backButton=(ImageView) findViewById(R.id.btn_back);
		/**
		 * 评论测试数据
		 */
		List<TeachResourceDetailCommentBean> list=new ArrayList<TeachResourceDetailCommentBean>();
		// One bean instance is added five times, so the list holds five references to the same
		// object, and changing it changes every row.
		TeachResourceDetailCommentBean beam=new TeachResourceDetailCommentBean();
		beam.setComment("上得真心好");
		beam.setName("李明老师");
		beam.setDate("2014-10-21");
		list.add(beam);
		list.add(beam);
		list.add(beam);
		list.add(beam);
		list.add(beam);
		
		commentList.setAdapter(new TeachResourceCommentAdapter(TeachResourceDetailActivity.this, R.layout.teach_resource_detail_item, list));
	}





	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			finish();
		}
		
	}

}
