/*
 * Builds a plain alert with a title, a message and a single OK button. The builder is returned,
 * not shown, so the caller decides when to create and show it.
 */
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.AlertDialog;
import org.viento.colibri.R;

public class AlertsCreator {

    public static AlertDialog.Builder createSimpleAlert(Context context, String title, String text) {
        // A null message gives null instead of a builder, so callers must check before calling
        // show.
        if (text == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null title falls back to the localized "AppName" string.
        builder.setTitle(title == null ? LocaleController.getString("AppName", R.string.AppName) : title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder;
    }
}
