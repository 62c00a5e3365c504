/*
 * Hosts the main screen after login: a tab bar over four fragment pages, plus a left drawer with
 * the stored user's Facebook picture and name and entries for home, the top commenters list, a
 * feedback message and logout. onCreate finds the views, routes every clickable one to the single
 * onClick switch and builds the pager. It also leaves a loading overlay showing. The overlay and a
 * self-reposting Handler task are static, so startRepeatingTask and stopRepeatingTask can be
 * called without an instance; they depend on onCreate having assigned mLayoutShowProgress. While
 * the overlay is visible Back does nothing, and once it is hidden Back asks to exit.
 */
package com.torletor.analyzer.facebookanalyzer.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torletor.analyzer.facebookanalyzer.Global;
import com.torletor.analyzer.facebookanalyzer.R;
import com.torletor.analyzer.facebookanalyzer.ViewPagerAdapter;
import com.torletor.analyzer.facebookanalyzer.frags.TopCommentersFragment;
import com.torletor.analyzer.facebookanalyzer.frags.TopLikersFragment;
import com.torletor.analyzer.facebookanalyzer.frags.WhoViewedMyProfileFragment;
import com.torletor.analyzer.facebookanalyzer.frags.WhoYouLikesFragment;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

public class NavigationActivity extends AppCompatActivity implements View.OnClickListener {

    public DrawerLayout mDrawerLayout;
    TabLayout tabLayout;
    ViewPager viewPager;
    TopLikersFragment mTopLikersFragment;
    TopCommentersFragment mCommentersFragment;
    WhoYouLikesFragment mWhoYouLikesFragment;
    WhoViewedMyProfileFragment mWhoViewedMyProfileFragment;
    TextView mTextViewName;
    ImageView mImageViewProfileDrawer, mImageViewMenu, mImageViewLogout;
    LinearLayout mLayoutHome, mLayoutLanguage, mLayoutSuggestion, mLayoutLogout;
    /**
     * Static so the static task methods can show and hide it; it holds the view of the most
     * recently created instance.
     */
    static LinearLayout mLayoutShowProgress;
    static TextView mTextViewPagerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mImageViewProfileDrawer = (ImageView) findViewById(R.id.nav_img_profile);
        mTextViewName = (TextView) findViewById(R.id.nav_txt_name);

        mLayoutHome = (LinearLayout) findViewById(R.id.nav_layout_home);
        mLayoutLanguage = (LinearLayout) findViewById(R.id.nav_layout_language);
        mLayoutSuggestion = (LinearLayout) findViewById(R.id.nav_layout_suggestion);
        mLayoutLogout = (LinearLayout) findViewById(R.id.nav_layout_logout);

        mImageViewMenu = (ImageView) findViewById(R.id.main_img_menu);
        mImageViewLogout = (ImageView) findViewById(R.id.main_img_logout);
        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        mLayoutShowProgress = (LinearLayout) findViewById(R.id.main_layout_loading);
        mTextViewPagerTitle = (TextView) findViewById(R.id.pager_title);

        mImageViewMenu.setOnClickListener(this);
        mImageViewLogout.setOnClickListener(this);
        mLayoutHome.setOnClickListener(this);
        mLayoutLanguage.setOnClickListener(this);
        mLayoutSuggestion.setOnClickListener(this);
        mLayoutLogout.setOnClickListener(this);

        setupPager();
        // Graph API picture URL for the stored user ID in the large size; Glide shows the app icon
        // until the image loads.
        String imageUrl = "https://graph.facebook.com/" + Global.mStorePref.getUserID() + "/picture?type=large";

