/*
 * Builds title-less, non-cancelable custom dialogs from layouts, and also a plain system alert.
 * Both custom helpers share one static Dialog. initDialog dismisses any dialog still showing,
 * inflates the layout and shows it. The helper then looks up views in that dialog to set text,
 * fonts and click handlers, and each handler calls the optional callback before dismissing. So
 * only one custom dialog from this class is tracked at a time.
 */
package com.cyvivan.calling.common.api.dialougs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyvivan.calling.R;
import com.cyvivan.calling.common.api.FontUtils;

public class CommonDialoug {
    /**
     * Holds the most recently created custom dialog; each initDialog call replaces it, and the
     * click handlers dismiss whatever it refers to when clicked.
     */
    protected static Dialog mAlertDialog;

    /**
     * Exceptions during creation or show are printed and swallowed; the caller continues with
     * whatever mAlertDialog now holds.
     */
    protected static void initDialog(Context context, int layout) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        try {
            mAlertDialog = new Dialog(context);
            mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(context, layout, null);
            mAlertDialog.setContentView(view);

            // Neither back press nor outside taps close the dialog, so only the button handlers
            // dismiss it.
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);

            mAlertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * btn1 labels the positive view and btn2 labels the action_natural view; the latter triggers
     * negativeOnClick.
     */
    public static void showDialogue_Normal_2btn(Activity mActivity,String title, String msg, String btn1, String btn2, final CommonDialougCallback callback) {
        initDialog(mActivity,  R.layout.dialog_custom);
        // Views are found on the dialog itself, which works because initDialog has already set its
        // content view.
        final TextView tv_yes = (TextView) mAlertDialog.findViewById(R.id.action_positive);
        tv_yes.setText(btn1);
        final TextView tv_no = (TextView) mAlertDialog.findViewById(R.id.action_natural);
        tv_no.setText(btn2);

        final TextView tv_title = (TextView) mAlertDialog.findViewById(R.id.text_title);
        tv_title.setTypeface(FontUtils.LotoRegular());
        tv_title.setText(title);
        final TextView tv_subtitle = (TextView) mAlertDialog.findViewById(R.id.text_number);
        tv_subtitle.setText(msg);

        tv_no.setTypeface(FontUtils.LotoRegular());
        tv_yes.setTypeface(FontUtils.LotoRegular());

        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback runs before dismissal; with a null callback the button only closes
                // the dialog.
                if (callback != null)
                    callback.negativeOnClick();
                mAlertDialog.dismiss();

            }
        });

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.positiveOnClick();
                mAlertDialog.dismiss();

            }
        });
    }

    /**
     * Only fonts are set here, so title and template text come from the layout; the single button
     * reports positiveOnClick.
     */
    public static void showDialogue_Ok(Activity mActivity, final CommonDialougCallback callback) {
        initDialog(mActivity,  R.layout.dialog_ok);
        final  TextView tv_ok = (TextView) mAlertDialog.findViewById(R.id.action_ok);
        final TextView tv_title = (TextView) mAlertDialog.findViewById(R.id.text_title);
        tv_title.setTypeface(FontUtils.LotoRegular());
        final TextView tv_template = (TextView)
                mAlertDialog.findViewById(R.id.text_template);
        tv_template.setTypeface(FontUtils.LotoRegular());
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.positiveOnClick();
                mAlertDialog.dismiss();

            }
        });
    }

    /**
     * Uses the stock AlertDialog builder, separate from mAlertDialog, so it does not replace or
     * dismiss a custom dialog; its OK button only dismisses itself.
     */
    public static void AlertDialog(final Activity context, String error_msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(error_msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
