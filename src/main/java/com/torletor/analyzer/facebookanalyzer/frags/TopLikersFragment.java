/*
 * Builds a screen listing the people who liked the logged-in user's posts. onCreateView inflates
 * the list layout and, when online with a stored user id, starts the activity's repeating task and
 * asks StandardFbRequest for posts with their likes, with this fragment as the callback.
 * standardResponse reads each post's "likes" data, keeps each liker once while leaving out the
 * user, and shows the list through LikesUserAdapter. The public isLikeFinished flag is set when
 * that work ends.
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
import com.torletor.analyzer.facebookanalyzer.apputils.Utils;
import com.torletor.analyzer.facebookanalyzer.datamodel.UserData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the dialog listener and request callback so both no-internet handling and the Graph
 * result come back to this instance.
 */
public class TopLikersFragment extends Fragment implements DialogValidation.OnDialogValidationDismiss, StandardFbRequest.OnRequestComplete {
    RecyclerView mRecyclerView;
    LinearLayout mLayoutNoUser;
    /**
     * Reset to false before each request and set to true by every non-exception outcome of
     * standardResponse.
     */
    public boolean isLikeFinished = false;
    /**
     * Kept for the fragment's lifetime, so later responses are de-duplicated against earlier
     * entries as well.
     */
    ArrayList<UserData> mArrayListLikers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = View.inflate(getActivity(), R.layout.activity_second, null);

        mLayoutNoUser = (LinearLayout) view.findViewById(R.id.no_user_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.user_list);
        mRecyclerView = Utils.setRecyclerLinearLayout(getActivity(), mRecyclerView);

        if (Utils.isInternetConnected(getActivity())) {
            if (Global.mStorePref.getUserID().length() > 0) {
                isLikeFinished = false;
                NavigationActivity.startRepeatingTask(getActivity().getResources().getString(R.string.top_likers));

                // Field string requesting the profile id and name plus posts with their likes;
                // each like entry is then read for "id" and "name".
                String requestFields = "id,name,posts.limit(500).since(-2900){likes.limit(500)}";
                StandardFbRequest mStandardFbRequest = new StandardFbRequest(this, requestFields);
                mStandardFbRequest.isShowProgress(false);

                mStandardFbRequest.executeRequest(getActivity());
            }

        } else {
            DialogValidation.showDialog(this, getResources().getString(R.string.div_no_internet));
        }

        return view;
    }

    /**
     * Ends the activity when the no-internet dialog is dismissed.
     */
    @Override
    public void onDismissDialog() {
        getActivity().finish();
    }

    /**
     * Same flow as the commenters screen, but over each post's "likes" array. Likes entries are
     * read directly for "id" and "name" with getString, so a like that lacks either field throws
     * and ends the activity through the catch block.
     */
    @Override
    public void standardResponse(String response) {
        // A response that arrives after the fragment has left its activity has no screen to fill.
        if (getActivity() == null) {
            return;
        }
        try {
            Log.e("standardResponse", "TopLikersFragment Response:" + response);
            // An empty response skips parsing and shows the no-user layout.
            if (response.length() == 0) {
                mLayoutNoUser.setVisibility(View.VISIBLE);
                NavigationActivity.stopRepeatingTask();
                isLikeFinished = true;
            } else {
                JSONObject mJsonObject = new JSONObject(response);
                if (!mJsonObject.has("posts")) {
                    mLayoutNoUser.setVisibility(View.VISIBLE);
                    NavigationActivity.stopRepeatingTask();
                    isLikeFinished = true;
                } else if (mJsonObject.getJSONObject("posts").getJSONArray("data").length() > 0) {
                    JSONArray mArrayPostData = mJsonObject.getJSONObject("posts").getJSONArray("data");
                    System.out.println("Size of Post data:" + mArrayPostData.length());
                    for (int i = 0; i < mArrayPostData.length(); i++) {
                        // Posts without a "likes" key are skipped; posts that have one are read.
                        if (mArrayPostData.getJSONObject(i).has("likes")) {
                            JSONObject mJsonObjectLikes = mArrayPostData.getJSONObject(i).getJSONObject("likes");
                            if (mJsonObjectLikes.getJSONArray("data").length() > 0) {
                                // Read once per post from the global preferences, unlike the
                                // commenters screen, which reads it for every comment.
                                String loginUserid = Global.mStorePref.getUserID();
                                for (int j = 0; j < mJsonObjectLikes.getJSONArray("data").length(); j++) {
                                    UserData mUserDataLocal = new UserData();
                                    mUserDataLocal.setId(mJsonObjectLikes.getJSONArray("data").getJSONObject(j).getString("id"));
                                    mUserDataLocal.setName(mJsonObjectLikes.getJSONArray("data").getJSONObject(j).getString("name"));

                                    // skip the logged-in user and anyone already listed
                                    boolean isCommon = mUserDataLocal.getId().equalsIgnoreCase(loginUserid);

                                    // Example: likes from ids X, Y, X with a logged-in id of Y
                                    // leave the list as [X], because Y matches the user and the
                                    // second X matches an existing entry.
                                    for (int c = 0; c < mArrayListLikers.size(); c++) {
                                        if (mArrayListLikers.get(c).getId().equalsIgnoreCase(mUserDataLocal.getId())) {
                                            isCommon = true;
                                            break;
                                        }
                                    }

                                    if (!isCommon) {
                                        mArrayListLikers.add(mUserDataLocal);
                                    }
                                }

                            }

                        }

                    }

                    // An empty list after the scan means every like was the user's own or a
                    // repeat, or no post had likes.
                    if (mArrayListLikers.size() == 0) {
                        Toast.makeText(getActivity(), "Sorry! no one has liked on your post.", Toast.LENGTH_SHORT).show();
                        mLayoutNoUser.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setAdapter(new LikesUserAdapter(getActivity(), mArrayListLikers));
                        mLayoutNoUser.setVisibility(View.GONE);
                    }

                    // Runs for both the empty and the filled list, so the task stops once the
                    // outcome is shown.
                    NavigationActivity.stopRepeatingTask();
                    isLikeFinished = true;
                } else {
                    Log.i("onCompleted", "No post data");
                    Toast.makeText(getActivity(), "Sorry! you don't have top likers now.", Toast.LENGTH_SHORT).show();
                    mLayoutNoUser.setVisibility(View.VISIBLE);
                    NavigationActivity.stopRepeatingTask();
                    isLikeFinished = true;
                }
            }
        } catch (Exception e) {
            // Any failure ends the activity; the repeating task is not stopped and the flag stays
            // false on this path.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong, please try again later(2).", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Left empty, so no further responses are handled here.
     */
    @Override
    public void standardNextResponse(GraphResponse mGraphResponse) {
    }
}
