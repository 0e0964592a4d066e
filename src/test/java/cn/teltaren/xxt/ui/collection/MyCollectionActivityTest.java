/*
 * Starts the favourites screen by its explicit class name with no sign-in or server. It checks the
 * first row's title, that tapping the row starts the favourite-topics screen, and that back
 * finishes the screen.
 */
package cn.teltaren.xxt.ui.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;

/** My favourites: the topic favourites row opens the favourite topics; back closes. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void topicFavouritesOpenTheFavouriteTopics() {
        AppDriver.newProcess();
        // setClassName gives both package and class, so the screen starts without an intent
        // action.
        Activity favourites = AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", MyCollectionActivity.class.getName()));
        ListView rows = favourites.findViewById(R.id.lv_collection);
        // The row view is built straight from the adapter, so the check does not wait on list
        // layout.
        assertEquals("话题收藏", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title_name)).getText().toString());

        rows.performItemClick(null, 0, 0);
        // The started class is read from Robolectric's record of the activity's started intents.
        assertEquals("cn.teltaren.xxt.ui.dynamic.MyColletionActivity",
                shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
        favourites.findViewById(R.id.btn_back).performClick();
        assertTrue(favourites.isFinishing());
    }
}
