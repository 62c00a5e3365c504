/*
 * Checks the locked best-friend list while neither rating nor sharing is done. The first five rows
 * ask to rate and the other three ask to share. A share tap made before rating only shows a
 * message. A rate tap opens the store and reveals the names above the share rows, and sharing then
 * reveals the rest.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torletor.analyzer.facebookanalyzer.activities.BestFriendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikesUserAdapterTest {

    @Before
    public void setUp() throws Exception {
        Screens.begin("user.json");
    }

    @Test
    public void rowsAskToRateThenToShareThenShowPeople() throws Exception {
        Screens.login();
        BestFriendActivity screen = Robolectric.buildActivity(BestFriendActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.user_list);
        List<String> rows = Screens.rows(root);
        // Eight rows, because the best-friend list built from user.json holds eight people, the
        // same count ListScreensTest checks.
        assertEquals(8, rows.size());
        for (int i = 0; i < 8; i++) {
            assertEquals((i + 1) + ". " + screen.getString(i < 5 ? R.string.rate_app : R.string.share_app), rows.get(i));
        }

        list.getChildAt(5).performClick();
        assertEquals(screen.getString(R.string.share_app_msg), ShadowToast.getTextOfLatestToast());
        // A share tap made before any rate tap only shows the message, and the stored share flag
        // stays false.
        assertFalse(Global.mStorePref.isShareApp());

        list.getChildAt(0).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
        rows = Screens.rows(root);
        assertEquals("1. Ben Baker", rows.get(0));
        assertEquals("6. " + screen.getString(R.string.share_app), rows.get(5));

        list.getChildAt(5).performClick();
        // Sharing finishes later on the looper, so the test idles until the stored flag flips.
        GraphStandIn.waitFor(() -> Global.mStorePref.isShareApp());
        rows = Screens.rows(root);
        assertFalse(rows.get(5).endsWith(screen.getString(R.string.share_app)));

        // Once the row is unlocked, tapping it shows the person's name in a toast instead of a
        // prompt.
        list.getChildAt(0).performClick();
        assertEquals("Name: Ben Baker", ShadowToast.getTextOfLatestToast());
    }
}
