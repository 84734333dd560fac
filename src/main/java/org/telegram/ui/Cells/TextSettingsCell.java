/*
 * Builds a fixed-height settings row from a label, a value text at the end and a hidden icon
 * button. The icon is shown, and the value pushed left to make room, only when setIcon is called.
 * The padding passed in sets the label's start, the value's end margin and the divider's start, so
 * all three line up. setTextAndValue fills the row and decides whether onDraw draws the bottom
 * divider.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A settings row: a text, a value at the end and an optional tappable icon after it.
 */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView imageView;
    /**
     * A dp count, not pixels. LayoutHelper.createFrame and the dp call in onDraw and setIcon
     * convert it.
     */
    private final int padding;
    private boolean needDivider;

    public TextSettingsCell(Context context, int padding) {
        super(context);
        this.padding = padding;
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        // The 100dp end margin keeps the label clear of the value text.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, padding, 0, 100, 0));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(16);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, padding, 0));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // GONE, so it takes no space until setIcon shows it.
        imageView.setVisibility(GONE);
        addView(imageView, LayoutHelper.createFrame(48, 48, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly 56dp whatever the parent asks. The width spec is passed
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextAndValue(String text, String value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        needDivider = divider;
        // onDraw runs only when a divider is wanted, since FrameLayout skips drawing by default.
        setWillNotDraw(!divider);
    }

    /**
     * Shows the 48dp icon at the end and moves the value text left to sit before it. For padding
     * 21, the margin becomes dp(48 + 10) = dp(58), because padding / 2 is integer division. The
     * icon keeps no end margin of its own.
     */
    public void setIcon(int resId, View.OnClickListener listener) {
        imageView.setImageResource(resId);
        imageView.setOnClickListener(listener);
        imageView.setVisibility(VISIBLE);
        ((LayoutParams) valueTextView.getLayoutParams()).rightMargin = AndroidUtilities.dp(48 + padding / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Starts at the same padding as the label and runs to the right edge on the last pixel
            // row.
            canvas.drawLine(AndroidUtilities.dp(padding), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
