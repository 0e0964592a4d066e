/*
 * Lets the user toggle classes in a grid and returns the choice to the caller. The incoming
 * parcelable list is scanned once, and the items already checked seed two parallel lists of names
 * and ids. Each tap flips an item's checked flag and adds or removes its name and id together. The
 * confirm button returns both lists plus the changed item list, or shows a toast when nothing is
 * chosen.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.ClassItem;
import cn.teltaren.xxt.adapter.MoreClassAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

/**
 * 选择班级：传入的班级集合中已选中的班级（选项状态为true）预先加入已选择列表
 */
public class MoreClassActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Class items from the caller; their checked flags are changed in place and sent back under
     * "java_bean".
     */
    private ArrayList<ClassItem> classes;
    private GridView gv_class;
    private MoreClassAdapter adapter;
    /**
     * Kept parallel to selectedClassesId: every add or remove touches both lists in the same step.
     */
    private ArrayList<String> selectedClasses = new ArrayList<>();
    private ArrayList<String> selectedClassesId = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.more_subject_layout;
    }

    @Override
    protected void initComponent() {
        rightTvTitleBar("选择班级","确定");
    }

    @Override
    protected void getIntentData() {
        // The extras must hold a "java_bean" list, since the loop below iterates it directly.
        classes = getIntent().getExtras().getParcelableArrayList("java_bean");
        for (ClassItem item: classes){
            if (item.isChecked()){
                selectedClasses.add(item.getName());
                selectedClassesId.add(item.getId());
            }
        }
    }

    @Override
    protected void findWidgets() {
        initView();
        initData();
    }

    private void initData() {
        adapter = new MoreClassAdapter(this, classes);
        gv_class.setAdapter(adapter);
        gv_class.setOnItemClickListener(this);
    }

    private void initView() {
        gv_class = (GridView) findViewById(R.id.more_subject_grid);
        findViewById(R.id.tv_common_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation needs at least one selected class; otherwise the screen stays open
                // and a toast is shown.
                if (selectedClasses.size()>0){
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selected_classes",selectedClasses);
                    intent.putStringArrayListExtra("selected_classes_id",selectedClassesId);
                    // The item list goes back with its current flags, so the caller can pass it in
                    // again and keep the same selection.
                    intent.putParcelableArrayListExtra("java_bean", classes);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    ToastUtil.showToast(mContext,"未选择班级！");
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassItem item = classes.get(position);
        boolean isSelected = item.isChecked();
        String classId = item.getId();
        String className = item.getName();
        // The flag is flipped first, and the old value picks the branch. For example, an unchecked
        // item becomes checked and its name and id are appended; a second tap removes them by
        // value.
        item.setChecked(!isSelected);
        if (!isSelected){
            selectedClasses.add(className);
            selectedClassesId.add(classId);
        }else {
            selectedClasses.remove(className);
            selectedClassesId.remove(classId);
        }
        // Redraws the grid so the changed checked flag shows.
        adapter.notifyDataSetChanged();
    }

}
