package com.jalvemex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.jalvemex.R;

/**
 * Builders for the app's alert dialogs. They are returned unbuilt, so DialogManager decides
 * whether to create and show them.
 */
public class DialogUtils {

    /**
     * Offers to open the system location settings. The context starts that screen, so it must be
     * an activity.
     */
    public static AlertDialog.Builder buildAlertDialogNoGps(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.no_gps_message)
                .setCancelable(true)
                .setPositiveButton(R.string.no_gps_message_enable, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        return builder;
    }

    /**
     * The listener runs when the user allows; denying only closes the dialog.
     */
    public static AlertDialog.Builder buildAlertDialogLocationPermission(Context context,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.location_permission_message)
                .setCancelable(true)
                .setPositiveButton(R.string.location_permission_message_allow, listener)
                .setNegativeButton(R.string.location_permission_message_deny, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        return builder;
    }

    /**
     * A plain message with a single OK button that closes it.
     */
    public static AlertDialog.Builder buildAlertDialog(Context context, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }
}
