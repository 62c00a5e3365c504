package com.torletor.analyzer.facebookanalyzer;

import android.content.Intent;
import android.view.View;

import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        return Screens.names(Screens.tab(Screens.mainScreen(), tab));
    }

    @Test
    public void whoViewedYourProfileListsEveryoneOnceMostFrequentFirst() throws Exception {
        List<String> names = tabNames(0);
        assertEquals("Ben Baker", names.get(0));
        assertEquals(7, names.size());
        // Gus Gray commented only after a comment without "from", which ends that post's comments.
        assertEquals(new HashSet<>(Arrays.asList("Ben Baker", "Cara Cole", "Ann Owner", "Dev Dunn", "Eli Evans", "Fay Ford", "Hal Hunt")),
                new HashSet<>(names));
    }

    @Test
    public void topLikersListsTheLikersOnceWithoutTheUser() throws Exception {
        assertEquals(Arrays.asList("Ben Baker", "Cara Cole", "Fay Ford"), tabNames(1));
    }

    @Test
    public void topCommentersListsTheCommentersOnceWithoutTheUser() throws Exception {
        assertEquals(Arrays.asList("Dev Dunn", "Ben Baker", "Cara Cole"), tabNames(2));
    }

    @Test
    public void whoYouLikesListsTheFeedsPeopleOnceWithoutTheUser() throws Exception {
        assertEquals(Arrays.asList("Gus Gray", "Cara Cole", "Ben Baker", "Hal Hunt", "Eli Evans"), tabNames(3));
    }

    @Test
    public void tabsWithoutPostsShowNoOneAndEndLoading() throws Exception {
        Screens.begin("empty.json");
        NavigationActivity main = Screens.mainScreen();
        for (int tab = 0; tab < 4; tab++) {
            assertEquals(View.VISIBLE, Screens.tab(main, tab).findViewById(R.id.no_user_layout).getVisibility());
        }
        Screens.waitForLoading(main);
    }

    @Test
    public void tabWithoutAnswerShowsNoOneAndEndsLoading() throws Exception {
        Intent signedIn = Screens.login();
        GraphStandIn.stop();
        NavigationActivity main = Robolectric.buildActivity(NavigationActivity.class, signedIn).setup().get();
        assertEquals(View.VISIBLE, Screens.tab(main, 0).findViewById(R.id.no_user_layout).getVisibility());
        Screens.waitForLoading(main);
    }
}
