/*
 * Checks the four tabs of the main screen against user.json, each listing people once in its own
 * order. It then covers the empty cases: data files with no posts, a screen destroyed while
 * answers may be pending, and a stopped server. In the cases that assert it, each tab must show
 * its no-one view and the loading view must end.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        Screens.begin("user.json");
    }

    private static List<String> tabNames(int tab) throws Exception {
        // Builds a new main screen by logging in, selects the tab and reads its names with the
        // prompts unlocked.
        return Screens.names(Screens.tab(Screens.mainScreen(), tab));
    }

    @Test
    public void whoViewedYourProfileListsEveryoneOnceMostFrequentFirst() throws Exception {
        List<String> names = tabNames(0);
        assertEquals("Ben Baker", names.get(0));
        // The first tab includes the signed-in user too, unlike the other three.
        assertEquals(8, names.size());
        // Gus Gray commented after a comment without "from", which is skipped.
        assertEquals(new HashSet<>(Arrays.asList("Ben Baker", "Cara Cole", "Ann Owner", "Dev Dunn", "Eli Evans", "Fay Ford", "Gus Gray", "Hal Hunt")),
                new HashSet<>(names));
    }

    @Test
    public void topLikersListsTheLikersOnceWithoutTheUser() throws Exception {
        assertEquals(Arrays.asList("Ben Baker", "Cara Cole", "Fay Ford"), tabNames(1));
    }

    @Test
    public void topCommentersListsTheCommentersOnceWithoutTheUser() throws Exception {
        assertEquals(Arrays.asList("Dev Dunn", "Gus Gray", "Ben Baker", "Cara Cole"), tabNames(2));
    }

    @Test
    public void whoYouLikesListsTheFeedsPeopleOnceWithoutTheUser() throws Exception {
        assertEquals(Arrays.asList("Gus Gray", "Cara Cole", "Ben Baker", "Dev Dunn", "Hal Hunt", "Eli Evans"), tabNames(3));
    }

    @Test
    public void tabsWithoutPostsShowNoOneAndEndLoading() throws Exception {
        // Each data file restarts the server through Screens.begin, so the second pass starts
        // signed out again with new data.
        for (String dataFile : new String[]{"empty.json", "noposts.json"}) {
            Screens.begin(dataFile);
            NavigationActivity main = Screens.mainScreen();
            for (int tab = 0; tab < 4; tab++) {
                assertEquals(dataFile, View.VISIBLE, Screens.tab(main, tab).findViewById(R.id.no_user_layout).getVisibility());
            }
            Screens.waitForLoading(main);
        }
    }

    @Test
    public void answersAfterTheMainScreenIsGoneAreDropped() throws Exception {
        ActivityController<NavigationActivity> screen = Robolectric.buildActivity(NavigationActivity.class, Screens.login()).setup();
        ((ViewPager) screen.get().findViewById(R.id.tabanim_viewpager)).setCurrentItem(2);
        // The screen is destroyed right after tab 2 is selected. The test then idles so any answer
        // that still arrives runs against the destroyed screen, and it passes if nothing throws.
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        // The condition depends on the clock alone, so waitFor keeps idling the looper for the
        // full three seconds.
        GraphStandIn.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void tabWithoutAnswerShowsNoOneAndEndsLoading() throws Exception {
        Intent signedIn = Screens.login();
        // Stopping the server after login leaves the screen's Graph requests with no answer.
        GraphStandIn.stop();
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class, signedIn).setup().get();
        assertEquals(View.VISIBLE, Screens.tab(main, 0).findViewById(R.id.no_user_layout).getVisibility());
        Screens.waitForLoading(main);
    }
}
