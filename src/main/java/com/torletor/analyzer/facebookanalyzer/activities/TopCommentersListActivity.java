/*
 * Shows the people who commented on the stored user's posts. onCreate sends one Graph request
 * through StandardFbRequest for the posts and each comment's author, and the JSON text comes back
 * in standardResponse. That method collects each distinct author other than the user into
 * mArrayListCommenters and shows them with LikesUserAdapter. facebookOfflineComments walks the
 * same JSON shape from Utils.response but keeps every author, repeats included. Without a
 * connection a dialog is shown, and dismissing it closes the screen.
 */
package com.torletor.analyzer.facebookanalyzer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.facebook.GraphResponse;
import com.torletor.analyzer.facebookanalyzer.Global;
import com.torletor.analyzer.facebookanalyzer.R;
import com.torletor.analyzer.facebookanalyzer.adapters.LikesUserAdapter;
import com.torletor.analyzer.facebookanalyzer.apputils.DialogValidation;
import com.torletor.analyzer.facebookanalyzer.apputils.StandardFbRequest;
import com.torletor.analyzer.facebookanalyzer.apputils.StorePref;
import com.torletor.analyzer.facebookanalyzer.apputils.Utils;
import com.torletor.analyzer.facebookanalyzer.datamodel.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCommentersListActivity extends AppCompatActivity implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    /**
     * Commenters in the order first seen; standardResponse keeps the list free of repeated IDs.
     */
    ArrayList<UserData> mArrayListCommenters = new ArrayList<UserData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        getSupportActionBar().setTitle("Top Commenters");

        mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        // The helper returns the view it configured, which is assigned back.
        mRecyclerView = Utils.setRecyclerLinearLayout(this, mRecyclerView);
        if (Utils.isInternetConnected(getApplicationContext())) {
            // With no stored user ID no request is sent, and the list stays empty.
            if (Global.mStorePref.getUserID().length() > 0) {
                // Field expansion asks for up to 500 of the user's posts and, for each, up to 500
                // comments carrying only the from field, which is all the parsing reads.
                StandardFbRequest mStandardFbRequest = new StandardFbRequest(this, "id,name,posts.limit(500).since(-2900){comments.limit(500){from}}");
                mStandardFbRequest.isShowProgress(true);
                mStandardFbRequest.executeRequest(this);
            }
        } else {
            DialogValidation.showDialog(this, getResources().getString(R.string.div_no_internet));
        }
    }

    /**
     * Parses posts.data from Utils.response, turned into a string first, and adds one entry per
     * comment that has a from object. Nothing is filtered: an author who commented three times
     * appears three times, and the logged-in user is kept. A missing posts key throws
     * JSONException, which is only printed, and then no adapter is set.
     */
    public void facebookOfflineComments() {
        try {
            JSONObject object = new JSONObject(String.valueOf(Utils.response));
            Log.e("onCompleted Post Response", "Response:" + object.getJSONObject("posts"));
            Log.i("onCompleted", "gone in post data");

            if (object.getJSONObject("posts").getJSONArray("data").length() > 0) {
                UserData mUserDataLocal;
                JSONObject mJsonObjectDataFrom;
                JSONObject mJsonObjectComments;
                JSONArray mJsonArrayCommentsData, mArrayPostData;

                mArrayPostData = object.getJSONObject("posts").getJSONArray("data");
                System.out.println("Size of Post data:" + mArrayPostData.length());

                for (int i = 0; i < mArrayPostData.length(); i++) {
                    // Posts with no comments key are skipped.
                    if (mArrayPostData.getJSONObject(i).has("comments")) {

                        mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");

                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                            mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");

                            for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {
                                mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                System.err.println("in mJsonObjectDataFrom  loop:" + mJsonObjectDataFrom);

                                // Comments without a from object add nothing.
                                if (mJsonObjectDataFrom.has("from")) {
                                    mUserDataLocal = new UserData();
                                    mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                    mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));
                                    mArrayListCommenters.add(mUserDataLocal);
                                } else {
                                    continue;
                                }
                            }
                        }
                    }
                }
                mRecyclerView.setAdapter(new LikesUserAdapter(this, mArrayListCommenters));

            } else {
                Log.i("onCompleted", "No post data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with the raw response text once the request completes. It parses posts.data and, for
     * each comment with a from object, adds the author unless the ID matches the logged-in user or
     * one already listed, both compared ignoring case. For example, post A with comments from X
     * and Y and post B with comments from X and the user yield [X, Y].
     */
    @Override
    public void standardResponse(String response) {
        Log.e("onCompleted Post Response", "Response:" + response);
        try {
            JSONObject mJsonObject = new JSONObject(response);

            Log.e("standardResponse", "Response:" + mJsonObject.getJSONObject("posts"));
            if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {

                UserData mUserDataLocal;
                JSONObject mJsonObjectDataFrom;
                JSONObject mJsonObjectComments;
                JSONArray mJsonArrayCommentsData, mArrayPostData;

                mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");

                System.out.println("Size of Post data:" + mArrayPostData.length());

                for (int i = 0; i < mArrayPostData.length(); i++) {
                    if (mArrayPostData.getJSONObject(i).has("comments")) {
                        mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");

                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                            mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");

                            for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {
                                mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                // The logged-in ID is read through a new StorePref for each
                                // comment.
                                String loginUserid = new StorePref(getApplicationContext()).getUserID();
                                int index;
                                boolean isCommon = false;

                                if (mJsonObjectDataFrom.has("from")) {
                                    mUserDataLocal = new UserData();
                                    mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                    mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));

                                    // skip the logged-in user's own comments and commenters already listed
                                    if (mUserDataLocal.getId().equalsIgnoreCase(loginUserid)) {
                                        isCommon = true;
                                    }
                                    // Linear scan for a repeat: setting index to the size ends the
                                    // loop at the first match, so with n commenters listed each
                                    // comment costs up to n comparisons.
                                    for (index = 0; index < mArrayListCommenters.size(); index++) {
                                        if (mArrayListCommenters.get(index).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                            isCommon = true;
                                            index = mArrayListCommenters.size();
                                        }
                                    }

                                    if (!isCommon) {
                                        mArrayListCommenters.add(mUserDataLocal);
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    }
                }
                // An empty list means every comment came from the user or none had an author. The
                // toast is shown and finish() is called, though the adapter line below still runs.
                if (mArrayListCommenters.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Sorry! no one has commented on your post.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                mRecyclerView.setAdapter(new LikesUserAdapter(this, mArrayListCommenters));
            } else {
                // posts.data is empty, so the screen stays open with an empty list and a toast.
                Log.i("onCompleted", "No post data");

                Toast.makeText(getApplicationContext(), "Sorry! you don't have top commenters now.", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A missing posts or data key or malformed text lands here, and the screen closes
            // after the toast.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong, please try again later(2).", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Left empty; only standardResponse is used by this screen.
     */
    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {

    }

    /**
     * Called when a DialogValidation dialog, here the no-internet notice, is dismissed; the screen
     * closes.
     */
    @Override
    public void onDismissDialog() {
        finish();
    }
}
