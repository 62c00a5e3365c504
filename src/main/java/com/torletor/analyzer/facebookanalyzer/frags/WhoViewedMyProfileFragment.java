/*
 * Builds a list of people from the logged-in user's own posts, using one Graph request that
 * returns each post's reactions, comment authors and tagged people. onCreateView checks
 * connectivity and a stored user ID, then starts the request. The first page of the result arrives
 * in standardResponse and a following page in standardNextResponse. Both callbacks fold every
 * person they find into the shared dataHashMap, keyed by id, then rebuild, sort and show the list.
 * The public isWhoViewedProfileFinished flag and NavigationActivity's repeating task bracket the
 * first request.
 */
package com.torletor.analyzer.facebookanalyzer.frags;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.GraphResponse;
import com.torletor.analyzer.facebookanalyzer.Global;
import com.torletor.analyzer.facebookanalyzer.R;
import com.torletor.analyzer.facebookanalyzer.activities.NavigationActivity;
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
import org.json.JSONObject;

/**
 * Acts as the listener for both the no-internet dialog and the Graph request, so the request and
 * dialog callbacks below land on this fragment.
 */
public class WhoViewedMyProfileFragment extends Fragment implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    LinearLayout mLayoutNoUser;
    /**
     * Set false when the request starts. Set true on every outcome of standardResponse except an
     * exception, where the activity is finished instead. standardNextResponse never changes it.
     */
    public boolean isWhoViewedProfileFinished;
    /**
     * Rebuilt from dataHashMap at the end of each callback, so it is the list last handed to the
     * adapter rather than a running log.
     */
    ArrayList<UserData> mArrayListFriends = new ArrayList<>();


    /**
     * Holds one UserData per Graph user id across the first page and any next page. A repeat
     * appearance adds one to the stored entry's reaction count instead of adding a second entry.
     * Example: a person who reacts to post A, comments on post A and is tagged in post B is
     * inserted once and then incremented twice.
     */
    HashMap<String,UserData> dataHashMap = new HashMap<>();
    /**
     * Kept as a field because standardResponse asks this same object for the next-page cursor and
     * reuses it to fetch that page.
     */
    StandardFbRequest mStandardFbRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates with a null parent, so the inflater and container passed in are not used for
        // attachment.
        View view = View.inflate(getActivity(), R.layout.activity_second, null);
        mLayoutNoUser = (LinearLayout) view.findViewById(R.id.no_user_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_list);
        // Stores the view returned by the helper rather than assuming the one passed in was
        // configured in place.
        mRecyclerView = Utils.setRecyclerLinearLayout(getActivity(), mRecyclerView);
        // Asks for the user's posts, each with up to 500 reactions (id and name), up to 500
        // comments (author only), creation time, author and tagged people; the parsing below reads
        // only the reactions, comment authors and tags.
        String strFields = "id,name,posts.since(-1500){reactions.limit(500){id,name},comments.limit(500){from},created_time,from,with_tags}";

        if (Utils.isInternetConnected(getActivity())) {
            // With no stored user ID nothing is requested, the empty list view is returned and the
            // finished flag keeps its default.
            if (Global.mStorePref.getUserID().length() > 0) {
                isWhoViewedProfileFinished = false;
                // Started with the screen's title string; each non-exception path of
                // standardResponse stops it again.
                NavigationActivity.startRepeatingTask(getActivity().getResources().getString(R.string.who_viewed_your_profile));
                mStandardFbRequest = new StandardFbRequest(this, strFields);
                // Progress is turned off here because the repeating task started above covers the
                // wait.
                mStandardFbRequest.isShowProgress(false);
                mStandardFbRequest.executeRequest(getActivity());
            }
        } else {
            // Passing this fragment as the listener means dismissing the dialog calls
            // onDismissDialog, which closes the host activity.
            DialogValidation.showDialog(WhoViewedMyProfileFragment.this, getResources().getString(R.string.div_no_internet));
        }

        return view;
    }

    @Override
    public void standardResponse(String response) {
        // A response that arrives after the fragment has left its activity has no screen to fill.
        if (getActivity() == null) {
            return;
        }
        try {

            Log.e("standardResponse", "WhoViewedMyProfileFragment Response:" + response);

            // An empty body, or a body with no posts key, shows the empty-state layout and ends
            // the task without any parsing.
            if (response.length() == 0) {
                mLayoutNoUser.setVisibility(View.VISIBLE);
                NavigationActivity.stopRepeatingTask();
                isWhoViewedProfileFinished = true;
            } else {
                JSONObject mJsonObject = new JSONObject(response);
                if (!mJsonObject.has("posts")) {
                    mLayoutNoUser.setVisibility(View.VISIBLE);
                    NavigationActivity.stopRepeatingTask();
                    isWhoViewedProfileFinished = true;
                } else {// Has post
                    Log.i("onCompleted", "gone in post data");

                    // A posts object with an empty data array falls through to the else branch,
                    // which shows a toast as well as the empty-state layout.
                    if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {

                        // The next page is requested before this page is parsed, and its response
                        // is handled in standardNextResponse, which merges into the same
                        // dataHashMap. This happens only when the response has a paging block and
                        // the request object holds a next-page cursor.
                        if (mJsonObject.getJSONObject("posts").has("paging") && mStandardFbRequest.getmGraphResponseNextPage() != null) {
                            mStandardFbRequest.executeNextPage(getActivity(), mStandardFbRequest.getmGraphResponseNextPage());
                        }
                        JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");
                        UserData mUserDataLocal;
                        for (int i = 0; i < mArrayPostData.length(); i++) {
                            // Each post is checked independently for reactions, comments and tags,
                            // so one person can be counted from all three sources on the same
                            // post.
                            if (mArrayPostData.getJSONObject(i).has("reactions")) {

                                JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");
                                if (mJsonObjectReactions.getJSONArray("data").length() > 0) {
                                    for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length(); j++) {
                                        // The loop stops at the first reaction without a name, so
                                        // later reactions on that post are not counted.
                                        if (mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name")) {
                                            mUserDataLocal = new UserData();
                                            // getString throws if id is missing; the outer catch
                                            // then shows a toast and finishes the activity.
                                            mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                            mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));

                                            if (dataHashMap.containsKey(mUserDataLocal.getId())){
                                                dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount()+1);
                                            }else {
                                                dataHashMap.put(mUserDataLocal.getId(),mUserDataLocal);
                                            }

                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }

                            if (mArrayPostData.getJSONObject(i).has("comments")) {
                                JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                                if(mJsonObjectComments.getJSONArray("data").length() > 0){
                                    JSONArray mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");
                                    for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {
                                        JSONObject mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                        // Unlike the reaction and tag loops, a comment without a
                                        // from object is skipped and the loop goes on to the next
                                        // comment.
                                        if (mJsonObjectDataFrom.has("from")) {
                                            mUserDataLocal = new UserData();
                                            mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                            mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));

                                            if (dataHashMap.containsKey(mUserDataLocal.getId())){
                                                dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount()+1);
                                            }else {
                                                dataHashMap.put(mUserDataLocal.getId(),mUserDataLocal);
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            }
                            if (mArrayPostData.getJSONObject(i).has("with_tags")) {
                                JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");
                                if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {
                                    for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length(); j++) {
                                        // As with reactions, the first tag without a name ends the
                                        // loop for this post.
                                        if (mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name")) {
                                            mUserDataLocal = new UserData();
                                            mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                            mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));

                                            if (dataHashMap.containsKey(mUserDataLocal.getId())){
                                                dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount()+1);
                                            }else {
                                                dataHashMap.put(mUserDataLocal.getId(),mUserDataLocal);
                                            }

                                            if(mArrayListFriends.size() == 300){
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }


                        // Each id appears once as a map key, so each person appears once in the
                        // list. The order comes from UserData's own comparison.
                        mArrayListFriends = new ArrayList<>();
                        for (Map.Entry<String, UserData> entry : dataHashMap.entrySet()) {
                            mArrayListFriends.add(entry.getValue());
                        }

                        Collections.sort(mArrayListFriends);
                        // Posts were present but none gave a usable person, so the toast and
                        // empty-state layout are shown in place of the list.
                        if(mArrayListFriends.size() == 0){
                            Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                            mLayoutNoUser.setVisibility(View.VISIBLE);
                        }else{
                            Log.i("onCompleted", "Total size of HashMap: " + dataHashMap.size());
                            // A new adapter is set each time, so a later next-page response
                            // replaces this list with the merged one.
                            mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListFriends));
                            mLayoutNoUser.setVisibility(View.GONE);
                        }
                        NavigationActivity.stopRepeatingTask();
                        isWhoViewedProfileFinished = true;
                    } else {
                        Log.i("onCompleted", "No post data");
                        Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                        mLayoutNoUser.setVisibility(View.VISIBLE);
                        NavigationActivity.stopRepeatingTask();
                        isWhoViewedProfileFinished = true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong, please try again later(1).", Toast.LENGTH_SHORT).show();
            // Any parse or runtime failure on the first response ends the host activity. The
            // finished flag and the repeating task are left as they were.
            getActivity().finish();
        }
    }

    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {
        try {
            UserData mUserDataLocal;
            // Starts as an empty object. With no graphObject key it stays empty, the posts lookup
            // below throws, and the catch at the end only prints the trace.
            JSONObject mJsonObject = new JSONObject();
            if(mGraphResponse.getJSONObject().has("graphObject")){
                // A graphObject with no data key ends the method silently, leaving the list
                // already shown untouched.
                if(!mGraphResponse.getJSONObject().getJSONObject("graphObject").has("data")){
                    return;
                }else{
                    mJsonObject = mGraphResponse.getJSONObject().getJSONObject("graphObject").getJSONObject("data");
                }
            }

            Log.e("standardNextResponse Post Response", "Response:" + mJsonObject.getJSONObject("posts"));
            {
                Log.i("standardNextResponse", "gone in post data");
                if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {

                    JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");
                    // The stored user ID is read here only to be printed with the page's post
                    // count.
                    String loginUserid = new StorePref(getActivity()).getUserID();
                    System.out.println("LoginUserID: " + loginUserid + "Size of Post data:" + mArrayPostData.length());
                    for (int i = 0; i < mArrayPostData.length(); i++) {
                        // The reaction, comment and tag handling matches standardResponse. The
                        // stop-at-first-nameless rule applies to reactions and tags, and the skip
                        // rule applies to comment authors without a from object.
                        if (mArrayPostData.getJSONObject(i).has("reactions")) {
                            JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");
                            if (mJsonObjectReactions.getJSONArray("data").length() > 0) {
                                for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length(); j++) {
                                    if (mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name")) {
                                        mUserDataLocal = new UserData();
                                        mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                        mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));

                                        if (dataHashMap.containsKey(mUserDataLocal.getId())){
                                            dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount()+1);
                                        }else {
                                            dataHashMap.put(mUserDataLocal.getId(),mUserDataLocal);
                                        }

                                    } else {
                                        break;
                                    }
                                }
                            }
                        }

                        if (mArrayPostData.getJSONObject(i).has("comments")) {
                            JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                            if(mJsonObjectComments.getJSONArray("data").length() > 0){
                                JSONArray mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");
                                for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {
                                    JSONObject mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                    if (mJsonObjectDataFrom.has("from")) {
                                        mUserDataLocal = new UserData();
                                        mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                        mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));

                                        if (dataHashMap.containsKey(mUserDataLocal.getId())){
                                            dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount()+1);
                                        }else {
                                            dataHashMap.put(mUserDataLocal.getId(),mUserDataLocal);
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                        if (mArrayPostData.getJSONObject(i).has("with_tags")) {
                            JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");
                            if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {
                                for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length(); j++) {
                                    if (mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name")) {
                                        mUserDataLocal = new UserData();
                                        mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                        mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));

                                        if (dataHashMap.containsKey(mUserDataLocal.getId())){
                                            dataHashMap.get(mUserDataLocal.getId()).setReactionCount(dataHashMap.get(mUserDataLocal.getId()).getReactionCount()+1);
                                        }else {
                                            dataHashMap.put(mUserDataLocal.getId(),mUserDataLocal);
                                        }
                                        if(mArrayListFriends.size() == 300){
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Rebuild the list from the map so earlier entries are not listed twice
                    mArrayListFriends = new ArrayList<>();
                    for (Map.Entry<String, UserData> entry : dataHashMap.entrySet()) {
                        System.out.println("ID:" + entry.getKey() + " Name:" + entry.getValue().getName());
                        mArrayListFriends.add(entry.getValue());
                    }

                    // The sorted list covers every page merged so far, because dataHashMap is
                    // never cleared between the two callbacks.
                    Collections.sort(mArrayListFriends);
                    if(mArrayListFriends.size() == 0){
                        Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                        mLayoutNoUser.setVisibility(View.VISIBLE);
                    }else{
                        Log.i("standardNextResponse", "Total size of HashMap: " + dataHashMap.size());
                        // Replaces the first page's adapter with one built from the merged list.
                        mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListFriends));
                        mLayoutNoUser.setVisibility(View.GONE);
                    }
                } else {
                    Log.i("standardNextResponse", "No post data");
                    // Unlike standardResponse, an empty page here shows the toast but leaves the
                    // current list and layout visibility as they were.
                    Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Failures on a next page are only printed. The activity stays open, and neither the
            // task nor the finished flag is touched here.
            e.printStackTrace();
        }
    }


    @Override
    public void onDismissDialog() {
        // Called when the no-internet dialog closes, so the screen cannot stay open without a
        // connection.
        getActivity().finish();
    }

}
