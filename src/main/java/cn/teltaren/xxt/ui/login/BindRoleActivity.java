/*
 * Shows a role's avatar, family name, school and class from the PermissionResult passed in the
 * intent, and lets the user bind that role by tapping the card. The tap asks the view model to
 * bind the role's cpId. The outcome arrives through the view model's result LiveData, which shows
 * the reply's msg and closes the screen on status 1. getIntentData must fill result and viewModel
 * before findWidgets uses them.
 */
package cn.teltaren.xxt.ui.login;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.image.ImageLoader2;

import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.xxt.SettingViewModel;
import cn.teltaren.xxt.bean.PermissionResult;
import cn.teltaren.xxt.ui.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class BindRoleActivity extends LifecycleActivity<SettingViewModel> implements ResultCallback {
    RelativeLayout roleInfo;
    ImageView imageView;
    TextView  name;
    TextView  schoolName;
    TextView  className;
    PermissionResult result;

    @Override
    protected void findWidgets() {
        roleInfo = findViewById(R.id.roleInfo);
        imageView = findViewById(R.id.image);
        name = findViewById(R.id.name);
        schoolName = findViewById(R.id.schoolName);
        className = findViewById(R.id.className);
        // Without the extra or its role information, the views keep their layout defaults.
        if (result != null && result.getRoleInformation() != null) {
            ImageLoader2.loadAvatar(this, result.getRoleInformation().getPicture(), imageView);
            name.setText(result.getRoleInformation().getFamilyName());
            schoolName.setText(result.getRoleInformation().getSchoolName());
            className.setText(result.getRoleInformation().getClassName());
        }
        roleInfo.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // Returns nothing here; the reply reaches the observer registered below.
                viewModel.bind(result.getCpId());
            }
        });
        // Registered with this activity as lifecycle owner. Any status other than 1 leaves the
        // screen open after the toast, and a reply lacking status or msg only logs the
        // JSONException.
        viewModel.result.observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(@Nullable JSONObject object) {
                try {
                    int status = object.getInt("status");
                    String msg = object.getString("msg");
                    Toast.makeText(BindRoleActivity.this,msg,Toast.LENGTH_LONG).show();
                    if (status == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Set to the base class's mViewModel in getIntentData; findWidgets dereferences it, so
     * getIntentData has to run first.
     */
    private SettingViewModel viewModel;

    @Override
    protected void getIntentData() {
        super.getIntentData();
        result = getIntent().getParcelableExtra("result");
        viewModel = mViewModel;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bind_role;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("绑定角色");
    }

    /**
     * Left empty; this screen reacts only to viewModel.result.
     */
    @Override
    public void onGetResult(String actionId, String pathId, JSONObject result, int type) throws JSONException {
    }
}
