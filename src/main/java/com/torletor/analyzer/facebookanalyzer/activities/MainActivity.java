/*
 * Runs the login screen: a three-page ViewPager of images and texts sits above a login button, and
 * SimpleFacebook handles the sign-in. A button press checks for a connection, then login() starts
 * the flow. The result comes back through onActivityResult into onLoginListener, whose onLogin
 * asks for profile fields. onProfileListener then stores ID, name and email in StorePref and opens
 * NavigationActivity. A user who already has a session skips straight to NavigationActivity.
 * mThumbIds and mainDesc must stay the same length, since the page count comes from one and each
 * page's text from the other.
 */
package com.torletor.analyzer.facebookanalyzer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.login.LoginBehavior;
import com.torletor.analyzer.facebookanalyzer.R;
import com.torletor.analyzer.facebookanalyzer.apputils.DialogValidation;
import com.torletor.analyzer.facebookanalyzer.apputils.StorePref;
import com.torletor.analyzer.facebookanalyzer.apputils.Utils;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;

public class MainActivity extends AppCompatActivity implements DialogValidation.OnDialogValidationDismiss {

    SimpleFacebook mSimpleFacebook;
    ViewPager mViewPager;
    LinePageIndicator mLinePageIndicator;

    /**
     * Page texts, filled from string resources in onCreate. The array is static, so every instance
     * writes the same three slots, and index i pairs with mThumbIds[i].
     */
    public static final String[] mainDesc = new String[3];

    public static final int[] mThumbIds = {
            R.drawable.img_pager_1,
            R.drawable.img_pager_2,
            R.drawable.img_pager_3
    };

    ProgressBar mProgressDialogFB;

    /**
     * Permissions requested at login through the configuration built in onCreate.
     */
    Permission[] permissions = new Permission[]{
            Permission.PUBLISH_ACTION,
            Permission.EMAIL,
            Permission.USER_POSTS,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_main_login);

        // Login uses the web flow only and asks for the permissions above. The configuration is
        // set before the shared instance is fetched on the following lines.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId("YOUR_FACEBOOK_APP_ID")
                .setPermissions(permissions)
                .setNamespace("Analyzer")
                .setLoginBehavior(LoginBehavior.WEB_ONLY)
                .build();

        SimpleFacebook.setConfiguration(configuration);
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        mViewPager = (ViewPager) findViewById(R.id.activity_main_viewPager);
        mLinePageIndicator = (LinePageIndicator) findViewById(R.id.indicator);

        // Filled before the adapter is set, because instantiateItem reads these slots while it
        // builds pages.
        mainDesc[0] = getResources().getString(R.string.login_msg_1);
        mainDesc[1] = getResources().getString(R.string.login_msg_2);
        mainDesc[2] = getResources().getString(R.string.login_msg_3);

        mViewPager.setAdapter(new MyAdapter());
        mLinePageIndicator.setViewPager(mViewPager);

        // With a session already open, this screen is skipped and finished, so Back from
        // NavigationActivity does not return here.
        if (mSimpleFacebook.isLogin()) {
            Intent mIntent = new Intent(MainActivity.this, NavigationActivity.class);
            startActivity(mIntent);
            finish();
        }

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection a dialog is shown instead; dismissing it calls
                // onDismissDialog, which closes this activity.
                if (Utils.isInternetConnected(getApplicationContext())) {
                    login();
                } else {
                    DialogValidation.showDialog(MainActivity.this, getResources().getString(R.string.div_no_internet));
                }
            }
        });
    }

    /**
     * Both branches start the same login; the first only fetches the SimpleFacebook instance when
     * the field is null. The progress bar is replaced on each call, and the listener callbacks
     * hide it.
     */
    private void login() {
        if (mSimpleFacebook == null) {
            mSimpleFacebook = SimpleFacebook.getInstance(this);
            mProgressDialogFB = new ProgressBar(getApplicationContext());
            mSimpleFacebook.login(onLoginListener);
        } else {
            mProgressDialogFB = new ProgressBar(getApplicationContext());
            mSimpleFacebook.login(onLoginListener);
        }
    }

    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            if (mProgressDialogFB != null && mProgressDialogFB.getVisibility() == View.VISIBLE) {
                mProgressDialogFB.setVisibility(View.GONE);
            }
            Log.e("onLoginListener", "onLoginListener Error:" + reason);
        }

        @Override
        public void onException(Throwable throwable) {
            if (mProgressDialogFB.getVisibility() == View.VISIBLE) {
                mProgressDialogFB.setVisibility(View.GONE);
            }
            Log.e("onException", "onException Error:" + throwable.getMessage());
        }

        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            // Once a token is granted, the profile is requested with these six fields, and
            // onProfileListener receives the result.
            final Profile.Properties properties = new Profile.Properties.Builder()
                    .add("name")
                    .add("email")
                    .add("id")
                    .add("location")
                    .add("hometown")
                    .add("gender")
                    .build();

            mSimpleFacebook.getProfile(properties, onProfileListener);
        }

        @Override
        public void onCancel() {
            if (mProgressDialogFB.getVisibility() == View.VISIBLE) {
                mProgressDialogFB.setVisibility(View.GONE);
            }
        }
    };

    OnProfileListener onProfileListener = new OnProfileListener() {
        @Override
        public void onComplete(Profile profile) {

            Log.e("onProfileListener", "onProfileListener profile ID:" + profile.getId());
            Log.e("onProfileListener", "onProfileListener profile Name:" + profile.getName());
            Log.e("onProfileListener", "onProfileListener profile Email:" + profile.getEmail());

            // Of the six requested fields only ID, name and email are stored; location, hometown
            // and gender are not used here.
            StorePref mStorePref = new StorePref(getApplicationContext());
            mStorePref.setUserID(profile.getId());
            mStorePref.setUserName(profile.getName());
            mStorePref.setUserEmail(profile.getEmail());

            // Finishing removes the login screen from the back stack once the profile is saved.
            Intent mIntent = new Intent(MainActivity.this, NavigationActivity.class);
            startActivity(mIntent);
            finish();
        }
    };

    /**
     * Builds one inflated page per image. The page view itself is the key object, which is why
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mThumbIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the page is added to the container explicitly below,
            // as PagerAdapter expects from instantiateItem.
            View page = getLayoutInflater().inflate(R.layout.view_pager_image, container, false);
            ImageView iv = (ImageView) page.findViewById(R.id.view_pager_imageview);
            TextView mTextViewDesc = (TextView) page.findViewById(R.id.text_desc);
            iv.setImageResource(mThumbIds[position]);
            mTextViewDesc.setText(mainDesc[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("resultCode: " + resultCode);
        // Login results arrive as activity results; forwarding them lets SimpleFacebook finish the
        // login and call onLoginListener.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when a DialogValidation dialog, such as the no-internet notice, is dismissed; the
     * whole login screen closes.
     */
    @Override
    public void onDismissDialog() {
        finish();
    }
}
