package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list cell that screens only name in their theme descriptions.
 */
public class LoadingCell extends FrameLayout {

    public LoadingCell(Context context) {
        super(context);
    }
}
