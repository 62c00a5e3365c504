/*
 * Sends a Graph API "me" request for a caller-given field list and delivers the results to a host
 * Activity or Fragment that implements OnRequestComplete. executeRequest runs asynchronously and
 * stores the response so a later page can be requested from it. executeNextPage follows that
 * response's next-page link synchronously and passes the raw response back. Both methods show a
 * non-cancelable progress dialog when the device is online and isShow is true. The dialog is
 * closed in the completion callback, or when there is no next page.
 */
package com.torletor.analyzer.facebookanalyzer.apputils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.torletor.analyzer.facebookanalyzer.R;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONObject;

/**
 * Fb request for the requested fields of the current user, with paging support.
 */

public class StandardFbRequest
{
    /**
     * Sent as the Graph "fields" parameter, a comma-separated list of fields to return.
     */
    private String arguments = "";
    OnRequestComplete mRequestCompleteCaller;
    ProgressDialog pDialog = null;
    SimpleFacebook mSimpleFacebook;

    /**
     * Set only when a request returns a non-null JSON object. The host reads it through the getter
     * to pass into executeNextPage.
     */
    GraphResponse mGraphResponseNextPage;

    /**
     * Defaults to true, so progress is shown unless isShowProgress(false) is called first.
     */
    boolean isShow = true;

    public StandardFbRequest(Activity mActivity, String arguments)
    {
        // Throws ClassCastException when the Activity does not implement OnRequestComplete.
        mRequestCompleteCaller = (OnRequestComplete) mActivity;
        mSimpleFacebook = SimpleFacebook.getInstance(mActivity);
        this.arguments = arguments;
    }

    public StandardFbRequest(Fragment mFragment, String args)
    {
        mRequestCompleteCaller = (OnRequestComplete) mFragment;
        mSimpleFacebook = SimpleFacebook.getInstance(mFragment.getActivity());
        this.arguments = args;
    }

    public void isShowProgress(boolean b)
    {
        isShow = b;
    }


    public GraphResponse getmGraphResponseNextPage()
    {
        return mGraphResponseNextPage;
    }

    /**
     * Method to request data from server
     */
    public void executeRequest(Activity mActivity)
    {

        // When offline, the no-internet dialog is shown, but the request below is built and sent
        // in both branches.
        if (Utils.isInternetConnected(mActivity))
        {
            pDialog = new ProgressDialog(mActivity);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

            if (isShow) {
                pDialog.show();
            }

        }else {
            DialogValidation.showDialog(mActivity, mActivity.getResources().getString(R.string.div_no_internet));
        }

        GraphRequest request = GraphRequest.newMeRequest
                (
                        mSimpleFacebook.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback()
                        {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse mGraphResponse)
                            {


                                // The null check covers a first call made while offline, when no
                                // progress dialog was created.
                                if (pDialog != null && pDialog.isShowing())
                                    pDialog.dismiss();

                                Log.w("StandardFbRequest", "executeRequest->Response: " + object);
                                Log.w("StandardFbRequest", "executeRequest->mGraphResponse: " + mGraphResponse);

                                // A null JSON object reaches the caller as an empty string.
                                if (object != null)
                                {
                                    mGraphResponseNextPage=mGraphResponse;
                                    mRequestCompleteCaller.standardResponse(object.toString());
                                }else
                                {
                                    mRequestCompleteCaller.standardResponse("");
                                }
                            }
                        }
                );
        // The field list goes out as the "fields" query parameter of the me request.
        Bundle parameters = new Bundle();
        parameters.putString("fields", arguments);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Requests the next page of the given response synchronously.
     */
    public void executeNextPage(Activity mActivity,GraphResponse lastGraphResponse)
    {


        if (Utils.isInternetConnected(mActivity))
        {
            pDialog = new ProgressDialog(mActivity);
            pDialog.setMessage("Loading Next page...");
            pDialog.setCancelable(false);

            if (isShow) {
                pDialog.show();
            }

        }else {
            DialogValidation.showDialog(mActivity, mActivity.getResources().getString(R.string.div_no_internet));
        }

        // Returns null when the response carries no next-page link, which the else branch handles.
        GraphRequest nextResultsRequests = lastGraphResponse.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

        Log.e("StandardFbRequest", "executeNextPage->lastGraphResponse:: " + lastGraphResponse.getJSONObject());
        Log.e("StandardFbRequest", "executeNextPage->nextResultsRequests:: " + nextResultsRequests);

        if (nextResultsRequests != null)
        {

            nextResultsRequests.setCallback(
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response)
                        {

                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();


                            Log.e("StandardFbRequest", "executeNextPage->Response:: " + response);

                            mRequestCompleteCaller.standardNextResponse(response);

                        }
                    }
            );
            // executeAndWait blocks the calling thread until the response and callback have run.
            // Android rejects network work on the main thread, so this must be called off it.
            nextResultsRequests.executeAndWait();

        } else {
            Log.e("StandardFbRequest", "executeNextPage->nextResultsRequests is null");

            // With no next page, the progress dialog is closed and standardNextResponse is not
            // called.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        }
    }


    /**
     * To get Response from server
     */
    public interface OnRequestComplete
    {
        /**
         * @param response is the json object as a string, or empty when there is none
         */

        void standardResponse(String response);
        /**
         * Receives the next page as the unparsed GraphResponse, including any error it carries.
         */
        void standardNextResponse(GraphResponse response);

    }
}
