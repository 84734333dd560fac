/*
 * A chat screen fragment for one dialog. The dialog id is read from the fragment's argument
 * bundle, and the bar title comes from PlusUtils.getDialogName for that id. The content view is an
 * empty FrameLayout, kept as fragmentView.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.PlusUtils;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The chat screen of one dialog, given by the argument "dialog_id".
 */
public class ChatActivity extends BaseFragment {

    public ChatActivity(Bundle args) {
        super(args);
    }

    /**
     * Bundle.getLong gives 0 when "dialog_id" is missing, so a fragment built without it looks up
     * dialog 0.
     */
    public long getDialogId() {
        return arguments.getLong("dialog_id");
    }

    @Override
    public View createView(Context context) {
        // Needs actionBar to exist before createView runs, which is left to BaseFragment.
        actionBar.setTitle(PlusUtils.getDialogName(getDialogId()));
        fragmentView = new FrameLayout(context);
        return fragmentView;
    }
}
