/*
 * Shows a numbered list of users, each row with a name and a Graph API profile picture loaded
 * through Glide. Rows at positions 0–4 show a rate-the-app prompt instead until a stored rate flag
 * is set, and positions 5–9 show a share prompt until a share flag is set. Both flags are read
 * from Global.mStorePref each time a row is bound. Tapping a prompt sets its flag and calls
 * notifyDataSetChanged, so every row is bound again and the unlocked rows switch to user data. The
 * share prompt only publishes once the rate flag is already set.
 */
package com.torletor.analyzer.facebookanalyzer.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torletor.analyzer.facebookanalyzer.Global;
import com.torletor.analyzer.facebookanalyzer.R;
import com.torletor.analyzer.facebookanalyzer.datamodel.UserData;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;

public class LikesUserAdapter extends RecyclerView.Adapter<LikesUserAdapter.LikesViewHolder>
{

    /**
     * The constructor replaces this empty list with its argument. It calls size() on that argument
     * first, so a null list throws there.
     */
    ArrayList<UserData> mListUserData=new ArrayList<>();
    /**
     * The Activity supplies resources, starts the store intents, scopes Glide loads and provides
     * the SimpleFacebook instance.
     */
    Activity mActivity;


    public LikesUserAdapter(Activity mActivity, ArrayList<UserData> mListData)
    {
        this.mActivity = mActivity;
        this.mListUserData=mListData;

        System.out.println("LikesUserAdapter: Size: "+mListData.size());

    }

    @Override
    public LikesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View mView=LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_likes_user,parent,false);
        LikesViewHolder mLikesViewHolder=new LikesViewHolder(mView);
        return mLikesViewHolder;
    }




    @Override
    public void onBindViewHolder(LikesViewHolder holder_new, final int position)
    {
        // The first five rows stay locked until the app is rated, the next five until it is shared
        if(position<5)
        {
            if(Global.mStorePref.isRateApp())
                showUser(holder_new,position);
            else
                loadRateRecords(holder_new,position);
        }else
        if(position>4 && position<10)
        {
            if(Global.mStorePref.isShareApp())
                showUser(holder_new,position);
            else
                loadShareRecords(holder_new,position);
        }else
        {
            // Rows from position 10 on are never locked.
            showUser(holder_new,position);
        }

    }


    private void loadRateRecords(final LikesViewHolder holder_new, final int position)
    {
        // Row numbers are 1-based, so position 0 shows "1".
        holder_new.mTextViewNumber.setText(""+(position+1));
        holder_new.mTextViewName.setText(mActivity.getResources().getString(R.string.rate_app));
        holder_new.mImageViewProfile.setImageResource(R.drawable.img_rate);
        // The listener is set on every bind because a recycled holder keeps whatever listener its
        // previous row had.
        holder_new.mLayoutMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    mActivity.startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                }

                // notifyDataSetChanged has to run on the UI thread.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The flag is set once the store intent has been started, whatever the
                        // user then does there. The full rebind turns positions 0–4 into user
                        // rows.
                        Global.mStorePref.setRateApp(true);
                        notifyDataSetChanged();
                    }
                });


            }
        });
    }

    private void loadShareRecords(final LikesViewHolder holder_new, final int position)
    {
        holder_new.mTextViewNumber.setText(""+(position+1));
        holder_new.mTextViewName.setText(mActivity.getResources().getString(R.string.share_app));
        holder_new.mImageViewProfile.setImageResource(R.drawable.img_share);
        holder_new.mLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing is only offered after the rate flag is set. Before that, a toast with
                // the share message is shown instead.
                if(Global.mStorePref.isRateApp())
                {

                        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(mActivity);
                        Feed mFeed = new Feed.Builder()
                                .setMessage(mActivity.getResources().getString(R.string.app_name))
                                .setName(mActivity.getResources().getString(R.string.app_name))
                                .setDescription("The Simple Facebook library project makes the life much easier by coding less code for being able to login, publish feeds and open graph stories, invite friends and more.")
                                .setPicture("https://raw.github.com/sromku/android-simple-facebook/master/Refs/android_facebook_sdk_logo.png")
                                .setLink("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())
                                .build();

                        mSimpleFacebook.publish(mFeed, true, new OnPublishListener()
                        {
                            @Override
                            public void onComplete(String response)
                            {
                                // Only onComplete is overridden, so the share rows unlock only
                                // after a publish completes.
                                super.onComplete(response);
                                Global.mStorePref.setShareApp(true);
                                notifyDataSetChanged();
                            }
                        });
                }else
                {
                    Toast.makeText(mActivity,mActivity.getResources().getString(R.string.share_app_msg),Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * position indexes mListUserData directly, so locked prompt rows still use up list positions.
     * The list must hold an entry at each bound position.
     */
    private void showUser(LikesViewHolder holder_new, final int position)
    {
        int num=position+1;
        holder_new.mTextViewNumber.setText(""+num);
        holder_new.mTextViewName.setText(mListUserData.get(position).getName());
        String uri="https://graph.facebook.com/"+mListUserData.get(position).getId()+"/picture?type=large";
        // The placeholder image shows until the picture loads, or stays if the load fails.
        Glide.with(mActivity).load(uri).apply(new RequestOptions().placeholder(R.drawable.img_user)).into(holder_new.mImageViewProfile);

        holder_new.mLayoutMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position captured at bind time selects which name the toast shows.
                Toast.makeText(mActivity,"Name: "+mListUserData.get(position).getName(),Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mListUserData == null ? 0 : mListUserData.size();
    }

    /**
     * Looks up the row's four views once per inflated layout, so rebinding does no findViewById
     * calls.
     */
    class LikesViewHolder extends RecyclerView.ViewHolder
    {
        ImageView mImageViewProfile;
        TextView mTextViewName,mTextViewNumber;
        RelativeLayout mLayoutMain;

        public LikesViewHolder(View itemView)
        {
            super(itemView);
            mLayoutMain=(RelativeLayout)itemView.findViewById(R.id.list_item_layout_main);
            mImageViewProfile=(ImageView)itemView.findViewById(R.id.list_item_img_userprofile);
            mTextViewNumber=(TextView)itemView.findViewById(R.id.list_item_txt_number);
            mTextViewName=(TextView)itemView.findViewById(R.id.list_item_txt_username);
        }
    }

}
