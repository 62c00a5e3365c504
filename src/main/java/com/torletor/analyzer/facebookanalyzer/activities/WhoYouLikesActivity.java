/*
 * Collects the people who interacted with the signed-in user's feed items (reactors, comment
 * authors and people tagged with them) into one list with no repeats and without the user, shown
 * through LikesUserAdapter. onCreate sends the request through StandardFbRequest after checking
 * the connection and the stored id, and the reply comes back in standardResponse. That method
 * makes three passes over the same items: all reactions, then all comments, then all tags. A
 * person met in an earlier pass keeps that first entry. getPosts builds a similar request on the
 * posts edge directly with the Facebook SDK and runs the same three passes inside its callback,
 * with different caps.
 */
package com.torletor.analyzer.facebookanalyzer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.torletor.analyzer.facebookanalyzer.Global;
import com.torletor.analyzer.facebookanalyzer.R;
import com.torletor.analyzer.facebookanalyzer.adapters.LikesUserAdapter;
import com.torletor.analyzer.facebookanalyzer.apputils.DialogValidation;
import com.torletor.analyzer.facebookanalyzer.apputils.StandardFbRequest;
import com.torletor.analyzer.facebookanalyzer.apputils.StorePref;
import com.torletor.analyzer.facebookanalyzer.apputils.Utils;
import com.torletor.analyzer.facebookanalyzer.datamodel.UserData;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhoYouLikesActivity extends AppCompatActivity implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    /**
     * Shared by standardResponse and getPosts; every pass appends to it and checks it for repeats,
     * so the passes build one combined list.
     */
    ArrayList<UserData> mArrayListFriends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        getSupportActionBar().setTitle("Who you likes");
        mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        mRecyclerView = Utils.setRecyclerLinearLayout(this, mRecyclerView);
        // Without a connection the dialog is shown, and closing it finishes the screen; when
        // connected but no user id is stored, nothing is sent and the list stays empty.
        if (Utils.isInternetConnected(getApplicationContext())) {
            if(Global.mStorePref.getUserID().length()>0) {
                // Reactions ask only for id and name, so each entry maps straight onto a UserData.
                // Comments (their authors in "from") and with_tags come in the same call for the
                // comment and tag passes.
                StandardFbRequest mStandardFbRequest = new StandardFbRequest(this, "id,name,feed.since(-1900).limit(200){reactions.limit(300){id,name},comments.limit(300){from},with_tags}");
                // Shows a progress indicator and sends the request; the JSON reply string comes
                // back in standardResponse.
                mStandardFbRequest.isShowProgress(true);
                mStandardFbRequest.executeRequest(this);
            }
        } else {
            DialogValidation.showDialog(this, getResources().getString(R.string.div_no_internet));
        }
    }

    /**
     * Sends its own me-request with the SimpleFacebook access token and parses the posts edge in
     * the callback. It runs the same reaction, comment and tag passes as standardResponse, but
     * caps the reaction pass at 500 and does not cap tags. It shows no toast and does not finish
     * on errors.
     */
    private void getPosts() {

        final SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
        GraphRequest request = GraphRequest.newMeRequest(
                mSimpleFacebook.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getJSONObject("posts") throws if the reply has no posts, which skips
                            // to the catch that only prints the trace.
                            Log.e("onCompleted Post Response", "Response:" + object.getJSONObject("posts"));
                            Log.i("onCompleted", "gone in post data");
                            if (object.getJSONObject("posts").getJSONArray("data").length() > 0) {
                                JSONArray mArrayPostData = object.getJSONObject("posts").getJSONArray("data");
                                // Fetched once before the passes; every candidate id is compared
                                // to it ignoring case, so the user is never added.
                                String loginUserid = new StorePref(getApplicationContext()).getUserID();
                                System.out.println("LoginUserID: " + loginUserid + "Size of Post data:" + mArrayPostData.length());
                                for (int i = 0; i < mArrayPostData.length(); i++) {
                                    if (mArrayPostData.getJSONObject(i).has("reactions")) {
                                        JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");
                                        if (mJsonObjectReactions.getJSONArray("data").length() > 0) {
                                            // stops at the first entry without a name
                                            for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length()
                                                    && mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name"); j++) {
                                                UserData mUserDataLocal = new UserData();
                                                mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                                mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));
                                                // True for the signed-in user; the scan below also
                                                // sets it when the same id, ignoring case, is
                                                // already listed, so the first pass to meet a person
                                                // keeps that entry.
                                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                for (int c = 0; c < mArrayListFriends.size(); c++) {

                                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                                        isCommon = true;
                                                        break;
                                                    } else {
                                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                            isCommon = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (isCommon == false) {
                                                    mArrayListFriends.add(mUserDataLocal);
                                                }
                                                // Stops only this item's reactions once the list
                                                // holds exactly 500; the next item's reactions are
                                                // still read and can push the count past 500.
                                                if (mArrayListFriends.size() == 500) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                for (int i = 0; i < mArrayPostData.length(); i++) {
                                    // Comment authors are read only after every item's reactions,
                                    // so someone who both reacted and commented stays where the
                                    // reaction pass put them.
                                    if (mArrayPostData.getJSONObject(i).has("comments")) {
                                        JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                                            for (int j = 0; j < mJsonObjectComments.getJSONArray("data").length(); j++) {
                                                // skips a comment without an author in "from"
                                                if (!mJsonObjectComments.getJSONArray("data").getJSONObject(j).has("from")) {
                                                    continue;
                                                }
                                                UserData mUserDataLocal = new UserData();
                                                // The from object must carry both id and name; a
                                                // missing one throws and ends the whole parse.
                                                mUserDataLocal.setId(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("id"));
                                                mUserDataLocal.setName(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("name"));
                                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                                        isCommon = true;
                                                        break;
                                                    } else {
                                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                            isCommon = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (isCommon == false) {
                                                    mArrayListFriends.add(mUserDataLocal);
                                                }

                                            }
                                        }
                                    }
                                }
                                // The tag pass here has no size check, unlike the reaction pass
                                // above.
                                for (int i = 0; i < mArrayPostData.length(); i++) {
                                    if (mArrayPostData.getJSONObject(i).has("with_tags")) {
                                        JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");
                                        if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {
                                            // Like the reaction loop, this tag loop ends at the
                                            // first tagged entry without a name.
                                            for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length()
                                                    && mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name"); j++) {
                                                UserData mUserDataLocal = new UserData();
                                                mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                                mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));
                                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                                        isCommon = true;
                                                        break;
                                                    } else {
                                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                            isCommon = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                if (isCommon == false) {
                                                    mArrayListFriends.add(mUserDataLocal);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Set once after all three passes; the qualified
                                // WhoYouLikesActivity.this is needed because plain this is the
                                // callback object here.
                                mRecyclerView.setAdapter(new LikesUserAdapter(WhoYouLikesActivity.this, mArrayListFriends));

                            } else {
                                Log.i("onCompleted", "No post data");
                            }
                        } catch (JSONException e) {
                            // Any parse error leaves the adapter unset and the screen empty, with
                            // only a stack trace.
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Same item fields as onCreate's request, but on posts with no item limit, and comments
        // also ask for created_time.
        parameters.putString("fields", "id,name,posts.since(-1900){reactions.limit(300){id,name},comments.limit(300){from,created_time},with_tags}");
        request.setParameters(parameters);
        // Returns at once; the result arrives later in onCompleted above.
        request.executeAsync();

    }

    /**
     * Parses the reply to onCreate's request in three passes over feed.data (reactions, then
     * comments, then with_tags), all adding to mArrayListFriends.
     */
    @Override
    public void standardResponse(String response) {
        Log.e("onCompleted Post Response", "Response:" + response);
        try {
            // A reply that is not JSON, or that has no feed object, throws here and goes to the
            // catch at the end.
            JSONObject mJsonObject = new JSONObject(response);
            Log.e("onCompleted Post Response", "Response:" + mJsonObject.getJSONObject("feed"));
            Log.i("onCompleted", "gone in post data");

            if (mJsonObject.getJSONObject("feed").getJSONArray("data").length() > 0) {
                JSONArray mArrayPostData = mJsonObject.getJSONObject("feed").getJSONArray("data");
                // Read once for all three passes; each candidate is compared to it ignoring case.
                String loginUserid = new StorePref(getApplicationContext()).getUserID();
                System.out.println("LoginUserID: " + loginUserid + "Size of Post data:" + mArrayPostData.length());
                for (int i = 0; i < mArrayPostData.length(); i++) {
                    // Items with no reactions key are skipped; getString on an entry missing id
                    // throws and aborts the whole parse.
                    if (mArrayPostData.getJSONObject(i).has("reactions")) {
                        JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");
                        if (mJsonObjectReactions.getJSONArray("data").length() > 0) {
                            // stops at the first entry without a name
                            for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length()
                                    && mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name"); j++) {

                                UserData mUserDataLocal = new UserData();
                                mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));
                                // Starts true when the reactor is the signed-in user; the scan
                                // sets it when the same id is already listed, e.g. reactions from
                                // A and B on one item and from A again on another give [A, B].
                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                for (int c = 0; c < mArrayListFriends.size(); c++) {

                                    // These passes never add the signed-in id, so this branch only
                                    // fires if the list already held it.
                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                        isCommon = true;
                                        break;
                                    } else {
                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                            isCommon = true;
                                            break;
                                        }
                                    }
                                }
                                if (isCommon == false) {
                                    mArrayListFriends.add(mUserDataLocal);
                                }

                            }
                        }
                    }
                }
                // Comment pass, after every item's reactions. The author of each comment is in
                // "from".
                for (int i = 0; i < mArrayPostData.length(); i++) {
                    if (mArrayPostData.getJSONObject(i).has("comments")) {
                        JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                            // Unlike the reaction loop, this skips a comment entry without
                            // "from" and reads on.
                            for (int j = 0; j < mJsonObjectComments.getJSONArray("data").length(); j++) {
                                if (!mJsonObjectComments.getJSONArray("data").getJSONObject(j).has("from")) {
                                    continue;
                                }
                                UserData mUserDataLocal = new UserData();
                                // The from object must hold both id and name; a from without a
                                // name throws and ends the parse.
                                mUserDataLocal.setId(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("id"));
                                mUserDataLocal.setName(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("name"));
                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                for (int c = 0; c < mArrayListFriends.size(); c++) {
                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                        isCommon = true;
                                        break;
                                    } else {
                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                            isCommon = true;
                                            break;
                                        }
                                    }
                                }
                                if (isCommon == false) {
                                    mArrayListFriends.add(mUserDataLocal);
                                }

                            }
                        }
                    }
                }
                // The tag pass runs last, so a tagged person already met as a reactor or commenter
                // keeps the earlier entry.
                for (int i = 0; i < mArrayPostData.length(); i++) {
                    if (mArrayPostData.getJSONObject(i).has("with_tags")) {
                        JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");
                        if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {
                            // Stops at the first tagged entry with no name, as the reaction loop
                            // does.
                            for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length()
                                    && mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name"); j++) {
                                UserData mUserDataLocal = new UserData();
                                mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));
                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                for (int c = 0; c < mArrayListFriends.size(); c++) {
                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(loginUserid)) {
                                        isCommon = true;
                                        break;
                                    } else {
                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                            isCommon = true;
                                            break;
                                        }
                                    }
                                }
                                if (isCommon == false) {
                                    mArrayListFriends.add(mUserDataLocal);
                                }
                                // Ends only this item's tag loop when the combined list, counting
                                // earlier passes, reaches exactly 300; if the reaction and comment
                                // passes already left more than 300, this never matches.
                                if (mArrayListFriends.size() == 300) {
                                    break;
                                }
                            }
                        }
                    }
                    // Checked once per item, after its tags: with 250 listed before an item that
                    // adds 7 new people the pass stops at 257, but if the item adds 10 the count
                    // is 260 and the pass goes on.
                    if (mArrayListFriends.size() == 257) {
                        break;
                    }
                }
                // When no one was found the toast shows and finish() is called; the adapter is
                // still set below on the finishing activity.
                if (mArrayListFriends.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                // Shows the combined list, in first-seen order, through LikesUserAdapter.
                mRecyclerView.setAdapter(new LikesUserAdapter(this, mArrayListFriends));
            }
            else {
                // An empty feed shows a toast but leaves the activity open.
                Log.i("onCompleted", "No post data");
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }
            } catch(JSONException e1){
                // Any JSON error, including a missing id or name in a single entry, ends the
                // screen, so a partly built list is never shown.
                e1.printStackTrace();
                Toast.makeText(getApplicationContext(),"Something went wrong, please try again later(3).",Toast.LENGTH_SHORT).show();
                finish();
            }

    }

    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {

    }

    @Override
    public void onDismissDialog() {
        // Runs when the no-internet dialog closes and ends the screen, since nothing can be
        // loaded.
        finish();
    }
}
