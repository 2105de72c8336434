/*
 * Shows a simple dialog with a title, message and an Ok button that only dismisses it; a null
 * context makes the call do nothing.
 */
package br.gov.sp.der.mobile.util;

import android.app.AlertDialog;
import android.content.Context;

public abstract class AlertUtil {

    public static void showAlert(Context context, String title, String message) {
        if (context != null)
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Ok", null).create().show();
    }

}
