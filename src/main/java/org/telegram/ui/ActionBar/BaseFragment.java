/*
 * Holds per-screen state: createViewOn ties the fragment to a LaunchActivity and builds its action
 * bar and view, and the fragment reaches back through parentLayout to push screens, remove itself,
 * show dialogs or start activities. Until createViewOn has set parentLayout, every navigation
 * helper does nothing or returns false or null. At most one dialog is tracked in visibleDialog,
 * and it is dismissed when the fragment is destroyed.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;

/**
 * A screen on LaunchActivity's stack: its arguments, action bar, view and lifecycle.
 */
public class BaseFragment {

    /**
     * Shared by all fragments; each new instance takes the next value, starting at 1.
     */
    private static int lastClassGuid;

    /**
     * Captured at construction, so later changes to selectedAccount do not move an existing
     * fragment to another account.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    protected Bundle arguments;
    protected ActionBar actionBar;
    protected View fragmentView;
    protected Dialog visibleDialog;
    protected int classGuid = ++lastClassGuid;
    protected LaunchActivity parentLayout;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
        if (visibleDialog != null) {
            visibleDialog.dismiss();
        }
    }

    public View createView(Context context) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * Makes the action bar and the view on the activity this fragment is shown in.
     */
    public View createViewOn(LaunchActivity activity) {
        parentLayout = activity;
        // The action bar is made before createView runs, so a subclass can configure it inside
        // createView; both are reused on later calls until clearViews.
        if (fragmentView == null) {
            actionBar = new ActionBar(activity);
            fragmentView = createView(activity);
        }
        return fragmentView;
    }

    /**
     * After this, the next createViewOn builds a new action bar and view.
     */
    public void clearViews() {
        fragmentView = null;
        actionBar = null;
    }

    public Activity getParentActivity() {
        return parentLayout;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public int getClassGuid() {
        return classGuid;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public boolean presentFragment(BaseFragment fragment) {
        // Returns false when the fragment is not yet attached to an activity.
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public void finishFragment() {
        if (parentLayout != null) {
            parentLayout.removeFragment(this);
        }
    }

    public Dialog showDialog(Dialog dialog) {
        // Returns null and shows nothing for a null dialog, a detached fragment or a finishing
        // activity.
        if (dialog == null || parentLayout == null || parentLayout.isFinishing()) {
            return null;
        }
        // A different previous dialog is dismissed first; passing the same dialog again does not
        // dismiss it.
        if (visibleDialog != null && visibleDialog != dialog) {
            visibleDialog.dismiss();
        }
        visibleDialog = dialog;
        // Clears the field only if the dismissed dialog is still the current one, so a late
        // dismiss of an older dialog does not forget a newer one. This replaces any dismiss
        // listener the caller set.
        dialog.setOnDismissListener(d -> {
            if (d == visibleDialog) {
                visibleDialog = null;
            }
        });
        dialog.show();
        return dialog;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (parentLayout != null) {
            parentLayout.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns a new empty list on each call.
     */
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        return new ArrayList<>();
    }
}
