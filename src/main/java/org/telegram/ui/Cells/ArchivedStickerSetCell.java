/*
 * A FrameLayout cell with no children, drawing or state of its own. It only passes the context on.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list cell that screens only name in their theme descriptions.
 */
public class ArchivedStickerSetCell extends FrameLayout {

    public ArchivedStickerSetCell(Context context) {
        super(context);
    }
}
