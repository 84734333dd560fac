/*
 * Builds a bar forced to 56dp high from a horizontal LinearLayout holding, in order, an optional
 * back button, a title that takes the remaining width, and an optional menu. Taps on the back
 * button and on menu items, which arrive through onMenuItemClick, all go to the single
 * actionBarMenuOnItemClick listener, with -1 meaning back. The back button and the menu are each
 * created on first request and reused afterwards.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The bar on top of a screen: back button (item -1), title and menu.
 */
public class ActionBar extends FrameLayout {

    /**
     * A class with an empty default rather than an interface, so callers subclass it and override
     * onItemClick.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    /**
     * Written both directly and through setActionBarMenuOnItemClick; while it is null, taps are
     * dropped.
     */
    public ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    private final LinearLayout content;
    private ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenu menu;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56));
        titleTextView = new TextView(context);
        titleTextView.setTextSize(20);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        // Width 0 with weight 1 makes the title take whatever width the back button and menu
        // leave, and long titles end in an ellipsis on one line.
        content.addView(titleTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 16, 0, 0, 0));
    }

    public void setBackButtonImage(int resource) {
        setBackButtonDrawable(getContext().getResources().getDrawable(resource));
    }

    /**
     * The first call creates the button and inserts it at index 0, so it sits before the title
     * even though the title was added first; later calls only swap the drawable.
     */
    public void setBackButtonDrawable(Drawable drawable) {
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            backButtonImageView.setOnClickListener(v -> {
                if (actionBarMenuOnItemClick != null) {
                    actionBarMenuOnItemClick.onItemClick(-1);
                }
            });
            content.addView(backButtonImageView, 0, LayoutHelper.createLinear(54, 54));
        }
        backButtonImageView.setImageDrawable(drawable);
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    public void setTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setAllowOverlayTitle(boolean value) {
    }

    /**
     * Tints only the back button, and only once it exists and has a drawable; menu items are not
     * tinted here.
     */
    public void setItemsColor(int color, boolean isActionMode) {
        if (backButtonImageView != null && backButtonImageView.getDrawable() != null) {
            backButtonImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    /**
     * The menu is appended after the title, so it sits at the end of the row; repeated calls
     * return the same menu.
     */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            content.addView(menu, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        }
        return menu;
    }

    /**
     * Package-private so ActionBarMenu and ActionBarMenuItem can route taps through the bar's
     * single listener.
     */
    void onMenuItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces exactly 56dp height whatever the parent offers, matching the 56dp content row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }
}
