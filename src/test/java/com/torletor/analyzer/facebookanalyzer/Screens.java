package com.torletor.analyzer.facebookanalyzer;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.torletor.analyzer.facebookanalyzer.activities.MainActivity;
import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens for the tests, through the app's own login. */
public class Screens {

    /**
     * Serves the test data file and starts signed out (the SDK's token outlives a test), with a new
     * Glide: the old one may wait on a load whose callback an earlier test's looper dropped.
     */
    public static void begin(String dataFile) throws Exception {
        GraphStandIn.start("src/test/resources/graph/" + dataFile);
        Glide.tearDown();
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** Logs in from the login screen and returns the intent that it starts. */
    public static Intent login() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        GraphStandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    public static NavigationActivity mainScreen() throws Exception {
        return Robolectric.buildActivity(NavigationActivity.class, login()).setup().get();
    }

    public static void waitForLoading(NavigationActivity main) throws InterruptedException {
        GraphStandIn.waitFor(() -> main.findViewById(R.id.main_layout_loading).getVisibility() == View.GONE);
    }

    /** Selects a tab and returns its page once its list or its no-one view shows. */
    public static View tab(NavigationActivity main, int tab) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.tabanim_viewpager);
        pager.setCurrentItem(tab);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
        GraphStandIn.waitFor(() -> ((RecyclerView) page.findViewById(R.id.user_list)).getAdapter() != null
                || page.findViewById(R.id.no_user_layout).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Waits for the list under root and returns the text of each row: "number. name". */
    public static List<String> rows(View root) throws InterruptedException {
        RecyclerView list = root.findViewById(R.id.user_list);
        GraphStandIn.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.list_item_txt_number)).getText() + ". "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.list_item_txt_username)).getText());
        }
        return rows;
    }

    /** The names of an unlocked list, in order. */
    public static List<String> names(View root) throws InterruptedException {
        Global.mStorePref.setRateApp(true);
        Global.mStorePref.setShareApp(true);
        List<String> names = new ArrayList<>();
        for (String row : rows(root)) {
            names.add(row.substring(row.indexOf(". ") + 2));
        }
        return names;
    }
}
