/*
 * Shows alert dialogs for one context, at most one at a time: each public method gets a builder
 * from DialogUtils and hands it to one private method, which keeps the last dialog it created so
 * that dialog can be checked and dismissed.
 */
package com.jalvemex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvemex.utils.DialogUtils;

public class DialogManager {

    private AlertDialog alertDialog;
    private Context context;

    public DialogManager(Context context){
        this.context = context;
    }

    public void showAlertDialogNoGPS() {
        showAlertDialog(DialogUtils.buildAlertDialogNoGps(context));
    }

    public void showAlertLocationPermission(DialogInterface.OnClickListener listener) {
        showAlertDialog(DialogUtils.buildAlertDialogLocationPermission(context, listener));
    }

    public void showAlertDialog(int messageId) {
        showAlertDialog(DialogUtils.buildAlertDialog(context, messageId));
    }

    private void showAlertDialog(AlertDialog.Builder builder) {
        // A request made while the previous dialog is still showing is dropped, not queued.
        if (!isAnyDialogOpen()) {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private boolean isAnyDialogOpen(){
        return alertDialog != null && alertDialog.isShowing();
    }

    public void dismissDialogs() {
        if (alertDialog !=null)
            alertDialog.dismiss();
    }
}
