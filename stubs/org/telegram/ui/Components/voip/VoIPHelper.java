/*
 * Builds a titled dialog whose OK button has no listener.
 */
package org.telegram.ui.Components.voip;

import android.content.Context;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;

/**
 * Plain stand-in for the voice-call helper: calls need a device and call servers that can't be had here,
 * so the call debug settings dialog only says so.
 */
public class VoIPHelper {

    public static void showCallDebugSettings(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("DebugMenuCallSettings", R.string.DebugMenuCallSettings));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        builder.show();
    }
}
