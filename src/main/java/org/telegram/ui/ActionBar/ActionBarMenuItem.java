/*
 * Turns an icon into a drop-down: addSubItem fills a vertical layout with 48dp rows, and
 * toggleSubMenu shows that layout in a 240dp PopupWindow anchored below the icon. A sub item tap
 * closes the popup and passes its id to the ActionBar that owns the parent menu, the same path
 * plain item taps take.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * An action bar icon; with sub items it opens them in a popup, each a TextView.
 */
public class ActionBarMenuItem extends ImageView {

    private final ActionBarMenu parentMenu;
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;

    public ActionBarMenuItem(Context context, ActionBarMenu menu) {
        super(context);
        parentMenu = menu;
        setScaleType(ScaleType.CENTER);
    }

    /**
     * popupLayout is created by the first addSubItem and never cleared, so once true this stays
     * true.
     */
    public boolean hasSubItems() {
        return popupLayout != null;
    }

    public TextView addSubItem(int id, CharSequence text) {
        if (popupLayout == null) {
            popupLayout = new LinearLayout(getContext());
            popupLayout.setOrientation(LinearLayout.VERTICAL);
            popupLayout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        }
        TextView textView = new TextView(getContext());
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        textView.setBackgroundDrawable(Theme.getSelectorDrawable(false));
        textView.setText(text);
        textView.setTag(id);
        textView.setOnClickListener(v -> {
            // The popup is dismissed before the id is reported, so it is already closed when the
            // listener runs.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            parentMenu.parentActionBar.onMenuItemClick(id);
        });
        popupLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        return textView;
    }

    /**
     * A second tap while showing closes the popup instead of reopening it.
     */
    public void toggleSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // Built once around popupLayout, so sub items added later still appear; ActionBarMenu
        // calls this only when hasSubItems is true, so the layout is set.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupLayout, AndroidUtilities.dp(240), LayoutHelper.WRAP_CONTENT, true);
        }
        popupWindow.showAsDropDown(this);
    }
}
