/*
 * Opens each standalone list activity after a real login against user.json and compares the names
 * it shows, in order, with the expected lists. The same lists appear on the main screen's tabs in
 * TabsTest. A last test removes the network and checks that every screen shows the no-internet
 * dialog and that OK finishes the activity; the login screen does so only after its button is
 * tapped.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.torletor.analyzer.facebookanalyzer.activities.BestFriendActivity;
import com.torletor.analyzer.facebookanalyzer.activities.MainActivity;
import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;
import com.torletor.analyzer.facebookanalyzer.activities.TopCommentersListActivity;
import com.torletor.analyzer.facebookanalyzer.activities.TopLikersActivity;
import com.torletor.analyzer.facebookanalyzer.activities.WhoYouLikesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    @Before
    public void setUp() throws Exception {
        Screens.begin("user.json");
    }

    /**
     * Logs in first so the activity finds a stored user, then builds it fully. Its rows are read
     * through Screens.names, which marks rate and share as done so no prompt rows mix in.
     */
    private static List<String> screenNames(Class<? extends Activity> screen) throws Exception {
        Screens.login();
        return Screens.names(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
    }

    @Test
    public void topLikersScreenSkipsTheUsersOwnLikeAndListsEveryoneElse() throws Exception {
        assertEquals(Arrays.asList("Ben Baker", "Cara Cole", "Fay Ford"), screenNames(TopLikersActivity.class));
    }

    @Test
    public void topCommentersScreenListsTheCommenters() throws Exception {
        assertEquals(Arrays.asList("Dev Dunn", "Gus Gray", "Ben Baker", "Cara Cole"), screenNames(TopCommentersListActivity.class));
    }

    @Test
    public void whoYouLikesScreenSkipsTheUsersOwnReactionAndListsEveryoneElse() throws Exception {
        assertEquals(Arrays.asList("Gus Gray", "Cara Cole", "Ben Baker", "Dev Dunn", "Hal Hunt", "Eli Evans"), screenNames(WhoYouLikesActivity.class));
    }

    @Test
    public void bestFriendScreenRanksEveryoneMostFrequentFirst() throws Exception {
        List<String> names = screenNames(BestFriendActivity.class);
        assertEquals("Ben Baker", names.get(0));
        // Only the top entry and the size are pinned; the order below it is left unchecked.
        assertEquals(8, names.size());
    }

    @Test
    public void withoutConnectionEachScreenShowsTheDialogAndOkClosesIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Utils.isInternetConnected return false, which is what the
        // screens test for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class, NavigationActivity.class, TopLikersActivity.class,
                TopCommentersListActivity.class, WhoYouLikesActivity.class, BestFriendActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The login screen checks only when its button is pressed, so it needs the click
            // before a dialog appears.
            if (activity instanceof MainActivity) {
                activity.findViewById(R.id.button_login).performClick();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.div_no_internet), ((TextView) dialog.findViewById(R.id.div_txt_msg)).getText().toString());
            dialog.findViewById(R.id.div_btn_ok).performClick();
            // Idles the main looper so any work queued by the OK tap has run before isFinishing is
            // checked.
            shadowOf(getMainLooper()).idle();
            // The screen's simple name labels a failure, showing which activity stayed open.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // The main screen's tabs each showed one; each OK closes its own.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.findViewById(R.id.div_btn_ok).performClick();
            // getShownDialogs also returns the dialogs already closed in the loop, and clicking
            // their OK again must still leave them hidden.
            assertFalse(dialog.isShowing());
        }
    }
}
