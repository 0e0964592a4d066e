/*
 * Shows a grouped list of apps: a fixed "家校互动" header with the items passed in the launching
 * intent, then one header plus its items for each category the view model loads. The
 * ClassManagementListener is given this activity as its CpVerifyListener, so verifyCpPermission is
 * where a permission check starts. The view model answers through permissionResult, whose observer
 * picks a destination by status: a browser, an installed package, an APK download, a role binding
 * page or a class-join screen. asyncForData reads list, so getIntentData must have filled it
 * first.
 */
package cn.teltaren.xxt.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import app.common.PermissionHelper;
import app.navigation.IntentHelper;

import cn.teltaren.shop.model.HCategory;
import cn.teltaren.shop.viewmodel.HomeTabViewModel;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.PermissionResult;
import cn.teltaren.xxt.service.APKDownloadService;
import cn.teltaren.xxt.ui.adapter.MoreAdapter2;
import cn.teltaren.xxt.ui.classcircle.RequestJoinListActivity;
import cn.teltaren.xxt.ui.listener.ClassManagementListener;
import cn.teltaren.xxt.ui.listener.CpVerifyListener;
import cn.teltaren.xxt.ui.login.BindRoleActivity;
import cn.teltaren.xxt.ui.login.JoinClassActivity;
import cn.teltaren.xxt.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用
 */

public class MoreActivity extends LifecycleActivity<HomeTabViewModel> implements CpVerifyListener {

    private RecyclerView rv_privilege;
    private MoreAdapter2 moreAdapter;
    /**
     * Items received under the extra "java_bean_list"; if the extra is absent this is null and the
     * addAll in asyncForData throws a NullPointerException.
     */
    private ArrayList<ClassManagerAppItem> list;
    private static final String TAG = "MoreActivity";


    @Override
    protected int getLayout() {
        return R.layout.activity_my_privilege;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        list = getIntent().getParcelableArrayListExtra("java_bean_list");

    }

    @Override
    protected void findWidgets() {
        rv_privilege = findView(R.id.rv_privilege);
    }


    @Override
    protected void initComponent() {
        normalTitleBar("更多应用");
        // role is inherited from the base activity.
        ClassManagementListener listener = new ClassManagementListener(this, role);
        listener.setListener(this);
        moreAdapter = new MoreAdapter2(listener, rv_privilege);
        rv_privilege.setAdapter(moreAdapter);

        // Each PermissionResult is routed by status; any status other than 1, 2 and 214 to 217
        // does nothing.
        mViewModel.permissionResult.observe(this, new Observer<PermissionResult>() {
            @Override
            public void onChanged(PermissionResult result) {
                if (result.getStatus() == 1) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    // A null CP url is passed to the browser as an empty string.
                    intent.putExtra("url", result.getCpUrl() == null ? "" : result.getCpUrl());
                    startActivity(intent);
                } else if (result.getStatus() == 2) {
                    String downloadUrl = result.getDownloadUrl();
                    String token = result.getToken();
                    String packageName = result.getPackageName();
                    // Status 2 launches the package with the token if it is installed; otherwise
                    // it needs storage permission first, requested with code 201, and nothing more
                    // happens here when requestStoragePermission returns false.
                    if (IntentHelper.isPackageInstalled(MoreActivity.this, packageName)) {
                        IntentHelper.launchPackage(MoreActivity.this, packageName, token);
                    } else {
                        if (PermissionHelper.requestStoragePermission(MoreActivity.this, 201)) {
                            // Only URLs ending in ".apk" go to the download service (with from =
                            // 1); any other download URL is opened in the browser instead.
                            if (downloadUrl.endsWith(".apk")) {
                                Intent intent = new Intent(MoreActivity.this, APKDownloadService.class);
                                intent.putExtra("downloadUrl", downloadUrl);
                                intent.putExtra("from", 1);
                                startService(intent);
                            } else {
                                Intent intent = new Intent(mContext, BrowserActivity.class);
                                intent.putExtra("url", downloadUrl);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (result.getStatus() == 214) {
                    Intent intent = new Intent(mContext, BindRoleActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);
                } else if (result.getStatus() == 215) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_type", -1);
                    IntentHelper.startActivityWithBundle(MoreActivity.this, JoinClassActivity.class, bundle);
                } else if (result.getStatus() == 216) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_type", 2);
                    // The audit information id is narrowed to int to fit the bundle.
                    bundle.putInt("id_java_bean", (int) result.getAuditInfomation().getId());
                    IntentHelper.startActivityWithBundle(MoreActivity.this, JoinClassActivity.class, bundle);
                } else if (result.getStatus() == 217) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_type", -1);
                    IntentHelper.startActivityWithBundle(MoreActivity.this, RequestJoinListActivity.class, bundle);
                }
            }
        });

    }

    @Override
    protected void asyncForData() {
        // list2 starts as the fixed header plus the intent items; category rows are appended
        // later, when categories2 emits.
        List<ClassManagerAppItem> list2 = new ArrayList<>();
        ClassManagerAppItem title = new ClassManagerAppItem("家校互动");
        list2.add(title);
        list2.addAll(list);

        mViewModel.loadHCategories();
        // list2 is captured once and shared by every emission, so each emission appends after what
        // earlier ones added.
        mViewModel.categories2.observe(this, new Observer<List<HCategory>>() {
            @Override
            public void onChanged(List<HCategory> categories) {
                if (categories != null) {
                    for (HCategory category : categories) {
                        ClassManagerAppItem title = new ClassManagerAppItem(category.getCategoryTitle());
                        list2.add(title);
                        for (ClassManagerAppItem item : category.getItems()) {
                            // Every category item is marked as type CP with subscribe 1 before it
                            // is added.
                            item.setType(ContactUtils.CP);
                            item.setSubscribe(1);
                        }
                        list2.addAll(category.getItems());
                    }
                    // The adapter is refreshed only on a non-null emission, so even the intent
                    // items stay hidden until the first category list arrives.
                    moreAdapter.refresh(list2);
                }
            }
        });

    }

    @Override
    public void verifyCpPermission(ClassManagerAppItem item) {
        // The answer comes back asynchronously through the permissionResult observer set up in
        // initComponent.
        mViewModel.loadPermission(item.getCpId());
    }
}
