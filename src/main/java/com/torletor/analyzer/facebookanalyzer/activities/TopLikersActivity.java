/*
 * Lists the distinct people who liked the signed-in user's posts. onCreate checks the connection
 * and a stored user id, then starts one Graph request through StandardFbRequest with itself as the
 * listener. The reply arrives as a JSON string in standardResponse, which reads every post's
 * likes, leaves out the signed-in user and any repeats, and hands the result to LikesUserAdapter
 * on the RecyclerView. Without a connection a dialog is shown, and closing it finishes the
 * activity.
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

public class TopLikersActivity extends AppCompatActivity implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    /**
     * Filled only in standardResponse, in the order likers are first met across posts, and passed
     * as it is to the adapter.
     */
    ArrayList<UserData> mArrayListLikers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        getSupportActionBar().setTitle("Top Likers");
        mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        mRecyclerView = Utils.setRecyclerLinearLayout(this, mRecyclerView);
        if (Utils.isInternetConnected(getApplicationContext())) {
            // With an empty stored user id no request is sent, and the screen stays empty with no
            // message.
            if(Global.mStorePref.getUserID().length()>0) {
                // Asks for up to 500 posts and up to 500 likes on each; standardResponse expects
                // posts.data, with a likes.data array inside each post that has likes.
                StandardFbRequest mStandardFbRequest = new StandardFbRequest(this, "id,name,posts.limit(500).since(-2900){likes.limit(500)}");
                mStandardFbRequest.isShowProgress(true);
                mStandardFbRequest.executeRequest(this);
            }
        } else {
            DialogValidation.showDialog(this, getResources().getString(R.string.div_no_internet));
        }

    }


    @Override
    public void onDismissDialog() {
        // Ends the screen when the no-internet dialog is dismissed.
        finish();
    }

    @Override
    public void standardResponse(String response) {
        try {
            // A reply without a posts object makes getJSONObject throw, which lands in the catch
            // below.
            JSONObject mJsonObject = new JSONObject(response);
            Log.e("standardResponse", "Response:" + mJsonObject.getJSONObject("posts"));
            if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {
                JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");
                System.out.println("Size of Post data:" + mArrayPostData.length());
                for (int i = 0; i < mArrayPostData.length(); i++) {
                    if (mArrayPostData.getJSONObject(i).has("likes")) {
                        JSONObject mJsonObjectLikes = mArrayPostData.getJSONObject(i).getJSONObject("likes");
                        if (mJsonObjectLikes.getJSONArray("data").length() > 0) {
                            // Read once per post that has likes, before its inner loop, and
                            // compared ignoring case.
                            String loginUserid = new StorePref(getApplicationContext()).getUserID();
                            for (int j = 0; j < mJsonObjectLikes.getJSONArray("data").length(); j++) {

                                UserData mUserDataLocal = new UserData();
                                mUserDataLocal.setId(mJsonObjectLikes.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectLikes.getJSONArray("data").getJSONObject(j).getString("name"));
                                // Starts true for the signed-in user, then the scan sets it when
                                // the list already holds the same id, e.g. likes from A, B and A
                                // again give [A, B]; each check walks the whole list.
                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                for (int c = 0; c < mArrayListLikers.size(); c++) {
                                    // This loop never adds the signed-in id, so this branch only
                                    // fires if that id is already in the list.
                                    if (mArrayListLikers.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                        isCommon = true;
                                        break;
                                    } else {
                                        if (mArrayListLikers.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                            isCommon = true;
                                            break;
                                        }
                                    }
                                }
                                if (isCommon == false) {
                                    mArrayListLikers.add(mUserDataLocal);
                                }
                            }

                        }
                    }
                }
                // When posts exist but every liker was the user, the toast shows and finish() is
                // called; the adapter is still set below on the finishing activity.
                if (mArrayListLikers.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Sorry! no one has liked on your post.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                mRecyclerView.setAdapter(new LikesUserAdapter(this, mArrayListLikers));
            } else {
                // With no posts the toast shows, but unlike the JSON failure path the activity
                // stays open.
                Log.i("onCompleted", "No post data");
                Toast.makeText(getApplicationContext(), "Sorry! you don't have top likers now.", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something went wrong, please try again later(1).", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {

    }
}
