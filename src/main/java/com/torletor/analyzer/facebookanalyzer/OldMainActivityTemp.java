/*
 * Logs the user in to Facebook through SimpleFacebook and opens the analysis screens. onCreate
 * first configures SimpleFacebook with the permission list and web-only login, then wires the
 * login button, which is clicked automatically when the launching intent carries isClickLogin set
 * to true. A successful login fetches the profile, saves its id, name and email to StorePref, and
 * then TopLikersActivity replaces this screen. The likes, commenters and friend buttons open their
 * screens only while a session exists. Activity results are forwarded to SimpleFacebook, and a
 * cancelled result sends the user to MainActivity.
 */
package com.torletor.analyzer.facebookanalyzer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.login.LoginBehavior;
import com.torletor.analyzer.facebookanalyzer.activities.MainActivity;
import com.torletor.analyzer.facebookanalyzer.activities.TopCommentersListActivity;
import com.torletor.analyzer.facebookanalyzer.activities.TopLikersActivity;
import com.torletor.analyzer.facebookanalyzer.activities.WhoYouLikesActivity;
import com.torletor.analyzer.facebookanalyzer.apputils.StorePref;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

public class OldMainActivityTemp extends AppCompatActivity {
   
    /**
     * Set in facebookconfig, which onCreate calls before anything else touches it; isLogin, login
     * and onActivityResult all rely on it being non-null.
     */
    SimpleFacebook mSimpleFacebook;
    
    /**
     * Replaced with a new bar on each login; the login listener's failure, exception and cancel
     * callbacks hide it if it is visible.
     */
    ProgressBar mProgressDialogFB;
    Button mButton;

    /*
    *
    * Asking Permission via builder.
    *
    * */
    Permission[] permissions = new Permission[]{
            Permission.PUBLISH_ACTION,
            Permission.EMAIL,
            Permission.USER_POSTS

    };

    /**
     * Callbacks for SimpleFacebook.login: failure, exception and cancel only hide the progress
     * bar, while a successful login chains straight into a profile request.
     */
    OnLoginListener onLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            if (mProgressDialogFB!=null && mProgressDialogFB.getVisibility() == View.VISIBLE) {
                mProgressDialogFB.setVisibility(View.GONE);
            }
        }

        @Override
        public void onException(Throwable throwable) {
            if (mProgressDialogFB.getVisibility() == View.VISIBLE) {
                mProgressDialogFB.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {

            /*
           * Get Profile default basic information from Facebook
           * */

            Profile.Properties properties = new Profile.Properties.Builder()
                    .add("name")
                    .add("email")
                    .add("id")
                    .add("location")
                    .add("hometown")
                    .add("gender")
                    .build();

            // Requests name, email, id, location, hometown and gender; the answer arrives in
            // onProfileListener below.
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
            // Of the profile, only id, name and email are saved, each through this StorePref
            // instance; the other requested fields are not read here.
            StorePref mStorePref = new StorePref(getApplicationContext());
            mStorePref.setUserID(profile.getId());
            mStorePref.setUserName(profile.getName());
            mStorePref.setUserEmail(profile.getEmail());
            /*
            * Start Top Liker Activity.
            *
            * */
            Intent mIntent2 = new Intent(OldMainActivityTemp.this, TopLikersActivity.class);
            startActivity(mIntent2);
            // Finishing takes this login screen off the back stack, so pressing Back in
            // TopLikersActivity does not return here.
            finish();


        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mButton = (Button) findViewById(R.id.login);

        /*
        * Facebook Initial Configuration.
        *
        * */

        facebookconfig();

        /*
        * Login Button Tap Listener
        *
        * */

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /*
                * Login method which uses SimpleFacebook library.
                * */

                login();


            }
        });

        /*
        * check that user has tapped login button or not.
        *
        * */
        Bundle bundle = getIntent().getExtras();
        // The click listener is already attached above, which matters because performClick runs it
        // at once and starts the login when the launching intent asks for it.
        if (bundle != null) {
            if (bundle.getBoolean("isClickLogin")) {
                mButton.performClick();
            }
        }

        /*
       * check that user has logged in earlier or not and set
       * the visibility for logout button on main activity
       * accordingly.
       *
       * */

        if (mSimpleFacebook.isLogin()) {
            // INVISIBLE rather than GONE keeps the logout button's space in the layout when no
            // session exists.
            findViewById(R.id.log_out).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.log_out).setVisibility(View.INVISIBLE);
        }


        // Each of the three list buttons does nothing when tapped unless SimpleFacebook reports an
        // active login.
        findViewById(R.id.likes_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSimpleFacebook.isLogin()){
                    Intent mIntent2 = new Intent(OldMainActivityTemp.this, TopLikersActivity.class);
                    startActivity(mIntent2);
                }
            }
        });

        findViewById(R.id.commenters_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSimpleFacebook.isLogin()){
                    Intent mIntent2 = new Intent(OldMainActivityTemp.this, TopCommentersListActivity.class);
                    startActivity(mIntent2);
                }
            }
        });

        findViewById(R.id.friend_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSimpleFacebook.isLogin()){
                    Intent mIntent2 = new Intent(OldMainActivityTemp.this, WhoYouLikesActivity.class);
                    startActivity(mIntent2);
                }
            }
        });
    }

    /**
     * Must run before any other SimpleFacebook call in this activity: it installs the app ID,
     * permissions, namespace and web-only login behavior, and only after that fetches the
     * instance.
     */
    public void facebookconfig() {



        // Set up the basic properties of our applications added permissions and behavior
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId("YOUR_FACEBOOK_APP_ID")
                .setPermissions(permissions)
                .setNamespace("Analyzer")
                .setLoginBehavior(LoginBehavior.WEB_ONLY)
                .build();

        // Set the new configuration
        SimpleFacebook.setConfiguration(configuration);

        mSimpleFacebook = SimpleFacebook.getInstance(OldMainActivityTemp.this);
    }

    private void login() {
        // Created before login starts because onException and onCancel read this field directly.
        mProgressDialogFB= new ProgressBar(getApplicationContext());
        mSimpleFacebook.login(onLoginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("resultCode: " + resultCode);

        // Any cancelled result, whatever its request code, replaces this screen with MainActivity.
        // The result is still passed on to SimpleFacebook below.
        if (resultCode == RESULT_CANCELED) {
            /*
            * Result cancelled: go back to the main screen.
            * */
            Intent mIntent = new Intent(OldMainActivityTemp.this, MainActivity.class);
            startActivity(mIntent);
            finish();
        }
        // Every result, cancelled or not, is passed to SimpleFacebook so its login flow receives
        // it, even when this screen is finishing.
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);


    }
}
