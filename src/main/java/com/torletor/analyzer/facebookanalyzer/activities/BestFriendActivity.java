/*
 * Ranks the people who interact with the logged-in user's posts. onCreate checks the network
 * connection and a stored user ID, then sends one Graph request for the user's posts along with
 * their reactions, comments and with_tags; with no connection a dialog is shown instead, and
 * dismissing it closes the screen. standardResponse parses the first page and, when the posts
 * carry paging, asks StandardFbRequest for the next page, which standardNextResponse parses the
 * same way. Both handlers merge every reacting, commenting or tagged person into dataHashMap by
 * ID, counting repeat sightings. Each then rebuilds mArrayListFriends from the map, sorts it and
 * hands it to a LikesUserAdapter.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both the no-internet dialog and the Graph request, so the replies and
 * the dismissal all come back to this activity.
 */
public class BestFriendActivity extends AppCompatActivity implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {

    /**
     * Kept as a field because standardResponse needs the same request object later to look up and
     * run the next page.
     */
    StandardFbRequest mStandardFbRequest;
    RecyclerView mRecyclerView;
    /**
     * Derived list that is rebuilt from dataHashMap after every page; on its own it holds no state
     * between pages.
     */
    ArrayList<UserData> mArrayListFriends = new ArrayList<>();
    /**
     * Keyed by user ID and shared by both response handlers, so counts from the first page carry
     * over into the next page instead of starting again.
     */
    HashMap<String, UserData> dataHashMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        getSupportActionBar().setTitle("Best Friends");

        mRecyclerView = (RecyclerView) findViewById(R.id.user_list);
        // The helper returns the RecyclerView, and the field is reassigned from that return value.
        mRecyclerView = Utils.setRecyclerLinearLayout(this, mRecyclerView);

