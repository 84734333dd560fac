/*
 * Collects title, items, custom view and padding flags through its Builder and turns them into
 * views only in onCreate, so all of them must be set before the sheet is first shown. The content
 * stacks the title, one BottomSheetCell per non-null item, then the custom view, inside a
 * full-width window pinned to the bottom of the screen. Every item tap calls the listener with the
 * item's array index and then dismisses the sheet.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A sheet at the bottom of the screen with a title and items or a custom view. Null items are
 * not shown, and a click reports the item's index in the given array.
 */
public class BottomSheet extends Dialog {

    private CharSequence title;
    private CharSequence[] items;
    private OnClickListener onClickListener;
    private View customView;
    /**
     * Both default to true, adding 8dp above and below the content.
     */
    private boolean applyTopPadding = true;
    private boolean applyBottomPadding = true;

    public BottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // With both flags false the content touches the window edges; with both true it gets 8dp
        // of padding at top and bottom.
        layout.setPadding(0, applyTopPadding ? AndroidUtilities.dp(8) : 0, 0, applyBottomPadding ? AndroidUtilities.dp(8) : 0);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        if (items != null) {
            for (int a = 0; a < items.length; a++) {
                if (items[a] == null) {
                    continue;
                }
                final int which = a;
                // Type 0 gives start-aligned text, and icon 0 leaves the cell without a drawable.
                BottomSheetCell cell = new BottomSheetCell(context, 0);
                cell.setTextAndIcon(items[a], 0);
                cell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                // which keeps the array index, so items {A, null, B} show two cells reporting 0
                // and 2; the listener runs before dismiss.
                cell.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(this, which);
                    }
                    dismiss();
                });
                layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
        }
        // The custom view always follows the items, at full width.
        if (customView != null) {
            layout.addView(customView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        setContentView(layout);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Theme.getColor(Theme.key_dialogBackground)));
        // Bottom gravity with MATCH_PARENT width pins the sheet across the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
    }

    /**
     * A one-line text cell forced to 48dp height.
     */
    public static class BottomSheetCell extends FrameLayout {

        private final TextView textView;

        public BottomSheetCell(Context context, int type) {
            super(context);
            textView = new TextView(context);
            textView.setTextSize(16);
            textView.setSingleLine(true);
            textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            // Type 1 centers the text; every other type aligns it to the start, centered
            // vertically.
            textView.setGravity(type == 1 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START, 16, 0, 16, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces exactly 48dp height whatever layout params the parent supplies.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
        }

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }

        /**
         * icon is a drawable resource placed before the text; 0 shows none.
         */
        public void setTextAndIcon(CharSequence text, int icon) {
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    /**
     * Has no show method; create returns the same sheet, which the caller shows, for example
     * through BaseFragment.showDialog.
     */
    public static class Builder {

        private final BottomSheet bottomSheet;

        public Builder(Context context) {
            bottomSheet = new BottomSheet(context);
        }

        public Builder setTitle(CharSequence title) {
            bottomSheet.title = title;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener onClickListener) {
            bottomSheet.items = items;
            bottomSheet.onClickListener = onClickListener;
            return this;
        }

        public Builder setCustomView(View view) {
            bottomSheet.customView = view;
            return this;
        }

        /**
         * Set to false to drop the 8dp top padding.
         */
        public Builder setApplyTopPadding(boolean value) {
            bottomSheet.applyTopPadding = value;
            return this;
        }

        public Builder setApplyBottomPadding(boolean value) {
            bottomSheet.applyBottomPadding = value;
            return this;
        }

        public BottomSheet create() {
            return bottomSheet;
        }
    }
}
