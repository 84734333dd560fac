/*
 * Lays out action bar icons in a row, each 48dp wide, and sends a tapped item's id to the owning
 * ActionBar, unless the item has sub items, in which case the tap opens or closes its popup
 * instead.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import org.telegram.ui.Components.LayoutHelper;

/**
 * The row of items at the end of the action bar.
 */
public class ActionBarMenu extends LinearLayout {

    protected final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        return addItem(id, getContext().getResources().getDrawable(icon));
    }

    public ActionBarMenuItem addItem(int id, Drawable drawable) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this);
        item.setTag(id);
        item.setImageDrawable(drawable);
        addView(item, LayoutHelper.createLinear(48, LayoutHelper.MATCH_PARENT));
        item.setOnClickListener(v -> {
            // Checked at tap time, so sub items added after addItem still switch the item to popup
            // mode.
            if (item.hasSubItems()) {
                item.toggleSubMenu();
            } else {
                parentActionBar.onMenuItemClick(id);
            }
        });
        return item;
    }
}