        if (Utils.isInternetConnected(getApplicationContext())) {

            // The request is sent only once a user ID has been saved; with an empty ID the screen
            // stays blank and nothing is requested.
            if (Global.mStorePref.getUserID().length() > 0) {

                /*
                * Post data with reactions, comments, author and with_tags.
                * */
                mStandardFbRequest = new StandardFbRequest(this, "id,name,posts.since(-1500){reactions.limit(500){id,name},comments.limit(500){from},created_time,from,with_tags}");
                // Asks StandardFbRequest to show its progress indicator while the request runs.
                mStandardFbRequest.isShowProgress(true);
                // The first page of the reply is delivered to standardResponse through this
                // activity, which is passed as the listener.
                mStandardFbRequest.executeRequest(this);
            }
        } else {
            /*
            * Internet not connected.
            * */
            DialogValidation.showDialog(this, getResources().getString(R.string.div_no_internet));

        }
    }


    @Override
    public void onDismissDialog() {

        // Dismissing the no-internet dialog is the only exit path from that state, so the screen
        // closes instead of staying empty.
        finish();
    }

    @Override
    public void standardResponse(String response) {
        try {
            // If the reply has no posts object or no data array, getJSONObject throws, and the
            // catch below shows a toast and closes the screen.
            JSONObject mJsonObject = new JSONObject(response);

            /*                                    Check post data inside or not.                  */

            Log.i("onCompleted", "gone in post data");
            if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {

                /*                                    Check post data has paging option or not.                  */

                if (mJsonObject.getJSONObject("posts").has("paging")) {
                    Toast.makeText(getApplicationContext(), "gone paging", Toast.LENGTH_SHORT).show();
                    // The next page is requested only when StandardFbRequest holds a next-page
                    // response; this page is still parsed and shown below regardless.
                    if (mStandardFbRequest.getmGraphResponseNextPage() != null) {
                        mStandardFbRequest.executeNextPage(this, mStandardFbRequest.getmGraphResponseNextPage());
                    }

                }

                JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");

                // Each post is scanned three times, once each for reactions, comments and
                // with_tags, and all three scans add to the same counts in dataHashMap.
                for (int i = 0; i < mArrayPostData.length(); i++) {

                    /*
                    * Rendering Reaction data.
                    * */
                    if (mArrayPostData.getJSONObject(i).has("reactions")) {
                        /*
                        * If reactions list if available in the post data then.
                        *
                        * */

                        JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");

                        // An empty reactions array skips the inner loop altogether.
                        if (mJsonObjectReactions.getJSONArray("data").length() > 0) {

                            /*
                            * Stop at the first entry without a name.
                            * */

                            for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length(); j++) {

                                if (!mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name")) {
                                    break;
                                }

                                // Each entry yields a fresh UserData, which is kept only when its
                                // ID is new; for a known ID it only bumps the count of the entry
                                // already stored.
                                UserData mUserDataLocal = new UserData();

                                mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));

                            /*
                            * Count reactions of particular user from all post reactions.
                            * */

                                if (dataHashMap.containsKey(mUserDataLocal.getId())) {

                                    // Example: if user A reacts to post 1, comments on post 2 and
                                    // is tagged in post 3, the first sighting stores A's UserData
                                    // and the next two each add one, so A ends at its starting
                                    // count plus two.
                                    dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount() + 1);
                                } else {

                                    dataHashMap.put(mUserDataLocal.getId(), mUserDataLocal);
                                }
                            }
                        }

                    }

                    /*
                    * Rendering Comment data.
                    * */

                    if (mArrayPostData.getJSONObject(i).has("comments")) {

                        // Comment authors are taken from each comment's from object; a person who
                        // comments several times is counted once per comment.
                        JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");

                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                            JSONArray mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");

                            for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {

                                JSONObject mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                // A comment without 'from' is skipped, and the rest of that
                                // post's comments are still read.
                                if (!mJsonObjectDataFrom.has("from")) {
                                    continue;
                                }
                                UserData mUserDataLocal = new UserData();

                                // The name and id come from the nested from object, not from the
                                // comment itself.
                                mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));

                                if (dataHashMap.containsKey(mUserDataLocal.getId())) {
                                    /*
                                    * Increase the count value if the object exist already.
                                    * */
                                    dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount() + 1);
                                } else {
                                    dataHashMap.put(mUserDataLocal.getId(), mUserDataLocal);
                                }
                            }
                        }

                    }

                    /*
                    * Rendering 'With_Tag' data.
                    * */

                    if (mArrayPostData.getJSONObject(i).has("with_tags")) {

                        /*
                        * Stop at the first entry without a name.
                        * */

                        JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");

                        // Tagged people are counted with the same map and the same +1 rule as
                        // reactions and comments.
                        if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {

                            for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length(); j++) {

                                if (!mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name")) {
                                    break;
                                }
                                UserData mUserDataLocal = new UserData();

                                mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));

                                if (dataHashMap.containsKey(mUserDataLocal.getId())) {
                                    /*
                                    * Increase the count value if the object exist already.
                                    * */
                                    dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount() + 1);
                                } else {
                                    dataHashMap.put(mUserDataLocal.getId(), mUserDataLocal);
                                }

                                if (mArrayListFriends.size() == 300) {
                                    break;
                                }
                            }
                        }
                    }

                }

                /*
                 * Group by ID here.
                 * */


                mArrayListFriends = new ArrayList<>();
                // Copying the map values gives exactly one entry per user ID, however many times
                // that person appeared.
                for (Map.Entry<String, UserData> pair : dataHashMap.entrySet()) {
                    mArrayListFriends.add(pair.getValue());
                }

                // The order comes from UserData's own compareTo.
                Collections.sort(mArrayListFriends);

                // An empty list after parsing shows a toast and closes the screen.
                if (mArrayListFriends.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                // The map size equals the number of distinct people found.
                Log.i("onCompleted", "Total size of HashMap: " + dataHashMap.size());

                /*
                * Attach data with adapter.
                * */

                mRecyclerView.setAdapter(new LikesUserAdapter(this, mArrayListFriends));
            } else {
                /*
                    * Post data not found by the user.
                    * */
                Log.i("onCompleted", "No post data");
                // Unlike the parse-failure path, this branch leaves the screen open with no
                // adapter attached.
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // The toast text here differs from the one in the empty-data branches.
            Toast.makeText(getApplicationContext(), "Something went wrong, please try again later(3).", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Handles the page fetched through executeNextPage; unlike standardResponse, it never requests
     * a further page.
     */
    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {

        try {

            // Starts empty, so if the reply has no graphObject key, the posts lookup below throws
            // and the catch only prints the stack trace.
            JSONObject mJsonObject = new JSONObject();

            if (mGraphResponse.getJSONObject().has("graphObject")) {
                if (mGraphResponse.getJSONObject().getJSONObject("graphObject").has("data")) {
                    // The page's content is read from graphObject.data, one level deeper than the
                    // first-page response.
                    mJsonObject = mGraphResponse.getJSONObject().getJSONObject("graphObject").getJSONObject("data");
                } else {
                    /*                                                         *
                    * 'Data' tag missing from post data                         *
                    * */
                    return;
                }

            }

            // This call already throws when posts is missing, before the data check that follows.
            Log.e("standardNextResponse Post Response", "Response:" + mJsonObject.getJSONObject("posts"));
            /*                                    Check post data inside or not.                  */

            Log.i("standardNextResponse", "gone in post data");
            if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {

                JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");

                StorePref mStorePref = new StorePref(getApplicationContext());
                String mStrUserID = mStorePref.getUserID();
                System.out.println("LoginUserID: " + mStrUserID + "Size of Post data:" + mArrayPostData.length());

                // Same three scans as the first page, merged into the same dataHashMap, so the
                // final counts cover both pages.
                for (int i = 0; i < mArrayPostData.length(); i++) {

                    /*
                    * Rendering Reaction data.
                    * */
                    if (mArrayPostData.getJSONObject(i).has("reactions")) {
                        /*
                        * If reactions list if available in the post data then.
                        *
                        * */

                        JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");

                        if (mJsonObjectReactions.getJSONArray("data").length() > 0) {

                            /*
                            * Stop at the first entry without a name.
                            * */

                            for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length(); j++) {

                                if (!mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name")) {
                                    break;
                                }

                                // The same rule as on the first page: a new ID is stored, and a
                                // known ID only has its count raised by one.
                                UserData mUserDataLocal = new UserData();

                                mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));

                                if (dataHashMap.containsKey(mUserDataLocal.getId())) {
                                    /*
                                    * Increase the count value if the object exist already.
                                    * */

                                    dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount() + 1);
                                } else {
                                    dataHashMap.put(mUserDataLocal.getId(), mUserDataLocal);
                                }

                            }
                        }

                    }

                    /*
                    * Rendering Comment data.
                    * */
                    if (mArrayPostData.getJSONObject(i).has("comments")) {

                        JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {

                            JSONArray mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");

                            for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {

                                JSONObject mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                // A comment without 'from' is skipped, as on the first page.
                                if (!mJsonObjectDataFrom.has("from")) {
                                    continue;
                                }

                                UserData mUserDataLocal = new UserData();

                                // The commenter's name and id come from the from object, just as
                                // on the first page.
                                mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));

                                if (dataHashMap.containsKey(mUserDataLocal.getId())) {
                                    /*
                                    * Increase the count value if the object exist already.
                                    * */
                                    dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount() + 1);
                                } else {
                                    dataHashMap.put(mUserDataLocal.getId(), mUserDataLocal);
                                }

                            }
                        }

                    }

                    /*
                    * Rendering 'With_Tag' data.
                    * */
                    if (mArrayPostData.getJSONObject(i).has("with_tags")) {

                        /*
                        * Stop at the first entry without a name.
                        * */

                        JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");

                        if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {

                            for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length(); j++) {

                                if (!mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name")) {
                                    break;
                                }
                                // Tagged people are merged the same way here as on the first page.
                                UserData mUserDataLocal = new UserData();

                                mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));

                                if (dataHashMap.containsKey(mUserDataLocal.getId())) {
                                    /*
                                    * Increase the count value if the object exist already.
                                    * */
                                    dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount() + 1);
                                } else {
                                    dataHashMap.put(mUserDataLocal.getId(), mUserDataLocal);
                                }
                                if (mArrayListFriends.size() == 300) {
                                    break;
                                }

                            }
                        }
                    }

                }

                /*
                 * Group by ID here.
                 * */


                // Rebuilt from the map, so people from the first page are not listed twice.
                mArrayListFriends = new ArrayList<>();
                for (Map.Entry<String, UserData> pair : dataHashMap.entrySet()) {
                    // Prints each ID and name once, which lists the full merged result across both
                    // pages.
                    System.out.println("ID:" + pair.getKey() + " Name:" + pair.getValue().getName());
                    mArrayListFriends.add(pair.getValue());
                }

                // Sorting again puts people from both pages into one ordering.
                Collections.sort(mArrayListFriends);

                // An empty list after merging closes the screen, as on the first page.
                if (mArrayListFriends.size() == 0) {
                    Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                    finish();
                }


                Log.i("standardNextResponse", "Total size of HashMap: " + dataHashMap.size());

                /*
                * Attach data with adapter.
                * */
                mRecyclerView.setAdapter(new LikesUserAdapter(this, mArrayListFriends));


            } else {
                /*
                * Post data not found by the user.
                * */
                Log.i("standardNextResponse", "No post data");
                // No finish here, so the list shown from the first page stays on screen.
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            // Any failure on this page is only printed; no toast is shown, and the adapter set
            // from the first page stays in place.
            e.printStackTrace();
        }
    }


}
