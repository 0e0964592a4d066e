/*
 * Starts the teaching-resource detail screen by class name, with no server and no extras. It
 * checks that the comment list holds five entries and that the first names the expected commenter.
 * It then taps back and expects the activity to finish. Since nothing is served, the comments come
 * from data the screen has without any network reply.
 */
package cn.teltaren.xxt.ui.teachresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;

/** The teaching-resource page with its comments; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class TeachResourceDetailActivityTest {

    @Test
    public void theResourceShowsItsCommentsAndBackCloses() {
        AppDriver.newProcess();
        Activity detail = AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", TeachResourceDetailActivity.class.getName()));
        ListView comments = detail.findViewById(R.id.lv_vedio_comment);
        // Counted right after start with no wait, so the list is filled synchronously while the
        // screen is created.
        assertEquals(5, comments.getAdapter().getCount());
        TextView name = comments.getAdapter().getView(0, null, comments).findViewById(R.id.teach_comment_name);
        assertEquals("李明老师", name.getText().toString());

        detail.findViewById(R.id.btn_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
