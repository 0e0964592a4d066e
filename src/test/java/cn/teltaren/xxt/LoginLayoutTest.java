/*
 * Checks in one test that three layouts inflate and that each id their screens look up resolves to
 * the expected widget class. Because instanceof is false for null, a missing view fails just as a
 * view of the wrong class does.
 */
package cn.teltaren.xxt;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.view.TelEdittext;

/** The launcher's and the login screen's layouts inflate with the views their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LoginLayoutTest {

    /**
     * Builds and fully sets up a fresh AppCompatActivity on every call, so each layout is inflated
     * with an activity context. Inflating with a null parent returns the layout's root view
     * without attaching it anywhere.
     */
    private View inflate(int layout) {
        android.app.Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        return LayoutInflater.from(activity).inflate(layout, null);
    }

    @Test
    public void splashAndLoginLayoutsHoldTheirViews() {
        // Only the launcher layout's inflation is checked; none of its views are looked up.
        assertTrue(inflate(R.layout.splash_gd_activity) != null);

        View login = inflate(R.layout.login_activity_layout);
        assertTrue(login.findViewById(R.id.tabLayout) instanceof TabLayout);
        assertTrue(login.findViewById(R.id.viewPager) instanceof ViewPager);
        assertTrue(login.findViewById(R.id.login_back_id) instanceof ImageView);

        View page = inflate(R.layout.login_fragment_page_layout);
        // The phone-number field must be the app's own TelEdittext, not just any EditText.
        assertTrue(page.findViewById(R.id.jx_login_editText_personName) instanceof TelEdittext);
        assertTrue(page.findViewById(R.id.login_editText_password) instanceof EditText);
        assertTrue(page.findViewById(R.id.login_editText_show_password) instanceof ImageView);
        assertTrue(page.findViewById(R.id.login_btn) instanceof Button);
        assertTrue(page.findViewById(R.id.one_key_btn) instanceof Button);
        assertTrue(page.findViewById(R.id.login_reset_password) instanceof TextView);
    }
}
