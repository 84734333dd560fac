/*
 * A frame with one centred text view in the list-placeholder colour, used as the empty view that
 * RecyclerListView shows and hides; callers set the text once after construction.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;

/**
 * What a list shows when it has no rows.
 */
public class EmptyTextProgressView extends FrameLayout {

    private final TextView textView;

    public EmptyTextProgressView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(20);
        textView.setTextColor(Theme.getColor(Theme.key_emptyListPlaceholder));
        textView.setGravity(Gravity.CENTER);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Only makes the text visible; nothing in this class hides it, so it stays shown unless a
     * caller changes it.
     */
    public void showTextView() {
        textView.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
