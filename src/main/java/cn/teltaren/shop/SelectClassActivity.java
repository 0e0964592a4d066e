/*
 * Lists the current account's teacher classes so a product can be recommended to one of them.
 * initComponent keeps only the roles from BaseApplication.getItems with userType 1 and fills
 * classes once. It then sets an adapter whose click opens InvitedParentsActivity with the incoming
 * productId and the chosen role's class id. The adapter's count, its rows and the click lookup all
 * read the same classes list, so they always agree.
 */
package cn.teltaren.shop;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师推荐产品时选择班级：列出当前账号的老师角色所带的班级，选中后带着产品 id（extra "productId"）
 * 和班级 id 打开 InvitedParentsActivity，向该班家长推荐。
 */
public class SelectClassActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private String productId;
    /**
     * Filled once in initComponent before the adapter is attached and not changed afterwards, so
     * adapter positions keep pointing at the same roles.
     */
    private List<Role> classes = new ArrayList<>();

    @Override
    protected void getIntentData() {
        super.getIntentData();
        productId = getIntent().getStringExtra("productId");
    }

    @Override
    protected void findWidgets() {
        recyclerView = findView(R.id.rv_select_class);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_shop_select_class;
    }

    @Override
    protected void initComponent() {
        title.setText("选择班级");
        // Each teacher role of the account stands for one class it teaches.
        List<Role> items = BaseApplication.getItems();
        // A null role list leaves classes empty, and the page shows no rows.
        if (items != null) {
            for (Role item : items) {
                if (item.getUserType() == 1) {
                    classes.add(item);
                }
            }
        }
        ClassAdapter adapter = new ClassAdapter();
        adapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(mContext, InvitedParentsActivity.class);
                intent.putExtra("productId", productId);
                // Cast to long so the extra is stored as a long. The receiving page must read it
                // with getLongExtra, because getIntExtra would return its default.
                intent.putExtra("classId", (long) classes.get(position).getClassId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private class ClassAdapter extends ItemClickAdapter {

        @Override
        public int getItemCount() {
            return classes.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
            holder.setText(R.id.tv_class_name, classes.get(position).getClassName());
            // The position bound here is captured by the listener. It still matches classes
            // because that list is not modified after the adapter is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BaseViewHolder(R.layout.item_shop_select_class, parent);
        }
    }
}
