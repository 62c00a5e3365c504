/*
 * Builds a screen listing the people who commented on the logged-in user's posts. onCreateView
 * inflates the list layout and, when online with a stored user id, starts the activity's repeating
 * task and sends a Graph request through StandardFbRequest with this fragment as the callback.
 * standardResponse then walks posts, their comments and each comment's "from" object, collects
 * commenters other than the user without repeats, and shows them through LikesUserAdapter. Each
 * normal end of that work calls stopRepeatingTask and sets isCommentFinished.
 * facebookOfflineComments builds the same list from the response held in Utils.response instead of
 * a new request.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the no-internet dialog listener and the request callback, so the request it starts
 * in onCreateView reports back to standardResponse on this instance.
 */
public class TopCommentersFragment extends Fragment implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    LinearLayout mLayoutNoUser;
    /**
     * Public flag that is false while the request is pending and true once standardResponse
     * reaches any non-exception outcome; it stays false if no user id is stored, because no
     * request is sent then.
     */
    public boolean isCommentFinished;
    /**
     * Lives as long as the fragment instance, so names from an earlier response stay in it and
     * later duplicate checks compare against them too.
     */
    ArrayList<UserData> mArrayListCommenters = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent; the container passed in is not used.
        final View view = View.inflate(getActivity(), R.layout.activity_second, null);

        mLayoutNoUser = (LinearLayout) view.findViewById(R.id.no_user_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_list);
        mRecyclerView = Utils.setRecyclerLinearLayout(getActivity(), mRecyclerView);

        // Without a connection no request is sent and only the dialog is shown; dismissing it
        // finishes the activity through onDismissDialog.
        if (Utils.isInternetConnected(getActivity())) {
            // An empty stored user id skips the request, which leaves the list empty and the
            // repeating task never started.
            if (Global.mStorePref.getUserID().length() > 0) {
                isCommentFinished = false;
                NavigationActivity.startRepeatingTask(getActivity().getResources().getString(R.string.top_commenters));

                // Graph field string: the profile id and name plus posts, each with its comments,
                // and from each comment only the "from" author.
                String requestFields = "id,name,posts.limit(500).since(-2900){comments.limit(500){from}}";
                StandardFbRequest mStandardFbRequest = new StandardFbRequest(this, requestFields);
                mStandardFbRequest.isShowProgress(false);

                // Runs asynchronously; the result arrives later in standardResponse, which is why
                // the view is returned right away with an empty list.
                mStandardFbRequest.executeRequest(getActivity());
            }
        } else {
            DialogValidation.showDialog(this, getResources().getString(R.string.div_no_internet));
        }
        return view;
    }


    /**
     * Parses the response held in Utils.response and adds one entry per comment that has a "from"
     * object. It does no duplicate or logged-in-user check, so someone with three comments appears
     * three times, and it does not touch the empty-state layout, the repeating task or the
     * finished flag. A JSONException, for example when "posts" or "data" is missing, is only
     * printed.
     */
    public void facebookOfflineComments() {
        try {
            JSONObject object = new JSONObject(String.valueOf(Utils.response));
            Log.e("onCompleted Post Response", "Response:" + object.getJSONObject("posts"));
            Log.i("onCompleted", "gone in post data");
            // An empty posts array sets no adapter, so the list keeps whatever it showed before.
            if (object.getJSONObject("posts").getJSONArray("data").length() > 0) {
                JSONArray mArrayPostData = object.getJSONObject("posts").getJSONArray("data");
                System.out.println("Size of Post data:"+mArrayPostData.length());
                for (int i = 0; i < mArrayPostData.length(); i++) {
                    if (mArrayPostData.getJSONObject(i).has("comments")) {
                        JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                            JSONArray mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");

                            for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {
                                // The cast assumes every element of the comments array is a JSON
                                // object.
                                JSONObject mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                System.err.println("in mJsonObjectDataFrom  loop:" +mJsonObjectDataFrom);
                                if (mJsonObjectDataFrom.has("from")) {
                                    UserData mUserDataLocal = new UserData();
                                    mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                    mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));
                                    mArrayListCommenters.add(mUserDataLocal);
                                } else {
                                    // A comment without "from" is skipped; the post's remaining
                                    // comments and the next post are still read.
                                    continue;
                                }
                            }
                        }
                    }
                }
                // The adapter receives the shared field list, so entries from any earlier parse
                // are shown as well.
                mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListCommenters));
            } else {
                Log.i("onCompleted", "No post data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDismissDialog() {
        // Called when the no-internet dialog closes; the whole activity is ended, not just this
        // fragment.
        getActivity().finish();
    }

    /**
     * Request callback. An empty response, a body without "posts" or a posts array with no entries
     * all show the no-user layout. Otherwise each comment's "from" author is added once, in
     * first-seen order. For example, comments from ids A, B, A with a logged-in id of B give the
     * list [A]. All four of these outcomes stop the repeating task and set isCommentFinished.
     */
    @Override
    public void standardResponse(String response) {
        // A response that arrives after the fragment has left its activity has no screen to fill.
        if (getActivity() == null) {
            return;
        }
        try {
            Log.e("standardResponse", "TopCommentersFragment Response:" + response);
            // An empty string is treated as "nothing found" rather than passed to the JSON parser.
            if (response.length() == 0) {
                mLayoutNoUser.setVisibility(View.VISIBLE);
                NavigationActivity.stopRepeatingTask();
                isCommentFinished = true;
            } else {
                JSONObject mJsonObject = new JSONObject(response);
                if (!mJsonObject.has("posts")) {
                    mLayoutNoUser.setVisibility(View.VISIBLE);
                    NavigationActivity.stopRepeatingTask();
                    isCommentFinished = true;
                } else {
                    Log.e("standardResponse", "Response:" + mJsonObject.getJSONObject("posts"));
                    // Reading "data" throws JSONException when "posts" lacks it; that lands in the
                    // catch block, which finishes the activity.
                    if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {
                        JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");
                        System.out.println("Size of Post data:" + mArrayPostData.length());
                        for (int i = 0; i < mArrayPostData.length(); i++) {
                            if (mArrayPostData.getJSONObject(i).has("comments")) {
                                JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                                if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                                    JSONArray mJsonArrayCommentsData = mJsonObjectComments.getJSONArray("data");

                                    for (int j = 0; j < mJsonArrayCommentsData.length(); j++) {
                                        JSONObject mJsonObjectDataFrom = (JSONObject) mJsonArrayCommentsData.get(j);
                                        // A new StorePref is created for every comment to read the
                                        // logged-in id; the id is compared ignoring case.
                                        String loginUserid = new StorePref(getActivity()).getUserID();
                                        if (mJsonObjectDataFrom.has("from")) {
                                            UserData mUserDataLocal = new UserData();
                                            mUserDataLocal.setName(mJsonObjectDataFrom.getJSONObject("from").getString("name"));
                                            mUserDataLocal.setId(mJsonObjectDataFrom.getJSONObject("from").getString("id"));
                                            // skip the logged-in user and anyone already listed
                                            boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);

                                            // Linear scan over the list built so far, so checking
                                            // n comments costs about n squared comparisons.
                                            for (int c = 0; c < mArrayListCommenters.size(); c++) {
                                                if (mArrayListCommenters.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                    isCommon = true;
                                                    break;
                                                }
                                            }
                                            if (!isCommon) {
                                                mArrayListCommenters.add(mUserDataLocal);
                                            }
                                        } else {
                                            // A comment without "from" is skipped; the rest of
                                            // this post's comments and later posts are still
                                            // processed.
                                            continue;
                                        }
                                    }
                                }
                            }
                        }

                        // Posts can exist while every comment is skipped as missing a "from", from
                        // the user or a repeat; in that case the empty state is shown instead of
                        // an empty adapter.
                        if (mArrayListCommenters.size() == 0) {
                            Toast.makeText(getActivity(), "Sorry! no one has commented on your post.", Toast.LENGTH_SHORT).show();
                            mLayoutNoUser.setVisibility(View.VISIBLE);
                        } else {
                            mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListCommenters));
                            mLayoutNoUser.setVisibility(View.GONE);
                        }
                        // Stopping the task and setting the flag come after the list is settled,
                        // so anything that reads the flag sees the final state of the list.
                        NavigationActivity.stopRepeatingTask();
                        isCommentFinished = true;
                    } else {
                        // A "posts" object whose "data" array is empty is treated as having no
                        // commenters.
                        Log.i("onCompleted", "No post data");
                        Toast.makeText(getActivity(), "Sorry! you don't have top commenters now.", Toast.LENGTH_SHORT).show();
                        mLayoutNoUser.setVisibility(View.VISIBLE);
                        NavigationActivity.stopRepeatingTask();
                        isCommentFinished = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or cast error ends the activity after the toast; this path neither stops
            // the repeating task nor sets the flag.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong, please try again later(3).", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Left empty, so only the single response passed to standardResponse is used.
     */
    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {
    }
}
