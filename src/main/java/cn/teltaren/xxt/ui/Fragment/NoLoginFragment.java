/*
 * Shows a placeholder page for users who are not logged in; its one button opens the login screen
 * through ActivityNavigator.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.view.View;

import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseFragment;

public class NoLoginFragment extends BaseFragment implements View.OnClickListener{
public static final String TAG = "NoLoginFragment";
    private void initView(View v) {
        v.findViewById(R.id.go_login_btn).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_login;
    }

    @Override
    protected void findWidgets() {

        // The button is wired here, since initComponent is left empty.
        initView(mView);
    }

    @Override
    protected void initComponent() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_login_btn: {
                // The block braces and the break after them keep this case from falling through.
                ActivityNavigator.startActivity(getActivity(), ActivityNames.newsLoginActivity);
            }
            break;
        }
    }
}
