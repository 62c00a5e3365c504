package com.torletor.analyzer.facebookanalyzer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, with the Graph API stand-in already up (see README): the launcher
 * activity from the manifest, a login, then each tab of the main screen, where the user first taps
 * the rate and share rows that unlock the list. It says what each screen shows, and whether each
 * person's picture or the placeholder shows.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GraphStandIn.useAndroidUrlHandler();
        Context context = RuntimeEnvironment.getApplication();
        Activity login = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        login.findViewById(R.id.button_login).performClick();
        GraphStandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = show(shadowOf(login).getNextStartedActivity());
        System.out.println("Drawer: " + ((TextView) main.findViewById(R.id.nav_txt_name)).getText()
                + picture(main.findViewById(R.id.nav_img_profile)));
        ViewPager pager = main.findViewById(R.id.tabanim_viewpager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            RecyclerView list = Screens.tab((NavigationActivity) main, tab).findViewById(R.id.user_list);
            if (!Global.mStorePref.isShareApp() && list.getAdapter() != null && list.getAdapter().getItemCount() > 5) {
                layOut(list).getChildAt(0).performClick();
                layOut(list).getChildAt(5).performClick();
                GraphStandIn.waitFor(() -> Global.mStorePref.isShareApp());
            }
            System.out.println("Tab \"" + pager.getAdapter().getPageTitle(tab) + "\":");
            if (list.getAdapter() != null) {
                list.getAdapter().notifyDataSetChanged();
            }
            layOut(list);
            for (int row = 0; row < list.getChildCount(); row++) {
                View item = list.getChildAt(row);
                System.out.println("  " + ((TextView) item.findViewById(R.id.list_item_txt_number)).getText() + ". "
                        + ((TextView) item.findViewById(R.id.list_item_txt_username)).getText()
                        + picture(item.findViewById(R.id.list_item_img_userprofile)));
            }
        }
    }

    /** Waits for Glide to load or give up, then says what the image view shows. */
    private static String picture(ImageView image) throws InterruptedException {
        GraphStandIn.waitFor(() -> !(image.getTag() instanceof Request) || !((Request) image.getTag()).isRunning());
        return shadowOf(image.getDrawable()).getCreatedFromResId() == -1 ? "  [picture]" : "  [placeholder]";
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        return activity;
    }
}
