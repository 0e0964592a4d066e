/*
 * Shows the subject list passed in by the caller and returns the one the user taps. A tap marks
 * that item checked, sends it back under "selected_subject" with RESULT_OK and closes the screen
 * at once, so each visit returns exactly one subject.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.teltaren.xxt.ClassItem;
import cn.teltaren.xxt.adapter.SelectSubjectAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class SelectSubjectActivity extends BaseActivity {
    ListView mListView;
    private ArrayList<ClassItem> subjects;
    private String select_subject;
    private SelectSubjectAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_select_subject;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("选择科目");
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        // The list must be present, because the adapter and the click handler both index into it.
        subjects = intent.getParcelableArrayListExtra("java_bean");
        select_subject = intent.getStringExtra("selected_subject");
    }

    @Override
    protected void findWidgets() {
        initView();
        initData();
    }

    private void initData() {
       adapter = new SelectSubjectAdapter(this,subjects);
        mListView.setAdapter(adapter);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.subject_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               ClassItem item =  subjects.get(position);
                // Only the tapped item is marked; the other items keep the checked flag they
                // arrived with.
                item.setChecked(true);
                adapter.notifyDataSetChanged();

                // The result carries the whole ClassItem object, not just its name or id.
                setResult(RESULT_OK,new Intent().putExtra("selected_subject",item));
                finish();
            }
        });
    }
}
