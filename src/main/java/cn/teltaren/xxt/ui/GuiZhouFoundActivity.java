/*
 * Lists tool entries for the current role and opens the matching page when a row is tapped.
 * initList reads toolList from ToolsManager for role and binds it to a FoundToolsAdapter. A
 * receiver registered in onCreate and unregistered in onDestroy listens for
 * "com.gz.found.tools.update" and posts to updateHandler, which refreshes the adapter and scrolls
 * to the top. onItemClick takes the ToolsBean from the tapped row's ViewHolder tag and routes on
 * its type. role and mContext come from XXTBaseActivity.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.FoundToolsAdapter;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.H5Item;
import cn.teltaren.xxt.bean.ToolsBean;
import cn.teltaren.xxt.utils.ToolsManager;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import app.core.lib.common.account.AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面的实现类
 */
public class GuiZhouFoundActivity extends XXTBaseActivity  implements AdapterView.OnItemClickListener{
    private ArrayList<ToolsBean> toolList;
    private ListView listView;
    FoundToolsAdapter adapter;

    /**
     * When true, initList puts ten sample H5Items on role before the tools are read; it is false
     * as declared.
     */
    private boolean useMockData = false;
    /**
     * Kept so onDestroy can unregister the same instance that was registered.
     */
    private MyCenterReceiver updateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guizhou_found_activity);
        mContext = this;
        initList();
        // Registration follows initList, so adapter and listView exist before any broadcast can
        // reach updateHandler.
        registerUpdateReceiver();
        initPlaceholder();
    }

    private void registerUpdateReceiver(){
        IntentFilter filter = new IntentFilter("com.gz.found.tools.update");
        updateReceiver = new MyCenterReceiver();
        this.registerReceiver(updateReceiver, filter);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(updateReceiver != null){
            this.unregisterReceiver(updateReceiver);
        }
    }


    private void initList() {
        // Sample items have to be on role before ToolsManager.getTools reads the role below.
        if(useMockData){
            List<H5Item> items = new ArrayList<H5Item>();
            for (int i = 0; i < 10; i++) {
                H5Item item = new H5Item();
                item.setName("某某应用" + i);
                item.setId(i + "");
                item.setUrl("http://203.0.113.10:9080/upfile/picture/tea/userpic/gz/1000000/1000000_portrait.png");
                item.setIcon("http://203.0.113.10:9080/upfile/picture/tea/userpic/gz/1000000/1000000_portrait.png");
                items.add(item);
            }
            role.setHtml5Items(items);
        }

        listView = (ListView) findViewById(R.id.guizhou_found_main_refresh_id);
        listView.setOnItemClickListener(this);
        // The adapter gets this same list and the role, and notifyDataSetChanged later redraws
        // from it.
        toolList = ToolsManager.getInstance().getTools(role);
        adapter = new FoundToolsAdapter(this, toolList,role);
        listView.setAdapter(adapter);
    }


    private void initPlaceholder() {
    }
    
    private void openWebPage(String url,String title){
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // FLAG_ACTIVITY_NEW_TASK is added because the start goes through mContext rather than an
        // explicit activity call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void openDetailPage(String id,String name){
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("name", name);
        // Besides id and name, the bundle fixes type to 1 for the detail page.
        b.putInt("type", 1);
        Navigator.startWithBundle((Activity)mContext, PrefKeys.PAGE_FOUND_DETAIL, b);
    }

    /**
     * Listview item click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position,
            long id) {
       // Restricted users get no response to taps.
       if(!AccountUtil.isRestrictedUser(mContext, role.getUserId())){
           // The cast relies on FoundToolsAdapter having stored its ViewHolder as each row's tag.
           FoundToolsAdapter.ViewHolder holder = (FoundToolsAdapter.ViewHolder) clickedView.getTag();
           ToolsBean item = holder.getToolsBean();
           int type = item.getType();
           // Types are routed as follows: 1 and 2 choose between two pages, 3 and 4 open fixed
           // pages, 10000 to 19999 open the URL in BrowserActivity, and 20000 and above launch a
           // content package. For example, type 15000 opens a web page and type 20000 launches a
           // package.
           if(type == 1){
               // A phone that is null or empty both count as no phone.
               if(role.getPhone() != null&&!role.getPhone().equals("")){
                   Navigator.start(context, PrefKeys.PAGE_TOOL1_PHONE);
               }else{
                   Navigator.start(mContext,PrefKeys.PAGE_TOOL1_NO_PHONE);
               }
           }else if(type == 2){
               if(role.getUserType() == 1)
                   Navigator.start(mContext,PrefKeys.PAGE_TOOL2_USER_TYPE1);
               else
                   Navigator.start(mContext,PrefKeys.PAGE_TOOL2_DEFAULT);
           }else if(type == 4){
               Navigator.start(mContext,PrefKeys.PAGE_TOOL4);
           }else if(type == 3){
               startActivity(new Intent(mContext,FoundActivity.class));
           }else if(type >= 10000&&type < 20000){
       		// A URL that still contains the literal "{token}" is not opened; a toast is shown
       		// instead. A null URL goes straight to openWebPage.
       		if (item.getUrl() != null && item.getUrl().contains("{token}")) {
       			ToastUtil.showToast(mContext, "Url need token!");
       		} else {
       			openWebPage(item.getUrl(), item.getName());
       		}
           }else if(type >= 20000){
				// The first tap on an entry with ischeck 0 sets it to 1, saves the tools and
				// refreshes the list so the row redraws. Later taps skip this step.
				if (item.getIscheck() == 0) {
					item.setIscheck(1);
					ToolsManager.getInstance().saveTools();
					updateHandler.sendEmptyMessage(0);
				}
				// The tool is converted to a FoundCpBean so that
				// StudyCpListViewOnItemClickListener.launchCp can start it.
				FoundCpBean foundCpItem = ToolsManager.getInstance().toFoundCpBean(item);
				StudyCpListViewOnItemClickListener cpItemClickListener = new StudyCpListViewOnItemClickListener(mContext, foundCpItem, null);
				cpItemClickListener.launchCp(foundCpItem, null);
           }
       }
    }
    
    
    /**
     * 刷新工具列表的Handler
     */
    private Handler updateHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // This redraws from toolList after a tool was marked checked or an update broadcast
            // arrived, then jumps back to the first row.
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        };
    };
    
    public class MyCenterReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter registers only this one action.
            if("com.gz.found.tools.update".equals(intent.getAction())){
                //刷新工具列表
                updateHandler.sendEmptyMessage(0);
            }
        }
    }

}
