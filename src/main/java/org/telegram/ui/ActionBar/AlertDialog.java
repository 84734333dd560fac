/*
 * Stores everything its Builder sets in fields and builds the whole view tree only in onCreate,
 * when the dialog is first shown, so after that only setMessage changes what is on screen. Views
 * stack top to bottom: title, message or spinner row, custom view, a scrolling item list, then the
 * button row. Buttons live in three-slot arrays indexed by -which - 1, and every item or button
 * tap calls its listener and then dismisses. showDelayed and dismiss share one Runnable, so
 * dismissing cancels a pending delayed show.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A dialog with title, message or custom view, items and up to three buttons; style 3 is a
 * progress spinner. Null items are not shown, and a click reports the item's index in the
 * given array.
 */
public class AlertDialog extends Dialog {

    /**
     * These take Android's values -1, -2 and -3, which -which - 1 maps to array slots 0, 1 and 2.
     */
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

    /**
     * Only the value 3 changes the layout, adding a spinner row; any other value gives the plain
     * layout.
     */
    private final int progressViewStyle;
    private CharSequence title;
    private CharSequence message;
    private TextView messageTextView;
    private View customView;
    private CharSequence[] items;
    private OnClickListener onClickListener;
    /**
     * buttonTexts, buttonListeners and buttons share the same slot for each button kind.
     */
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final OnClickListener[] buttonListeners = new OnClickListener[3];
    private final TextView[] buttons = new TextView[3];
    /**
     * One Runnable instance is kept so cancelRunOnUIThread can match the one posted by
     * showDelayed.
     */
    private final Runnable showRunnable = this::show;

    public AlertDialog(Context context, int progressStyle) {
        super(context);
        progressViewStyle = progressStyle;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = AndroidUtilities.dp(24);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // With pad at 24dp this gives 12dp above the content and 8dp below it.
        layout.setPadding(0, pad / 2, 0, pad / 3);
        // When usePlusTheme is set, background and text colors come from the Plus fields; buttons
        // always use the theme key.
        getWindow().setBackgroundDrawable(new ColorDrawable(Theme.usePlusTheme ? Theme.dialogBGColor : Theme.getColor(Theme.key_dialogBackground)));
        int textColor = Theme.usePlusTheme ? Theme.dialogTextColor : Theme.getColor(Theme.key_dialogTextBlack);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTextColor(textColor);
            titleView.setPadding(pad, 0, pad, pad / 2);
            layout.addView(titleView);
        }
        // In style 3 a message view is always created, even when message is null, and it sits
        // beside the spinner in the same row so setMessage can fill it later.
        if (progressViewStyle == 3) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, 0, pad, 0);
            row.addView(new ProgressBar(context), LayoutHelper.createLinear(48, 48));
            layout.addView(row);
            row.addView(messageTextView = new TextView(context));
        } else if (message != null) {
            messageTextView = new TextView(context);
            layout.addView(messageTextView);
        }
        // Both the spinner and plain paths share this styling.
        if (messageTextView != null) {
            messageTextView.setText(message);
            messageTextView.setTextSize(16);
            messageTextView.setTextColor(textColor);
            messageTextView.setPadding(pad, 0, pad, 0);
        }
        if (customView != null) {
            layout.addView(customView);
        }
        if (items != null) {
            LinearLayout itemsLayout = new LinearLayout(context);
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
            // which keeps the index in the original array, so items {A, null, B} show two rows
            // that report 0 and 2.
            for (int a = 0; a < items.length; a++) {
                if (items[a] == null) {
                    continue;
                }
                final int which = a;
                TextView cell = new TextView(context);
                cell.setText(items[a]);
                cell.setTextSize(16);
                cell.setTextColor(textColor);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setPadding(pad, 0, pad, 0);
                cell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                // The listener runs before dismiss, so it sees the dialog still showing.
                cell.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(this, which);
                    }
                    dismiss();
                });
                itemsLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(itemsLayout);
            layout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1.0f, 0));
        }
        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setGravity(Gravity.END);
        buttonsLayout.setPadding(pad / 3, pad / 3, pad / 3, 0);
        // Neutral, negative, positive are added in that order, so with END gravity they sit
        // right-aligned with positive last.
        int[] order = {BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_POSITIVE};
        for (int which : order) {
            // For BUTTON_NEGATIVE (-2) this gives -(-2) - 1 = 1.
            int index = -which - 1;
            if (buttonTexts[index] == null) {
                continue;
            }
            TextView button = buttons[index] = new TextView(context);
            // toUpperCase uses the default locale.
            button.setText(buttonTexts[index].toString().toUpperCase());
            button.setTextSize(15);
            button.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad / 2, 0, pad / 2, 0);
            button.setOnClickListener(v -> {
                if (buttonListeners[index] != null) {
                    buttonListeners[index].onClick(this, which);
                }
                dismiss();
            });
            buttonsLayout.addView(button, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 36));
        }
        layout.addView(buttonsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(layout);
        // Width is the smaller of 340dp and the screen width minus 24dp.
        getWindow().setLayout(Math.min(AndroidUtilities.dp(340), context.getResources().getDisplayMetrics().widthPixels - pad), LayoutHelper.WRAP_CONTENT);
    }

    /**
     * Valid only for the three BUTTON_ constants; returns null before onCreate or for a button
     * that was never set.
     */
    public View getButton(int type) {
        return buttons[-type - 1];
    }

    /**
     * Before onCreate only the field is stored, and onCreate picks it up; afterwards the live view
     * is updated too.
     */
    public void setMessage(CharSequence text) {
        message = text;
        if (messageTextView != null) {
            messageTextView.setText(text);
        }
    }

    public void setCanCancel(boolean value) {
        setCancelable(value);
    }

    /**
     * Cancels any pending show first, so repeated calls keep only the latest delay.
     */
    public void showDelayed(long delay) {
        AndroidUtilities.cancelRunOnUIThread(showRunnable);
        AndroidUtilities.runOnUIThread(showRunnable, delay);
    }

    @Override
    public void dismiss() {
        // Cancels a pending delayed show, so a dismiss before the delay ends stops it from
        // appearing.
        AndroidUtilities.cancelRunOnUIThread(showRunnable);
        super.dismiss();
    }

    /**
     * Always creates a dialog with progress style 0 and writes straight into the outer class's
     * private fields.
     */
    public static class Builder {

        private final AlertDialog alertDialog;

        public Builder(Context context) {
            alertDialog = new AlertDialog(context, 0);
        }

        public Builder setTitle(CharSequence title) {
            alertDialog.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            alertDialog.message = message;
            return this;
        }

        public Builder setView(View view) {
            alertDialog.customView = view;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener onClickListener) {
            alertDialog.items = items;
            alertDialog.onClickListener = onClickListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, text, listener);
        }

        private Builder setButton(int which, CharSequence text, OnClickListener listener) {
            alertDialog.buttonTexts[-which - 1] = text;
            alertDialog.buttonListeners[-which - 1] = listener;
            return this;
        }

        /**
         * Builds nothing itself; the views are made when the returned dialog is first shown.
         */
        public AlertDialog create() {
            return alertDialog;
        }

        public AlertDialog show() {
            alertDialog.show();
            return alertDialog;
        }
    }
}
