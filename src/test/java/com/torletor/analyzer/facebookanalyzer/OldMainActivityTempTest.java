/*
 * Checks OldMainActivityTemp's buttons before and after login. While signed out, the logout button
 * stays invisible and the likes button starts nothing. Once signed in, logout shows and each of
 * three buttons opens its list activity.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.view.View;

import com.torletor.analyzer.facebookanalyzer.activities.TopCommentersListActivity;
import com.torletor.analyzer.facebookanalyzer.activities.TopLikersActivity;
import com.torletor.analyzer.facebookanalyzer.activities.WhoYouLikesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTempTest {

    @Before
    public void setUp() throws Exception {
        Screens.begin("user.json");
    }

    @Test
    public void buttonsOpenTheListsAndLogoutShowsOnlyWhenSignedIn() throws Exception {
        OldMainActivityTemp old = Robolectric.buildActivity(OldMainActivityTemp.class).setup().get();
        assertEquals(View.INVISIBLE, old.findViewById(R.id.log_out).getVisibility());
        old.findViewById(R.id.likes_list).performClick();
        // Without a stored user, the button starts no activity.
        assertNull(shadowOf(old).getNextStartedActivity());

        Screens.login();
        // A new instance is built after login, because the first one was created while signed out.
        old = Robolectric.buildActivity(OldMainActivityTemp.class).setup().get();
        assertEquals(View.VISIBLE, old.findViewById(R.id.log_out).getVisibility());
        // buttons[i] must open screens[i]; the two arrays are index-aligned.
        int[] buttons = {R.id.likes_list, R.id.commenters_list, R.id.friend_list};
        Class<?>[] screens = {TopLikersActivity.class, TopCommentersListActivity.class, WhoYouLikesActivity.class};
        for (int i = 0; i < 3; i++) {
            old.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so each check sees only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
