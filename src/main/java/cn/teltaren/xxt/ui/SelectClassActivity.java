/*
 * Lists the class names from ShareData's class list. A tap stores that class as the current one,
 * posts the ClassItem itself on the default EventBus for any subscribed page, and closes. A
 * missing list shows an empty screen.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.config.ShareData;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 考勤页面切换班级：列出已加载的班级，选中的班级记为当前班级并通过 EventBus 发给各考勤页面。
 */
public class SelectClassActivity extends XXTBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_class_activity);
		final List<ClassItem> classes = ShareData.getInstance().getClassList() == null ? new ArrayList<ClassItem>()
				: ShareData.getInstance().getClassList();
		List<String> names = new ArrayList<String>();
		for (ClassItem item : classes) {
			names.add(item.getName());
		}
		ListView list = (ListView) findViewById(R.id.select_class_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current class is set before posting, so subscribers that read ShareData
				// already see the new value.
				ShareData.getInstance().setCurrentClass(classes.get(position));
				EventBus.getDefault().post(classes.get(position));
				finish();
			}
		});
	}
}
