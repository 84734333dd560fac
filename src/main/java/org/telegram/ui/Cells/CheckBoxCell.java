/*
 * Builds one list row from a square check box at the start, a single-line ellipsized label and a
 * value text at the end, all coloured from Theme defaults. setText fills the row in one call and
 * decides whether a bottom divider is drawn. onDraw draws that divider with the shared
 * Theme.dividerPaint, aligned with the label's start.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CheckBoxSquare;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A row with a square check box, a text and a value.
 */
public class CheckBoxCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final CheckBoxSquare checkBox;
    /**
     * Set only by setText. onDraw reads it, and onDraw itself only runs when setWillNotDraw was
     * cleared.
     */
    private boolean needDivider;

    /**
     * Type 1 uses the dialog text colour, for rows inside alerts; any other type uses the window
     * text colour.
     */
    public CheckBoxCell(Context context, int type) {
        super(context);
        checkBox = new CheckBoxSquare(context);
        // An 18dp box 20dp from the start. The label starts at 58dp, leaving 20dp of space after
        // the box.
        addView(checkBox, LayoutHelper.createFrame(18, 18, Gravity.START | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Theme.getColor(type == 1 ? Theme.key_dialogTextBlack : Theme.key_windowBackgroundWhiteBlackText));
        // The 60dp end margin keeps a short value text from being covered by the label.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 58, 0, 60, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(16);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    public void setText(CharSequence text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        // Filling a row never animates the box. Use setChecked to animate a change the user made.
        checkBox.setChecked(checked, false);
        needDivider = divider;
        // FrameLayout skips onDraw by default. Clearing the flag only when a divider is wanted
        // avoids drawing cost on the other rows.
        setWillNotDraw(!divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Drawn on the last pixel row, from 58dp so it lines up with the label, to the full
            // width.
            canvas.drawLine(AndroidUtilities.dp(58), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