        Glide.with(getApplicationContext())
                .load(imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.analyzer_app_icon))
                .into(mImageViewProfileDrawer);

        mTextViewName.setText(Global.mStorePref.getUserName());

        /**
         * default loading progress
         */
        mLayoutShowProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Tab order is fixed by the addFrag calls: index 0 is who viewed your profile, then top
     * likers, top commenters and who you likes. The home entry in onClick depends on index 0.
     */
    private void setupPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        mWhoViewedMyProfileFragment = new WhoViewedMyProfileFragment();
        mTopLikersFragment = new TopLikersFragment();
        mCommentersFragment = new TopCommentersFragment();
        mWhoYouLikesFragment = new WhoYouLikesFragment();

        adapter.addFrag(mWhoViewedMyProfileFragment, getResources().getString(R.string.who_viewed_your_profile));
        adapter.addFrag(mTopLikersFragment, getResources().getString(R.string.top_likers));
        adapter.addFrag(mCommentersFragment, getResources().getString(R.string.top_commenters));
        adapter.addFrag(mWhoYouLikesFragment, getResources().getString(R.string.who_you_likes));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);

        // Styles each tab label by walking the support TabLayout's own view tree: child 0 is the
        // strip of tab views, and child 1 of each tab is its TextView. This must run after
        // setupWithViewPager has created the tabs, and the casts throw if that tree takes another
        // shape.
        LinearLayout tabsContainer = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout vwTab = (LinearLayout) tabsContainer.getChildAt(i);
            TextView tv = (TextView) vwTab.getChildAt(1);
            tv.setBackgroundResource(R.drawable.selector_tab);
            tv.setPadding(5, 5, 0, 0);
            tv.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the drawer entries and both toolbar images, switching on the clicked
        // view's ID; each drawer entry closes the drawer first.
        switch (v.getId()) {

            case R.id.nav_layout_home:
                mDrawerLayout.closeDrawers();
                // Moves the tab indicator and the page together to the first tab, with animation.
                tabLayout.setScrollPosition(0, 0f, true);
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.nav_layout_language:
                mDrawerLayout.closeDrawers();
                // Opens the top commenters list only when a user ID is stored; with an empty ID
                // the click only closes the drawer.
                if (Global.mStorePref.getUserID().length() > 0) {
                    Intent mIntent2 = new Intent(this, TopCommentersListActivity.class);
                    startActivity(mIntent2);
                }
                break;

            case R.id.nav_layout_suggestion:
                mDrawerLayout.closeDrawers();
                // Sends a message with a fixed recipient, the subject "suggestion" and an empty
                // body to whichever app handles ACTION_SEND.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "suggestion");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device takes this kind of message.
                    e.printStackTrace();
                }
                break;

            case R.id.nav_layout_logout:
                mDrawerLayout.closeDrawers();
                logoutFacebook();
                break;

            case R.id.main_img_menu:
                // Toggles the left drawer open or closed.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;

            case R.id.main_img_logout:
                logoutFacebook();
                break;
        }
    }

    /**
     * Logout always goes through the confirmation dialog, and nothing is cleared until the user
     * confirms.
     */
    private void logoutFacebook() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        final Dialog mDialog = new Dialog(this);
        // The transparent window background lets the layout's own shape show. The title feature is
        // requested before setContentView, as Android requires for window features.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither Back nor an outside touch cancels the dialog, so only its two buttons close it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_logout);

        mDialog.findViewById(R.id.dialog_btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance();
                // The dialog is dismissed right after logout is requested, before onLogout runs;
                // stored user data is cleared only in that callback.
                mSimpleFacebook.logout(new OnLogoutListener() {
                    @Override
                    public void onLogout() {
                        Global.mStorePref.clearStorePref();

                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.logout_msg), Toast.LENGTH_SHORT).show();

                        // This screen is finished and the login screen started, so Back cannot
                        // return to the logged-out session.
                        finish();
                        Intent mIntent = new Intent(NavigationActivity.this, MainActivity.class);
                        startActivity(mIntent);
                    }
                });
                mDialog.dismiss();
            }
        });

        mDialog.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Uses the same dialog setup as showLogoutDialog; the close button finishes this activity, and
     * cancel only dismisses.
     */
    private void showExitDialog() {
        final Dialog mDialog = new Dialog(this);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.dialog_exit);

        mDialog.findViewById(R.id.dialog_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });

        mDialog.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Delay in milliseconds between reposts of mStatusChecker.
     */
    private static int mInterval = 1000;// default 1 sec
    private static Handler mHandler;

    /**
     * Shows the loading overlay and starts mStatusChecker, which keeps reposting itself until
     * stopRepeatingTask. new Handler() binds to the calling thread's Looper, so the call must come
     * from a thread that has one, such as the main thread. It must also come after onCreate has
     * set the overlay view.
     */
    public static void startRepeatingTask(String tabName) {
        mLayoutShowProgress.setVisibility(View.VISIBLE);
        mHandler = new Handler();
        mStatusChecker.run();
    }

    /**
     * Must follow startRepeatingTask, since mHandler is null before that. Removing the callbacks
     * ends the loop, and hiding the overlay lets Back show the exit dialog again.
     */
    public static void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
        mLayoutShowProgress.setVisibility(View.GONE);
    }

    /**
     * Posts itself again after mInterval, so with the 1000 ms default it runs once a second until
     * stopRepeatingTask removes it.
     */
    static Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    @Override
    public void onBackPressed() {
        // super is never called, so Back never closes the activity directly. While the overlay is
        // visible the press is ignored; once the overlay is GONE, the exit dialog decides.
        if (mLayoutShowProgress.getVisibility() == View.GONE)
            showExitDialog();
    }
}
