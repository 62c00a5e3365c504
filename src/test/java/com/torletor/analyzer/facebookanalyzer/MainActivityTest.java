/*
 * Covers the login screen: its intro pager, the login flow that stores the Graph profile and moves
 * on to NavigationActivity, and the shortcut that skips login for a user already stored.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.analyzer.facebookanalyzer.activities.MainActivity;
import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.begin("user.json");
    }

    @Test
    public void introPagerHoldsThreePagesWithImageAndText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.activity_main_viewPager);
        int[] texts = {R.string.login_msg_1, R.string.login_msg_2, R.string.login_msg_3};
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // instantiateItem builds each page view directly, so the pages are checked without
            // swiping the pager.
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            ImageView image = page.findViewById(R.id.view_pager_imageview);
            // getCreatedFromResId gives the resource a drawable was loaded from, so image i must
            // come from MainActivity.mThumbIds[i].
            assertEquals(MainActivity.mThumbIds[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(activity.getString(texts[i]), ((TextView) page.findViewById(R.id.text_desc)).getText().toString());
        }
    }

    @Test
    public void loginStoresTheProfileAndOpensTheMainScreen() throws Exception {
        // Screens.login taps the login button against user.json and returns the intent
        // MainActivity started.
        Intent next = Screens.login();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        // The stored id, name and email are the ones the Graph server returns for the user in
        // user.json.
        assertEquals("1000", Global.mStorePref.getUserID());
        assertEquals("Ann Owner", Global.mStorePref.getUserName());
        assertEquals("ann@example.com", Global.mStorePref.getUserEmail());
    }

    @Test
    public void signedInUserGoesStraightToTheMainScreen() throws Exception {
        Screens.login();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a stored login, the screen finishes itself at once and starts NavigationActivity.
        assertTrue(again.isFinishing());
        assertEquals(NavigationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
