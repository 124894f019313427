/*
 * Static factories that build BaseDialog instances from fixed layouts: an alert, a connection
 * progress dialog, a leaver notice and a news popup. They return the dialog without showing it,
 * and the caller shows it. The alert and connecting dialogs take an optional message as the first
 * varargs element and can hide their cancel button. The alert's cancel button dismisses it and can
 * finish the activity; the connecting dialog's cancel button goes back to HomeActivity. Canceling
 * the news popup records in the activity's private preferences that it has been shown.
 */
package br.com.zenlato.smartTruco.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.ui.activities.HomeActivity;

public class DialogBuilder {

    public static Dialog getAlertDialog(final Activity activity, final boolean finishActivity, final boolean hasCancelButton, boolean isCancelable, String... message) {
        final Dialog dialog = new BaseDialog(activity);
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        // Only the first message is used. With none, the title keeps the layout's own text.
        if (message.length > 0) {
            TextView txt = (TextView) dialog.findViewById(R.id.game_settings_title);
            txt.setText(message[0]);
        }
        Button btnCancel = (Button) dialog.findViewById(R.id.game_cancel_button);

        // Without a cancel button, the alert can be closed by the user only when isCancelable is
        // true.
        if (!hasCancelButton) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The activity is finished after the dialog is dismissed, so the owner closes
                    // along with the alert.
                    if (finishActivity)
                        activity.finish();
                }
            });
        }


        dialog.setOwnerActivity(activity);

        return dialog;
    }

    public static Dialog getConnectingDialog(final Activity activity, final boolean hasCancelButton, String... message) {
        final Dialog dialog = new BaseDialog(activity);
        dialog.setContentView(R.layout.game_conecting_dialog);
        // Back and outside touches never close this dialog; only its cancel button, when present,
        // or code can close it.
        dialog.setCancelable(false);
        String displayedMessage = activity.getString(R.string.connection_progress);
        // The null check covers an explicit null array; otherwise the default progress text is
        // shown.
        if (message != null && message.length > 0) {
            displayedMessage = message[0];
        }
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.game_settings_title);
        txtMessage.setText(displayedMessage);


        if (!hasCancelButton)
            btnCancel.setVisibility(View.GONE);
        else {
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The isShowing check stops a repeated tap from starting HomeActivity twice.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                        Intent i = new Intent(activity, HomeActivity.class);
                        i.putExtra("app_opened", true);
                        activity.startActivity(i);
                        activity.finish();
                    }
                }
            });
        }


        dialog.setOwnerActivity(activity);

        return dialog;
    }


    /**
     * No buttons are wired, so the user closes this dialog with back or an outside touch.
     */
    public static Dialog getLeaverDialog(Context context) {
        Dialog dialog = new BaseDialog(context);
        dialog.setContentView(R.layout.leavers_punisher_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        return dialog;
    }

    public static Dialog getNewsDialog(final Activity activity) {
        final Dialog dialog = new BaseDialog(activity);
        dialog.setContentView(R.layout.news_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel is used rather than dismiss, so the cancel listener below runs; back and
                // outside touches also cancel, and any of them marks the popup as shown.
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The flag goes into this activity's own private preferences, and apply writes it
                // without blocking the UI thread.
                activity.getPreferences(Context.MODE_PRIVATE).edit()
                        .putBoolean("br.com.zenlato.smartTruco.newsPopupShown", true).apply();
            }
        });

        return dialog;
    }
}
