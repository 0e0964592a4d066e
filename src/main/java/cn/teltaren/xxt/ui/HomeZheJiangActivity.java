/*
 * Shows a single info fragment taken from the layout and, for a logged-in user, requests the
 * school introduction so the returned name can be shown as the title. The activity and its
 * education-info radio button are stored in static fields where other classes can reach them.
 * Replies arrive in onGetResult, which acts only on status 0 and command 10074, and only when the
 * configured package is one of the two it names.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.xxt.api.home.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeZheJiangActivity extends FragmentActivity implements ResultCallback {

	private Context context;
	
	public static RadioButton educationInfoRadio;
	private TextView titleView;
	FragmentManager fragmentManager = null;
	FragmentTransaction fragmentTransaction = null;
	public static Activity activity = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_zhejiang_activity);
        // Static reference to the current instance, replaced each time this activity is created.
        activity = this;
        initFragments();
        placeholderInit();
        // Guests (no role, or user id 112) make no request, so the title keeps its layout text.
        if (BaseApplication.getRole() != null && BaseApplication.getRole().getUserId() != 112) {
        	ApiClient.getInstance(this).requestSchoolIntro(this);
		}
	}

	private void placeholderInit() {
    }

    private void initFragments() {
		context = this;
		educationInfoRadio = (RadioButton)findViewById(R.id.rb_education_info);
		titleView = (TextView) findViewById(R.id.zj_home_title_id);
		
		fragmentManager = getSupportFragmentManager();
    	fragmentTransaction = fragmentManager.beginTransaction();
    	// The list is initialized at construction, before onCreate, even though its declaration
    	// comes later in the class.
    	fragments.add(fragmentManager.findFragmentById(R.id.fg_home_zhangjiang_info));
		for(Fragment f : fragments){
			fragmentTransaction.hide(f);
		}
		// All fragments are hidden and the first shown in one transaction, committed once.
		fragmentTransaction.show(fragments.get(0)).commit();
	}

	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onGetResult(String tag, String apiCode, JSONObject result, int status) {
		try {
			// Checks run in order: status 1, then cmd -1, then any status other than 0, so only
			// status 0 reaches the switch; a missing cmd key throws JSONException, which is caught
			// below.
			if(status == 1){
				return ;
			}
			if(result.getInt("cmd") == -1){
				return ;
			}
			if(status != 0){
				return ;
			}
			switch(result.getInt("cmd")){
			case 10074:
				// The title changes only when the reply has a name and the configured package is
				// one of these two.
				if (BaseApplication.getConfig().getPkName().equals("cn.teltaren.xxt.zhejiang") || BaseApplication.getConfig().getPkName().equals("cn.teltaren.xxt.android.teacher")) {
					if (result.has("name")) {
						String className = result.getString("name");
						titleView.setText(className);
					}
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

		
}
