/*
 * Lists the user's collection categories as a single fixed topic entry, with the back button and
 * item clicks handled by listener classes that are given this activity.
 */
package cn.teltaren.xxt.ui.collection;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.widget.ListView;

import cn.teltaren.xxt.adapter.MyCollectionAdapter;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends XXTBaseActivity {
    private ListView collectionList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection_activity);
        findViewById(R.id.btn_back).setOnClickListener(new BackButtonListener(this));
        // One fixed label feeds the adapter, so the list always shows exactly one row.
        List<String> list=new ArrayList<String>();
        list.add("话题收藏");
        collectionList=(ListView)findViewById(R.id.lv_collection);
        MyCollectionAdapter adapter=new MyCollectionAdapter(this);
        adapter.setList(list);
        collectionList.setAdapter(adapter);
        collectionList.setOnItemClickListener(new CollectionItemClickListener(this));
	}

}
