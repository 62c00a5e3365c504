/*
 * Shows a modal message dialog with a single OK button, hosted by either an Activity or a
 * Fragment. The two overloads differ only in where they take the context and dismiss callback
 * from. The host must implement OnDialogValidationDismiss, because it is cast to that interface
 * and told when the dialog is dismissed. The static fields always point at the most recently shown
 * dialog and its caller.
 */
package com.torletor.analyzer.facebookanalyzer.apputils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torletor.analyzer.facebookanalyzer.R;

public abstract class DialogValidation
{

    /**
     * A second showDialog call replaces both fields before the first dialog closes. The OK
     * listener and the dismiss listener keep the dialog and caller of their own call.
     */
    static Dialog openDialog;
    static OnDialogValidationDismiss mDialogValidationDismissCaller;

    /** Dialog Validation when Dialog pop-up in Activity
     */
    public static void showDialog(Activity mActivity, String msg)
    {

        // Throws ClassCastException when the Activity does not implement
        // OnDialogValidationDismiss.
        mDialogValidationDismissCaller= (OnDialogValidationDismiss) mActivity;

        openDialog = new Dialog(mActivity);
        // Android requires requestWindowFeature before content is added, so this comes before
        // setContentView.
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches do not close the dialog; the OK button dismisses it.
        openDialog.setCancelable(false);
        openDialog.setCanceledOnTouchOutside(false);
        openDialog.setContentView(R.layout.dialog_validation);

        TextView txt_msg = (TextView) openDialog.findViewById(R.id.div_txt_msg);
        txt_msg.setText(msg);

        final Dialog dialog = openDialog;
        final OnDialogValidationDismiss caller = mDialogValidationDismissCaller;
        openDialog.findViewById(R.id.div_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove Dialog from screen
                dialog.dismiss();
            }
        });


        openDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on any dismissal of this dialog, including the one triggered by OK.
                caller.onDismissDialog();

            }
        });

        openDialog.show();
    }

    /** Dialog Validation when Dialog pop-up in Fragment
     */
    public static void showDialog(Fragment mFragment, String msg)
    {

        // Throws ClassCastException when the Fragment does not implement
        // OnDialogValidationDismiss.
        mDialogValidationDismissCaller= (OnDialogValidationDismiss) mFragment;

        // The dialog uses the Fragment's host Activity as its context.
        openDialog = new Dialog(mFragment.getActivity());
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        openDialog.setCancelable(false);
        openDialog.setCanceledOnTouchOutside(false);
        openDialog.setContentView(R.layout.dialog_validation);

        TextView txt_msg = (TextView) openDialog.findViewById(R.id.div_txt_msg);
        txt_msg.setText(msg);

        final Dialog dialog = openDialog;
        final OnDialogValidationDismiss caller = mDialogValidationDismissCaller;
        openDialog.findViewById(R.id.div_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove Dialog from screen
                dialog.dismiss();
            }
        });


        openDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                caller.onDismissDialog();

            }
        });

        openDialog.show();
    }



    /**
     * Implemented by the hosting Activity or Fragment to learn when the message dialog closes.
     */
    public interface OnDialogValidationDismiss
    {
        void onDismissDialog();
    }



}
