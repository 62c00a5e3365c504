// Stand-in for SimpleFacebook (com.sromku:simple-fb is served nowhere). It hands its work on to the
// real Facebook SDK. Facebook's sign-in is a service that is not rebuilt: login() signs in at once
// with an access token made for the configured app id and permissions, and starts no activity.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;
    private static SimpleFacebook instance;

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(configuration.appId);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public boolean isLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public void login(OnLoginListener onLoginListener) {
        List<Permission> permissions = Arrays.asList(configuration.permissions);
        List<String> names = new ArrayList<>();
        for (Permission permission : permissions) {
            names.add(permission.getValue());
        }
        // The Graph user id is not known before the profile request, which asks for "me".
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), configuration.appId, "me",
                names, null, AccessTokenSource.WEB_VIEW, null, new Date(), null);
        AccessToken.setCurrentAccessToken(accessToken);
        onLoginListener.onLogin(accessToken.getToken(), permissions, new ArrayList<Permission>());
    }

    /** login() starts no activity, so there is no result to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getProfile(Profile.Properties properties, final OnProfileListener onProfileListener) {
        GraphRequest request = GraphRequest.newMeRequest(getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    onProfileListener.onComplete(new Profile(object));
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", properties.getValue());
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logout(OnLogoutListener onLogoutListener) {
        LoginManager.getInstance().logOut();
        onLogoutListener.onLogout();
    }

    public void publish(Feed feed, boolean withDialog, final OnPublishListener onPublishListener) {
        new GraphRequest(getAccessToken(), "me/feed", feed.getBundle(), HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getJSONObject() != null) {
                    onPublishListener.onComplete(response.getJSONObject().optString("id"));
                }
            }
        }).executeAsync();
    }
}
