/*
 * Base for dialogs that keeps the hosting activity, an inflater and one AlertDialog built at
 * construction, so subclasses fill and show that single instance and read string resources through
 * the activity.
 */
package com.jalvemex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;

public class AbstractDialog {

    protected Activity activity;
    protected LayoutInflater layoutInflater;
    protected AlertDialog alertDialog;

    public AbstractDialog(Activity activity, LayoutInflater layoutInflater) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;

        // Holds an already created AlertDialog; subclasses work on this single instance.
        alertDialog = new AlertDialog.Builder(activity).create();
    }

    protected String getString(int id) {
        return activity.getResources().getString(id);
    }
}
