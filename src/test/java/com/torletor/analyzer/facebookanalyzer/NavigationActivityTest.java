/*
 * Exercises NavigationActivity after a real login. It covers the four tabs and the drawer with its
 * shortcut entries, and the profile and row pictures that Glide loads from the Graph server. It
 * also covers both logout paths, with cancel and confirm, and the exit dialog on back. Each test
 * starts from Screens.begin, so the server serves user.json and no sign-in carries over from an
 * earlier test.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.sromku.simple.fb.SimpleFacebook;
import com.torletor.analyzer.facebookanalyzer.activities.MainActivity;
import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;
import com.torletor.analyzer.facebookanalyzer.activities.TopCommentersListActivity;
import com.torletor.analyzer.facebookanalyzer.apputils.StorePref;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.begin("user.json");
    }

    /** The drawer slides as it is drawn: run its scroll on a moving clock. */
    private static void settleDrawer(NavigationActivity main) {
        // Twenty steps of 50 ms move the clock one second in all. Calling computeScroll after each
        // step lets the drawer's scroller follow the clock instead of waiting for a draw.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            main.mDrawerLayout.computeScroll();
        }
    }

    @Test
    public void tabsDrawerAndEntries() throws Exception {
        NavigationActivity main = Screens.mainScreen();
        TabLayout tabs = main.findViewById(R.id.tabanim_tabs);
        int[] titles = {R.string.who_viewed_your_profile, R.string.top_likers, R.string.top_commenters, R.string.who_you_likes};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(main.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        // The drawer header shows the user name stored at login.
        assertEquals("Ann Owner", ((TextView) main.findViewById(R.id.nav_txt_name)).getText().toString());

        main.findViewById(R.id.main_img_menu).performClick();
        // The same menu button toggles the drawer: the first click opens the left drawer and the
        // second closes it.
        settleDrawer(main);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        main.findViewById(R.id.main_img_menu).performClick();
        settleDrawer(main);
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));

        ViewPager pager = main.findViewById(R.id.tabanim_viewpager);
        pager.setCurrentItem(2);
        // The home entry returns the pager to the first tab from wherever it was, here tab 2.
        main.findViewById(R.id.nav_layout_home).performClick();
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.nav_layout_language).performClick();
        // nav_layout_language starts TopCommentersListActivity.
        assertEquals(TopCommentersListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.nav_layout_suggestion).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // The suggestion entry sends a mail intent with a single recipient.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Gives the resource id a drawable was created from, or -1 for one built otherwise, as a
     * loaded picture is in StartApp.
     */
    private static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void drawerAndRowsShowThePicturesThatTheGraphServesElseThePlaceholder() throws Exception {
        NavigationActivity main = Screens.mainScreen();
        ImageView drawer = main.findViewById(R.id.nav_img_profile);
        // The drawer avatar shows the app icon until Glide has the profile picture.
        GraphStandIn.waitFor(() -> createdFrom(drawer.getDrawable()) != R.drawable.analyzer_app_icon);

        View page = Screens.tab(main, 1);
        assertEquals(Arrays.asList("Ben Baker", "Cara Cole", "Fay Ford"), Screens.names(page));
        RecyclerView list = page.findViewById(R.id.user_list);
        ImageView ben = list.getChildAt(0).findViewById(R.id.list_item_img_userprofile);
        ImageView cara = list.getChildAt(1).findViewById(R.id.list_item_img_userprofile);
        // The first row's picture must load while the second row's request fails. Glide keeps its
        // Request in the view tag, so the tag tells whether the load has failed, and the failed
        // row keeps the img_user placeholder.
        GraphStandIn.waitFor(() -> createdFrom(ben.getDrawable()) != R.drawable.img_user && ((Request) cara.getTag()).isFailed());
        assertEquals(R.drawable.img_user, createdFrom(cara.getDrawable()));
    }

    @Test
    public void logoutAsksFirstThenSignsOutAndClearsStoredData() throws Exception {
        NavigationActivity main = Screens.mainScreen();
        main.findViewById(R.id.main_img_logout).performClick();
        // Cancel keeps everything as it was: the SimpleFacebook session, the stored name and the
        // open screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertTrue(SimpleFacebook.getInstance().isLogin());
        assertEquals("Ann Owner", new StorePref(main).getUserName());
        assertFalse(main.isFinishing());

        // Logout is reachable from the toolbar icon and from the drawer entry; this second path
        // confirms.
        main.findViewById(R.id.nav_layout_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_logout).performClick();
        assertFalse(SimpleFacebook.getInstance().isLogin());
        // Confirming signs out of SimpleFacebook, empties the stored id and name, shows the logout
        // message and returns to MainActivity.
        assertEquals("", new StorePref(main).getUserID());
        assertEquals("", new StorePref(main).getUserName());
        assertEquals(main.getString(R.string.logout_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceLoadedAsksToExitAndCloseFinishes() throws Exception {
        NavigationActivity main = Screens.mainScreen();
        // Waits until the loading view is gone before pressing back, so the screen has finished
        // loading as this test requires.
        Screens.waitForLoading(main);
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_btn_close).performClick();
        assertTrue(main.isFinishing());
    }
}
