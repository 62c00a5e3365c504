/*
 * Collects the people who reacted to, commented on or were listed in with_tags of the logged-in
 * user's Facebook feed posts, and shows them in a RecyclerView through LikesUserAdapter.
 * onCreateView checks connectivity and the stored user id, starts NavigationActivity's repeating
 * task, and sends a StandardFbRequest with this fragment as its callback. standardResponse then
 * parses the reply in three passes (reactions, comments, with_tags) into mArrayListFriends,
 * skipping the logged-in user and ids already present. Apart from the early return when detached
 * and the exception path, every path through standardResponse stops the repeating task and sets
 * isWhoLikesFinished. getPosts runs the same three passes on a "posts" reply fetched with a direct
 * GraphRequest and fills the same list.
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

import com.facebook.GraphRequest;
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
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces so that one instance can be handed to DialogValidation as
 * the dismiss listener and to StandardFbRequest as the result callback.
 */
public class WhoYouLikesFragment extends Fragment implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    LinearLayout mLayoutNoUser;

    /**
     * Set to false when the feed request starts. Set to true when standardResponse ends with an
     * empty response, a response without "feed", an empty feed, or a fully processed feed.
     */
    public boolean isWhoLikesFinished;

    /**
     * Shared result list filled by both standardResponse and the getPosts callback. Nothing here
     * clears it, so users from any earlier fill of this instance stay in it, count toward the size
     * limits in standardResponse and are matched by the duplicate check.
     */
    ArrayList<UserData> mArrayListFriends = new ArrayList<UserData>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.activity_second, null);

        mLayoutNoUser = (LinearLayout) view.findViewById(R.id.no_user_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_list);
        mRecyclerView = Utils.setRecyclerLinearLayout(getActivity(), mRecyclerView);

        if (Utils.isInternetConnected(getActivity())) {
            // With an empty stored user id no request is sent and the repeating task is not
            // started. isWhoLikesFinished keeps its current value, which is false on a new
            // instance.
            if (Global.mStorePref.getUserID().length() > 0) {
                // Cleared before the request goes out, so anything reading the flag sees loading
                // as in progress until standardResponse sets it back.
                isWhoLikesFinished = false;
                // The completing paths of standardResponse call
                // NavigationActivity.stopRepeatingTask to end what starts here.
                NavigationActivity.startRepeatingTask(getActivity().getResources().getString(R.string.who_you_likes));
                // Requests up to 200 feed posts, each with up to 300 reactions (id and name), up to
                // 300 commenters and its with_tags.
                StandardFbRequest mStandardFbRequest = new StandardFbRequest(WhoYouLikesFragment.this, "id,name,feed.since(-1900).limit(200){reactions.limit(300){id,name},comments.limit(300){from},with_tags}");
                mStandardFbRequest.isShowProgress(false);
                // This fragment was passed to the constructor as the OnRequestComplete callback,
                // and standardResponse below handles the reply.
                mStandardFbRequest.executeRequest(getActivity());
            }
            } else {
                // The dialog gets this fragment as its dismiss listener, so closing it runs
                // onDismissDialog and finishes the host activity.
                DialogValidation.showDialog(this,
                        getResources().getString(R.string.div_no_internet));
            }

        return view;
    }

    /**
     * Fetches the user's "posts" edge with a Graph API me-request. In the callback it adds
     * reactors, commenters and with_tags entries to mArrayListFriends with the same self and
     * duplicate checks as standardResponse, then sets the adapter. Its only size check is the 500
     * test in the reaction pass. It does not touch the empty-state layout, the repeating task or
     * isWhoLikesFinished.
     */
    private void getPosts() {
        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
        GraphRequest request = GraphRequest.newMeRequest(
                mSimpleFacebook.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getJSONObject throws JSONException when "posts" or its "data" array
                            // is missing. That exception goes to the catch at the end, which only
                            // prints the trace.
                            Log.e("onCompleted Post Response", "Response:" + object.getJSONObject("posts"));
                            Log.i("onCompleted", "gone in post data");
                            if (object.getJSONObject("posts").getJSONArray("data").length() > 0) {
                                JSONArray mArrayPostData = object.getJSONObject("posts").getJSONArray("data");
                                String loginUserid = new StorePref(getActivity()).getUserID();
                                System.out.println("LoginUserID: " + loginUserid + "Size of Post data:" + mArrayPostData.length());

                                for (int i = 0; i < mArrayPostData.length(); i++) {
                                    // In the reaction and tag passes, the first entry without a
                                    // "name" ends that post's entries. Later entries of the same
                                    // post are never read. A comment without "from" is skipped.
                                    if (mArrayPostData.getJSONObject(i).has("reactions")) {
                                        JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");
                                        if (mJsonObjectReactions.getJSONArray("data").length() > 0) {
                                            for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length(); j++) {
                                                if (mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name")) {
                                                    UserData mUserDataLocal = new UserData();
                                                    mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                                    mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));

                                                    // The logged-in user and users already in the list are skipped
                                                    boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                    for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                            isCommon = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isCommon) {
                                                        mArrayListFriends.add(mUserDataLocal);
                                                    }
                                                    // Reached only after an entry with a name. When the
                                                    // list holds exactly 500 at that moment, the rest of
                                                    // this post's reactions are skipped. The outer loop
                                                    // still moves on to the next post, and the comment
                                                    // and tag passes add users with no limit.
                                                    if (mArrayListFriends.size() == 500) {
                                                        break;
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Second pass over the same posts. All reaction users come first
                                // in the list, then commenters, then tagged users, each group in
                                // post order.
                                for (int i = 0; i < mArrayPostData.length(); i++) {

                                    if (mArrayPostData.getJSONObject(i).has("comments")) {
                                        JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                                        if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                                            for (int j = 0; j < mJsonObjectComments.getJSONArray("data").length(); j++) {
                                                if (mJsonObjectComments.getJSONArray("data").getJSONObject(j).has("from")) {
                                                    UserData mUserDataLocal = new UserData();
                                                    mUserDataLocal.setId(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("id"));
                                                    mUserDataLocal.setName(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("name"));


                                                    boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                    for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                            isCommon = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isCommon) {
                                                        mArrayListFriends.add(mUserDataLocal);
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Third pass. As in the reaction pass, a with_tags entry without
                                // "name" ends that post's tags.
                                for (int i = 0; i < mArrayPostData.length(); i++) {
                                    if (mArrayPostData.getJSONObject(i).has("with_tags")) {
                                        JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");
                                        if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {
                                            for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length(); j++) {
                                                if (mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name")) {
                                                    UserData mUserDataLocal = new UserData();
                                                    mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                                    mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));

                                                    boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                    for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                        if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                            isCommon = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!isCommon) {
                                                        mArrayListFriends.add(mUserDataLocal);
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }


                                // Set only when "posts.data" is non-empty. An empty array just
                                // logs and leaves the RecyclerView as it was.
                                mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListFriends));
                            } else {
                                Log.i("onCompleted", "No post data");
                            }
                        } catch (JSONException e) {
                            // A parse error keeps in the list whatever users were added before it,
                            // and no adapter is set.
                            e.printStackTrace();
                        }
                    }
                });

        // set Fields what we need to get in response data from fb
        Bundle parameters = new Bundle();
        // Set the fields we want in result
        parameters.putString("fields", "id,name,posts.since(-1900){reactions.limit(300){id,name},comments.limit(300){from,created_time},with_tags}");
        // The fields string asks for each post's reactions (id and name, up to 300), comments
        // (author and created_time, up to 300) and with_tags.
        request.setParameters(parameters);
        // Returns at once; the callback above runs when the reply arrives.
        request.executeAsync();
    }

    @Override
    public void onDismissDialog() {
        // Closes the host activity. The no-internet dialog in onCreateView is the only dialog this
        // fragment shows with itself as listener.
        getActivity().finish();
    }

    /**
     * Turns the feed reply into the user list. A reply that is empty or lacks "feed" shows
     * mLayoutNoUser, and an empty feed also shows a toast. Otherwise the three passes fill
     * mArrayListFriends, and either the adapter or the empty layout is shown depending on the
     * result.
     */
    @Override
    public void standardResponse(String response) {
        // A response that arrives after the fragment has left its activity has no screen to fill.
        if (getActivity() == null) {
            return;
        }
        try {
            Log.e("standardResponse", "WhoYouLikesFragment Response:" + response);

            // A null response throws at length() and is handled by the catch at the end.
            if (response.length() == 0) {
                mLayoutNoUser.setVisibility(View.VISIBLE);

                NavigationActivity.stopRepeatingTask();
                isWhoLikesFinished = true;
            } else {
                // Text that is not a JSON object makes this constructor throw JSONException. The
                // catch turns that into a toast and finishes the activity.
                JSONObject mJsonObject = new JSONObject(response);
                // has only checks that the key exists. A "feed" value that is not an object
                // holding a "data" array throws in the next step and ends in the catch.
                if (!mJsonObject.has("feed")) {
                    mLayoutNoUser.setVisibility(View.VISIBLE);

                    NavigationActivity.stopRepeatingTask();
                    isWhoLikesFinished = true;
                } else {
                    Log.e("onCompleted Post Response", "Response:" + mJsonObject.getJSONObject("feed"));
                    // An empty "data" array shows a toast and the empty-state layout, and ends
                    // loading.
                    if (mJsonObject.getJSONObject("feed").getJSONArray("data").length() > 0) {
                        JSONArray mArrayPostData = mJsonObject.getJSONObject("feed").getJSONArray("data");
                        // Read from a fresh StorePref. The ids are compared ignoring case, so the
                        // logged-in user is never listed.
                        String loginUserid = new StorePref(getActivity()).getUserID();
                        System.out.println("LoginUserID: " + loginUserid + "Size of Post data:" + mArrayPostData.length());

                        // Reaction pass. After all three passes the list is ordered by source:
                        // reaction users first, then commenters, then tagged users.
                        for (int i = 0; i < mArrayPostData.length(); i++) {
                            // The cap is tested once per post, before its reactions are read, and
                            // not inside the inner loop, so one post can push the list past 293.
                            // Example: with 292 users and a post carrying 300 new named reactors,
                            // all 300 are added, giving 592, and every later post is skipped.
                            if (mArrayListFriends.size() < 293) {
                                // For reactions like(id,name)
                                if (mArrayPostData.getJSONObject(i).has("reactions")) {
                                    Log.i("onCompleted", "Gone in reactions: ");
                                    JSONObject mJsonObjectReactions = mArrayPostData.getJSONObject(i).getJSONObject("reactions");
                                    if (mJsonObjectReactions.getJSONArray("data").length() > 0) {
                                        Log.i("onCompleted", "Gone in reactions Data:" + mJsonObjectReactions.getJSONArray("data").length());
                                        for (int j = 0; j < mJsonObjectReactions.getJSONArray("data").length(); j++) {
                                            if (mJsonObjectReactions.getJSONArray("data").getJSONObject(j).has("name")) {
                                                UserData mUserDataLocal = new UserData();
                                                mUserDataLocal.setId(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("id"));
                                                mUserDataLocal.setName(mJsonObjectReactions.getJSONArray("data").getJSONObject(j).getString("name"));
                                                // The logged-in user and users already in the list are skipped
                                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                // A linear scan of the whole list for each entry.
                                                // Ids compare ignoring case, so "Ab1" and "ab1"
                                                // count as one user.
                                                for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                        isCommon = true;
                                                        break;
                                                    }
                                                }
                                                if (!isCommon) {
                                                    mArrayListFriends.add(mUserDataLocal);
                                                }
                                            } else {
                                                // The first reaction without a "name" ends this
                                                // post's reactions; its later entries are not read.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                        // This pass reads every post with no size check before it. A post
                        // contributes only if it carries a "comments" object with authors in "from".
                        for (int i = 0; i < mArrayPostData.length(); i++) {

                            // For comments like(id,name)
                            if (mArrayPostData.getJSONObject(i).has("comments")) {
                                Log.i("onCompleted", "Gone in comments");


                                JSONObject mJsonObjectComments = mArrayPostData.getJSONObject(i).getJSONObject("comments");
                                Log.i("onCompleted", "Gone in comments Size: " + mJsonObjectComments.getJSONArray("data").length());
                                if (mJsonObjectComments.getJSONArray("data").length() > 0) {
                                    for (int j = 0; j < mJsonObjectComments.getJSONArray("data").length(); j++) {
                                        // Commenters come from each comment's "from" object. Both
                                        // its "id" and "name" must be present, or getString throws
                                        // and the whole response goes to the catch.
                                        if (mJsonObjectComments.getJSONArray("data").getJSONObject(j).has("from")) {
                                            UserData mUserDataLocal = new UserData();
                                            mUserDataLocal.setId(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("id"));
                                            mUserDataLocal.setName(mJsonObjectComments.getJSONArray("data").getJSONObject(j).getJSONObject("from").getString("name"));

                                            boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                            for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                    isCommon = true;
                                                    break;
                                                }
                                            }
                                            if (!isCommon) {
                                                mArrayListFriends.add(mUserDataLocal);
                                            }
                                            // Tested after each comment that has a "from". It ends
                                            // only this post's comments, and only when the size is
                                            // exactly 300. Example: at 298, two new commenters
                                            // make 300 and the loop stops. On the next post the
                                            // first new commenter makes 301, no later entry
                                            // matches 300 again, and the pass keeps adding.
                                            if (mArrayListFriends.size() == 300) {
                                                break;
                                            }
                                        } else {
                                            // Skips a comment without an author; this has the same
                                            // effect as falling through to the next j.
                                            continue;
                                        }
                                    }
                                }
                            }

                        }


                        for (int i = 0; i < mArrayPostData.length(); i++) {
                            // The tag pass reads a post only while the list is under 283. As with
                            // reactions, one post can carry the list past that.
                            if (mArrayListFriends.size() < 283) {
                                // For with_tags like(id,name)
                                if (mArrayPostData.getJSONObject(i).has("with_tags")) {
                                    Log.i("onCompleted", "Gone in with_tags: ");

                                    JSONObject mJsonObjectWithTags = mArrayPostData.getJSONObject(i).getJSONObject("with_tags");
                                    if (mJsonObjectWithTags.getJSONArray("data").length() > 0) {
                                        Log.i("onCompleted", "Gone in with_tags Size: " + mJsonObjectWithTags.getJSONArray("data").length());
                                        for (int j = 0; j < mJsonObjectWithTags.getJSONArray("data").length(); j++) {
                                            if (mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).has("name")) {
                                                UserData mUserDataLocal = new UserData();
                                                mUserDataLocal.setId(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("id"));
                                                mUserDataLocal.setName(mJsonObjectWithTags.getJSONArray("data").getJSONObject(j).getString("name"));

                                                boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);
                                                for (int c = 0; c < mArrayListFriends.size(); c++) {
                                                    if (mArrayListFriends.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                                        isCommon = true;
                                                        break;
                                                    }
                                                }
                                                if (!isCommon) {
                                                    mArrayListFriends.add(mUserDataLocal);
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Checked after each post read under the 283 test, whether or not
                                // it had tags. Only an exact size of 257 stops the whole tag pass.
                                // Example: 250 users plus 7 new tagged users gives 257, and no
                                // later post is read. 250 plus 10 gives 260, and the pass goes on
                                // to the next post.
                                if (mArrayListFriends.size() == 257) {
                                    break;
                                }
                            }
                        }
                        // The size is zero only when no post yielded a user other than the
                        // logged-in one and the list held nothing beforehand, since it is never
                        // cleared.
                        if (mArrayListFriends.size() == 0) {
                            Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                            mLayoutNoUser.setVisibility(View.VISIBLE);
                        } else {
                            mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListFriends));
                            mLayoutNoUser.setVisibility(View.GONE);
                        }
                        // Reached after either branch above, so loading ends whether or not users
                        // were found.
                        NavigationActivity.stopRepeatingTask();
                        isWhoLikesFinished = true;

                    } else {
                        Log.i("onCompleted", "No post data");
                        Toast.makeText(getActivity(), "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                        mLayoutNoUser.setVisibility(View.VISIBLE);
                        NavigationActivity.stopRepeatingTask();
                        isWhoLikesFinished = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or view work ends here, including a missing "id" or
            // "name". The trace is printed, a toast is shown and the host activity is finished.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong, please try again later(4).", Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }


    }

    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {

    }
}
